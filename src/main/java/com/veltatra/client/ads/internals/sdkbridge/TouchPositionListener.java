package com.veltatra.client.ads.internals.sdkbridge;

import android.view.MotionEvent;
import android.view.View;

class TouchPositionListener implements View.OnTouchListener {

    final VideoAdPresenter presenter;

    TouchPositionListener(VideoAdPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Returns false so the WebView still gets every event; moves and cancels leave the stored
     * coordinates as they were.
     */
    @Override
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        switch (paramMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                presenter.downX = (int) paramMotionEvent.getX();
                presenter.downY = (int) paramMotionEvent.getY();
                break;
            }
            case MotionEvent.ACTION_UP:
                presenter.upX = (int) paramMotionEvent.getX();
                presenter.upY = (int) paramMotionEvent.getY();
                break;
        }
        return false;
    }

}
