/*
 * Shows an ad landing page in a WebView that fills the layout. A close button sits in the
 * top-right corner, and a replay button sits top-left with its visibility fixed by the constructor
 * flag. The page arrives as an HTML string through setLandingViewUrl, and show and hide run
 * JavaScript functions the page defines. onResume and onPause pair the WebView's own resume and
 * pause with those calls, and the page can call into the app through a JsBridge registered on the
 * WebView. handleUrl turns non-web links into Android intents, and onDestroy tears the WebView
 * down, after which only the null-checked lifecycle methods may be called.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.ScreenUtils;
import com.veltatra.client.ads.internals.utils.ViewIdUtils;

import java.net.URISyntaxException;

public class LandingPageView extends RelativeLayout {
    private WebView landingWebView;
    /**
     * 关闭
     */
    private ImageView closeView;
    /**
     * 再看一次
     */
    private ImageView lookBackView;
    /**
     * 落地也控制handler
     */
    Handler handler;
    /**
     * Application context, assigned only after initView returns; handleUrl launches intents from
     * it.
     */
    private Context mContext;

    /**
     * 广告key
     */
    String adKey;

    /**
     * 标签
     */
    private boolean closeVisible, lookBackVisible;

    public LandingPageView(Context context, boolean lookBackVisible) {
        this(context, null,lookBackVisible);
    }

    public LandingPageView(Context context, AttributeSet attrs,boolean lookBackVisible) {
        this(context, attrs, 0,lookBackVisible);
    }

    public LandingPageView(Context context, AttributeSet attrs,
                           int defStyleAttr, boolean lookBackVisible) {
        super(context, attrs, defStyleAttr);
        // Must be set before initView, whose is2Lookback call reads it to show or hide the replay
        // button.
        this.lookBackVisible = lookBackVisible;
        initView(context);
        // Assigned last, so nothing reached from initView may rely on mContext.
        mContext = context.getApplicationContext();
    }

    /**
     * 初始化webjs
     *
     * @param
     */
    @SuppressLint("SetJavaScriptEnabled")
    @JavascriptInterface
    private void initView(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        Context applicationContext = context.getApplicationContext();
        // The WebView is built on the application context, while the two buttons below use the
        // context passed in.
        landingWebView = new WebView(applicationContext);
        initWebClients();
        WebSettings webSettings = landingWebView.getSettings();
        // On API 21 and above, mixed http content on https pages is refused and third-party
        // cookies are accepted; older devices keep the WebView defaults for both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug("cookie hotfix android 5.0");
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(landingWebView, true);
        }
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        // JavaScript must be on both for the javascript: calls in show and hide and for the bridge
        // added next, which page scripts reach under the registered name.
        webSettings.setJavaScriptEnabled(true);
        // 添加js监听 这样html就能调用客户端
        landingWebView.addJavascriptInterface(new JsBridge(this,context), "yezi");
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Wide viewport together with overview mode lays the page out at its declared width and
        // zooms out to fit the view.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 支持读取sd卡
        webSettings.setAllowFileAccess(true);
        // Software rendering applies to this whole layout, WebView and buttons included;
        // setLayerType exists only from API 11.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        landingWebView.setHorizontalScrollBarEnabled(false);
        landingWebView.setVerticalScrollBarEnabled(false);
        addView(landingWebView, layoutParams);

        closeView = new ImageView(context);
        closeView.setId(ViewIdUtils.generateViewId());
        closeView.setBackgroundColor(Color.TRANSPARENT);
        SdkEnvironment instance = SdkEnvironment.getInstance();
        closeVisible = instance.closeShow;
        // The close image and closeVisible both come from the shared SdkEnvironment instance.
        closeView.setImageBitmap(instance.closeBitmap);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                ScreenUtils.dpToPx(context, 33F),
                ScreenUtils.dpToPx(context, 33F));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Width and height are 33 dp converted to pixels, but the 30 margins are raw pixels and do
        // not scale with screen density.
        closeParams.setMargins(0, 30, 30, 0);
        addView(closeView, closeParams);

        lookBackView = new ImageView(context);
        lookBackView.setId(ViewIdUtils.generateViewId());
        lookBackView.setBackgroundColor(Color.TRANSPARENT);
        // The replay icon is loaded from the named assets file through SdkEnvironment.
        lookBackView.setImageBitmap(instance.getBitmapFromAssets(context,"afk_ctrl_play_again.png"));
        RelativeLayout.LayoutParams lookBackLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(context, 33F),
                ScreenUtils.dpToPx(context, 33F));
        lookBackLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lookBackLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lookBackLayoutParams.setMargins(30, 30, 0, 0);
        lookBackView.setLayoutParams(lookBackLayoutParams);
        addView(lookBackView);
        is2Lookback();
        // Lets the layout take focus even while the user is touching the screen.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void is2Lookback(){
        if(lookBackVisible ==false){
            lookBackView.setVisibility(GONE);
        }else{
            lookBackView.setVisibility(VISIBLE);
        }
    }

    /**
     * 初始化webclient和chromeclient
     */
    private void initWebClients() {
        // Both clients receive this view.
        landingWebView.setWebViewClient(new LandingWebViewClient(this));
        landingWebView.setWebChromeClient(new LandingChromeClient(this));
    }

    /**
     * Size is in pixels, not dp. The existing params object is changed in place, so the top-right
     * rules and margins set in initView are kept.
     */
    public void setCloseViewSize(int size) {
        ViewGroup.LayoutParams params = closeView.getLayoutParams();
        params.width = size;
        params.height = size;
        closeView.setLayoutParams(params);
    }

    public void setCloseViewClickListener(OnClickListener closeButtonOnClickListener) {
        closeView.setOnClickListener(closeButtonOnClickListener);
    }

    public void setLookBackViewClickListener(OnClickListener lookBackButtonOnClickListener) {
        lookBackView.setOnClickListener(lookBackButtonOnClickListener);
    }


    public void setLandingViewDownloadListener(DownloadListener downloadListener) {
        landingWebView.setDownloadListener(downloadListener);
    }

    /**
     * Takes HTML markup, not an address. It is loaded as UTF-8 with a null base URL, so relative
     * links in the markup have no base to resolve against.
     */
    public void setLandingViewUrl(String data) {
        landingWebView.loadDataWithBaseURL(null,data,"text/html","UTF-8",null);

    }

    /**
     * 显示落地页,外部调用会显示落地页
     */
    public void show() {
        playShowAnimation();
    }

    private void playShowAnimation() {
        // Only evaluates a call in the loaded page; the page itself must define cssAnimation, and
        // likewise cssAnimationHide for hide.
        landingWebView.loadUrl("javascript:cssAnimation()");
    }

    public void hide() {
        playHideAnimation();
    }

    private void playHideAnimation() {
        landingWebView.loadUrl("javascript:cssAnimationHide()");
    }

    /**
     * 销毁内部webview
     */
    public void onDestroy() {
        // The hide script runs while the WebView still exists. removeAllViews then detaches it, so
        // the parent check below normally finds no parent.
        hide();
        removeAllViews();
        if (landingWebView != null) {
            ViewParent parent = landingWebView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(landingWebView);
            }
            // 清除缓存
            landingWebView.clearCache(true);
            // 清除历史
            landingWebView.clearHistory();
            // clearCache(true) above also removes disk cache files. After destroy the field is
            // null, and setLandingViewUrl, show, hide, getLandingWebView's callers and the
            // listener setters do not check for that.
            landingWebView.destroy();
            landingWebView = null;
        }
    }

    public void onResume() {
        // 恢复webView
        if (landingWebView != null) {
            // Before API 11, neither the WebView resume nor the show script runs; onPause follows
            // the same rule.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                landingWebView.onResume();
                show();
            }
        }
    }

    public void onPause() {
        if (landingWebView != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                landingWebView.onPause();
                hide();
            }
        }
    }

    /**
     * Returns null after onDestroy.
     */
    public WebView getLandingWebView() {
        return landingWebView;
    }


    public void setAdkey(String adkey) {
        this.adKey = adkey;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    /**
     * Links starting with http, https or ftp return false at once. Anything else is parsed as an
     * intent URI, and a parse failure returns isRedirect unchanged. A parsed intent that starts an
     * activity gives true, while ActivityNotFoundException also leaves the caller's value. For
     * example, "tel:123" parses to a view intent on that data and returns true once an app takes
     * it.
     */
    final boolean handleUrl(String url, boolean isRedirect) {
        // 截取intent
        if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
            return false;
        } else {
            Intent intent;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // setFlags replaces any flags parsed from the URI. NEW_TASK is needed because
                // mContext is the application context, not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (URISyntaxException e) {
                return isRedirect;
            }
            // The BROWSABLE category is added, and the explicit component and (from API 15) the
            // selector are cleared. The URI therefore cannot aim the intent at a specific
            // component, and the system resolves it only from its action, data and categories.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            try {
                mContext.startActivity(intent);
                isRedirect = true;
            } catch (ActivityNotFoundException e) {
                // 没有可处理的应用时保留传入的结果
            }
            return isRedirect;
        }
    }


}
