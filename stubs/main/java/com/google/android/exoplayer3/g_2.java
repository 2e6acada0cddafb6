package com.google.android.exoplayer3;

import android.content.Context;

/**
 * Stand-in for the repackaged player library (which can't be had): the player factory.
 */
public final class g_2 {

    private g_2() {
    }

    public static u a(Context context, com.google.android.exoplayer3.g.d trackSelector) {
        // Both arguments are ignored, while ExoPlayer's factory builds the player's renderers and
        // track selection from them.
        return new u();
    }
}
