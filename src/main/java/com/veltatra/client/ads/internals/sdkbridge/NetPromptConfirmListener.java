/*
 * Confirm handler for the network prompt. It removes the prompt from the view it was added to, and
 * for prompt type 2 it then posts the stored follow-up message.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

import com.veltatra.client.ads.internals.adviews.video.NetPromptView;

class NetPromptConfirmListener implements View.OnClickListener {

    final VideoAdPresenter presenter;
    final NetPromptView promptView;
    final int promptType;
    final int followUpMessage;

    NetPromptConfirmListener(VideoAdPresenter presenter, NetPromptView promptView, int promptType, int followUpMessage) {
        this.presenter = presenter;
        this.promptView = promptView;
        this.promptType = promptType;
        this.followUpMessage = followUpMessage;
    }

    @Override
    public void onClick(View v) {
        // showingVideo selects the same parent that showNetPrompt used. The player was paused when
        // the prompt was added, so it is resumed here.
        if (presenter.showingVideo) {
            if (presenter.videoPlayer != null) {
                presenter.videoPlayer.removeView(promptView);
                presenter.videoPlayer.onResume();
            }
        } else {
            presenter.landingPage.removeView(promptView);
        }
        // Type 1 only dismisses the prompt, so the download action is dropped. With type 2, for
        // example, a follow-up of 12 is posted and leads to startDownloadWithPermission(12).
        if (promptType == 2) {
            presenter.mHandler.sendEmptyMessage(followUpMessage);
        }
    }

}
