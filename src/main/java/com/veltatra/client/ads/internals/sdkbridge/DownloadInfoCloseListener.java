/*
 * Close button handler for the download info page. It clears infoPageShown so that
 * VideoAdPresenter.onResume may resume the player again, hides the page, and resumes the paused
 * video if a player still exists.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

class DownloadInfoCloseListener implements View.OnClickListener {

    final VideoAdPresenter presenter;

    DownloadInfoCloseListener(VideoAdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.infoPageShown = false;
        presenter.downloadInfoPage.setVisibility(View.GONE);
        if (presenter.videoPlayer != null) {
            presenter.videoPlayer.onResume();
        }
    }

}
