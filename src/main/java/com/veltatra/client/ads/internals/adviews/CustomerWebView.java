/*
 * A WebView for ad landing pages that turns on scripting, DOM and database storage and an app
 * cache, and reports scroll and load progress to an EventHandler. The private constructor applies
 * the settings and installs the nested clients; the public constructor then stores the context and
 * listener that those clients read later. Links with non-web schemes go through handleUrl, which
 * offers them to another app, and downloads are opened with a view intent. destroy() clears the
 * cache and history and drops the listener, so later callbacks skip it.
 */
package com.veltatra.client.ads.internals.adviews;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltatra.client.ads.internals.listener.EventHandler;
import com.veltatra.client.ads.internals.utils.Logger;

import java.net.URISyntaxException;

public class CustomerWebView extends WebView {
    private Context mContext;
    private EventHandler listener;

    public CustomerWebView(Context context, EventHandler onWebViewListener) {
        // The chained constructor runs first, so mContext and listener are still null while the
        // clients are installed. The clients read these fields only later, from their callbacks.
        this(context);
        mContext = context;
        listener = onWebViewListener;
    }

    private CustomerWebView(Context context) {
        super(context);

        WebSettings webSettings = this.getSettings();

        // Android 5.0 以上禁止https页面混入http资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug("cookie hotfix android 5.0");
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            //开启第三方cookie
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);//zoom

        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        String cacheDirPath = getContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(cacheDirPath);

        /**
         * 是否让网页中无 user interaction 的 js popwindow 生效
         */
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setUseWideViewPort(true);//新的网页阅读模式，WebView原样一比一加载到原始大小
        webSettings.setLoadWithOverviewMode(true);


        webSettings.setDatabaseEnabled(true);//Database storage API
        // Before KitKat the database path is set explicitly to a databases folder under the app's
        // files directory; on newer versions it is left unset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String databasePath = getContext().getFilesDir().getAbsolutePath() + "/databases/";
            webSettings.setDatabasePath(databasePath);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        /**
         * 调用内置浏览器打开网页
         */
        this.setWebViewClient(new WebClient());
        this.setWebChromeClient(new ChromeClient());

        this.setDownloadListener(new DownloadHandler());

        this.setOnKeyListener(new WebViewKeyListener(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Invalidating before each measure pass makes the view redraw whenever its size is
        // recomputed.
        this.invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Only the new scroll offsets are passed on; the old offsets go only to the superclass.
        if (listener != null) {
            listener.onScrollChanged(l, t);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void destroy() {
        clearCache(true);
        clearHistory();
        // After this, callbacks that arrive following destroy() find a null listener and report
        // nothing.
        if (listener != null) {
            listener = null;
        }
        super.destroy();
    }

    public class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http, https and ftp URLs make handleUrl return false, so they load in this same
            // view. Other schemes are offered to an app, and if such a URL cannot be parsed
            // nothing is loaded. Returning true always tells the WebView that this method handled
            // the URL.
            if (!handleUrl(url, true)) {
                view.loadUrl(url);
            }
            return true;
        }
    }

    /**
     * 重写WebChromeClient类里的onProgressChanged让网页加载进度条动态展示
     */
    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (listener != null) {
                // A progress of 100 becomes onPageLoaded instead of onProgressChanged. For
                // example, updates of 40 and then 100 produce onProgressChanged(40) and then
                // onPageLoaded(). The super call also runs only when a listener is set.
                if (newProgress == 100) {
                    listener.onPageLoaded();
                } else {
                    listener.onProgressChanged(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Geolocation is refused for every origin, and the last false means the decision is
            // not retained.
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    public class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The file is opened by whatever activity can view the URL, in a new task. If no
                // activity matches, the error is logged and the download is dropped.
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException anf) {
                Logger.exception("CustomerWebView", anf);
            }
        }
    }

    /**
     * isRedirect is returned when the URL cannot be parsed or no activity accepts it. A successful
     * launch returns true.
     */
    private boolean handleUrl(String url, boolean isRedirect) {
        // Non-web schemes are handed off to other apps

        if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
            Intent intent;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (URISyntaxException e) {
                return isRedirect;
            }
            // The BROWSABLE category, together with the cleared component and selector, stops the
            // parsed URI from naming a specific component. This leaves only activities that accept
            // browsable intents.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            try {
                mContext.startActivity(intent);
                isRedirect = true;
            } catch (ActivityNotFoundException e) {
                // Cannot handle scheme - act accordingly
            }
            return isRedirect;
        }
        return false;
    }
}
