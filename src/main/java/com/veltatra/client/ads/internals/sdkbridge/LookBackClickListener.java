/*
 * Replay button handler on the landing page. Message 13 makes PlayerMessageHandler hide the
 * landing page, rebuild the video view and play the ad again in replay mode.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

class LookBackClickListener implements View.OnClickListener {

    final VideoAdPresenter presenter;

    LookBackClickListener(VideoAdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.mHandler.sendEmptyMessage(13);
    }

}
