package com.google.android.exoplayer3;

/**
 * Stand-in for the repackaged player library (which can't be had): the player's listener type.
 * The callback names are this stand-in's own.
 */
public interface f_2 {

    /**
     * Player events, delivered on the main looper.
     */
    interface a {
        void onReady();

        void onEnded();

        void onError(Exception error);
    }
}
