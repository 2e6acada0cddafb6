package com.veltatra.client.ads.internals.adviews;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The splash's skip button: a text view with its text centred.
 */
public class CarouseButton extends TextView {

    public CarouseButton(Context context) {
        // Only gravity is set here. Text, colours and size are left to the caller.
        super(context);
        setGravity(Gravity.CENTER);
    }
}
