/*
 * Landing page close button handler. Message 10 makes PlayerMessageHandler report a negative
 * result and progress 2, clear the cached ad and finish the activity.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

class LandingCloseListener implements View.OnClickListener {

    final VideoAdPresenter presenter;

    LandingCloseListener(VideoAdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.mHandler.sendEmptyMessage(10);
    }

}
