/*
 * Shows the player's exit prompt, which asks whether to leave, when the close button is tapped.
 */
package com.veltatra.client.ads.internals.adviews.video.play;

import android.view.View;

class ShowExitPromptListener implements View.OnClickListener {
    final GameVideoPlayer player;

    ShowExitPromptListener(GameVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        player.showClosePrompt("要离开吗？");
    }
}
