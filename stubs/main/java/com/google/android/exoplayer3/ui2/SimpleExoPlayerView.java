package com.google.android.exoplayer3.ui2;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer3.u;

/**
 * Stand-in for the repackaged player library (which can't be had): the player's view, a plain
 * View that draws no video, so its settings and player are not kept.
 */
public class SimpleExoPlayerView extends View {

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public void setResizeMode(int resizeMode) {
    }

    public void setUseController(boolean useController) {
    }

    public void setPlayer(u player) {
    }
}
