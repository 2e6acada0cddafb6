package com.veltatra.client.ads.internals.adviews;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Back key on a landing page: goes back in its history, or else closes the page (the web view's
 * parent, which also holds its progress bar) and destroys the web view.
 */
public class WebViewKeyListener implements View.OnKeyListener {

    private final CustomerWebView webView;

    public WebViewKeyListener(CustomerWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Other keys go on to the next handler.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Acts on ACTION_UP only, but returns true for down too, so the back key never passes this
        // view.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // The web view's parent is the page, which needs a ViewGroup parent. Removing it
                // takes the progress bar away too.
                View page = (View) webView.getParent();
                ((ViewGroup) page.getParent()).removeView(page);
                webView.destroy();
            }
        }
        return true;
    }
}
