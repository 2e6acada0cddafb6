package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Posted to the main looper, since callers may run on a worker thread.
     */
    public static void show(final Context context, final String text) {
        MainThreadHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The context and text are captured at call time, but the toast is only made when
                // the main thread runs the task.
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
