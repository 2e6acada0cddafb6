/*
 * Turns a download started from the landing WebView into handler messages. Message 15 goes first
 * and may disable closing; message 11 follows with the last touch coordinates recorded by
 * TouchPositionListener and come 12.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.os.Bundle;
import android.os.Message;
import android.webkit.DownloadListener;

class LandingDownloadListener implements DownloadListener {

    final VideoAdPresenter presenter;

    LandingDownloadListener(VideoAdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // Both messages go to the same main-looper handler in order, so 15 is handled before the
        // click in 11. The URL and the other download arguments are not forwarded; the presenter
        // works from adKey instead.
        presenter.mHandler.sendEmptyMessage(15);
        Message m = Message.obtain();
        m.what = 11;
        Bundle bundle = new Bundle();
        bundle.putInt("down_x", presenter.downX);
        bundle.putInt("down_y", presenter.downY);
        bundle.putInt("up_x", presenter.upX);
        bundle.putInt("up_y", presenter.upY);
        bundle.putInt("come", 12);
        m.setData(bundle);
        presenter.mHandler.sendMessage(m);
    }
}
