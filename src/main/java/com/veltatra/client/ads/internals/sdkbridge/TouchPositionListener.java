/*
 * Stores where the landing page WebView was pressed and released into the presenter, for
 * LandingDownloadListener to send along with the click.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.view.MotionEvent;
import android.view.View;

class TouchPositionListener implements View.OnTouchListener {

    final VideoAdPresenter presenter;

    TouchPositionListener(VideoAdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Coordinates are relative to the view and truncated, so 120.7 becomes 120. Other actions,
        // such as moves, leave the stored values unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                presenter.downX = (int) event.getX();
                presenter.downY = (int) event.getY();
                break;
            }
            case MotionEvent.ACTION_UP:
                presenter.upX = (int) event.getX();
                presenter.upY = (int) event.getY();
                break;
        }
        // Returning false leaves the event to the WebView, so scrolling and link clicks still
        // work.
        return false;
    }

}
