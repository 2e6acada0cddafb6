/*
 * Adapts the ActivityCallbacks lifecycle interface to an ActionDispatcher built from a map. Each
 * callback becomes one dispatch call with a fixed numeric id, from 1 for onCreate to 9 for
 * onBackPressed, followed by the callback's own arguments.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Map;

import com.veltatra.client.ads.internals.utils.ActionDispatcher;

public class ActivityEventForwarder implements ActivityCallbacks {

    private final ActionDispatcher helper;

    public ActivityEventForwarder(Map map) {
        helper = new ActionDispatcher(map);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, ActivityCallbacks callbacks) {
        // A null callbacks argument passes null to the dispatcher instead of a wrapper, so
        // whatever handles id 1 must accept a missing wrapper.
        ActivityAdWrapper wrapper = null;
        if (callbacks != null) {
            wrapper = new ActivityAdWrapper(callbacks);
        }
        helper.dispatch(1, savedInstanceState, wrapper);
    }

    @Override
    public void onDestroy() {
        helper.dispatch(2);
    }

    @Override
    public void onStart() {
        helper.dispatch(3);
    }

    @Override
    public void onStop() {
        helper.dispatch(4);
    }

    @Override
    public void onPause() {
        helper.dispatch(5);
    }

    @Override
    public void onResume() {
        helper.dispatch(6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        helper.dispatch(7, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The dispatch result is cast and unboxed, so the handler for id 8 must return a non-null
        // Boolean or this line throws.
        return (Boolean) helper.dispatch(8, keyCode, event);
    }

    @Override
    public void onBackPressed() {
        helper.dispatch(9);
    }
}
