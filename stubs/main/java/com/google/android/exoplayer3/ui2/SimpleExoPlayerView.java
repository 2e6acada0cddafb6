package com.google.android.exoplayer3.ui2;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer3.u;

/**
 * Stand-in for the repackaged player library (which can't be had): the player's view, a plain
 * View that keeps its settings and player; it draws no video.
 */
public class SimpleExoPlayerView extends View {

    private int resizeMode;
    private boolean useController = true;
    private u player;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setPlayer(u player) {
        this.player = player;
    }
}
