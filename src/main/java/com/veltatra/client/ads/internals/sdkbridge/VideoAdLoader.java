/*
 * Requests one video ad per load call, turns the JSON reply into an AdResponse and reports the
 * outcome back through the host's listener Map. load builds the form request from SdkEnvironment,
 * device and app data. It hands a new loader to NetworkClient as both its success and its error
 * listener. onResponse or onError stores either adKey or an error text and then posts the loader
 * to the main handler. There, run reads the stored field and sends the matching numbered call.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.api.VideoAdRequest;
import com.veltatra.client.ads.internals.entity.AdResponse;
import com.veltatra.client.ads.internals.utils.ActionDispatcher;
import com.veltatra.client.ads.internals.utils.AppInfo;
import com.veltatra.client.ads.internals.utils.DeviceInfo;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.MainThreadHandler;
import com.veltatra.client.http.ErrorListener;
import com.veltatra.client.http.HttpError;
import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.NetworkClient;
import com.veltatra.client.http.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 加载视频广告：请求、解析并登记到AdRegistry，然后在主线程通知宿主（5 已加载，3 错误）
 */
public class VideoAdLoader implements ResponseListener, ErrorListener, Runnable {

    static final String VIDEO_AD_URL = "https://ads-api.example/video_ad";

    private final Context context;
    private final ActionDispatcher dispatcher;
    /**
     * Exactly one of adKey and error is set before run is posted. A non-null adKey alone marks
     * success.
     */
    private String adKey;
    private String error;

    private VideoAdLoader(Context context, Map listener) {
        this.context = context;
        this.dispatcher = new ActionDispatcher(listener);
    }

    public static void load(Context ctx, String videoKey, Map listener) {
        // Only the application context is kept in the loader, so a pending request does not hold
        // an Activity.
        Context context = ctx.getApplicationContext();
        SdkEnvironment env = SdkEnvironment.getInstance();
        VideoAdRequest request = new VideoAdRequest(VIDEO_AD_URL, env.timeout);
        request.setContentType("application/x-www-form-urlencoded");
        request.setSdkVersion(env.sdkVersion);
        request.setSdkVersionCode(env.getSdkVersionCode());
        request.setAppId(env.appId);
        request.setImei(DeviceInfo.getImei(context));
        request.setAndroidId(DeviceInfo.getAndroidId(context));
        request.setMac("");
        request.setModel(Build.MODEL);
        request.setVideoKey(videoKey);
        // Without AppInfo in the environment, the app name, package and version are not set on the
        // request.
        AppInfo appInfo = env.appInfo;
        if (appInfo != null) {
            request.setAppName(appInfo.appName);
            request.setAppPackage(appInfo.packageName);
            request.setAppCode(appInfo.versionCode);
        }
        // A new loader per request, so the stored results of two loads never mix.
        VideoAdLoader loader = new VideoAdLoader(context, listener);
        NetworkClient.send(request, loader, loader);
    }

    /**
     * JSON：adKey、videoUrl、clickUrl（落地页HTML）、deeplink（APK地址）、packageName、brandName、
     * width、height、adType、fullScreen，以及tracking：事件码 -> 地址数组
     */
    static AdResponse parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        AdResponse ad = new AdResponse();
        // adKey is required: if it is missing, getString throws, and the whole response is
        // reported as a parse error.
        ad.setAdKey(json.getString("adKey"));
        ad.setVideoUrl(json.optString("videoUrl"));
        ad.setClickUrl(json.optString("clickUrl"));
        // deeplink and packageName become null when absent, while optString without a fallback
        // gives "" for the other text fields.
        ad.setDeeplink(json.optString("deeplink", null));
        ad.setPackageName(json.optString("packageName", null));
        ad.setBrandName(json.optString("brandName"));
        // A missing width or height becomes -1. A missing adType becomes 0 and a missing
        // fullScreen becomes false.
        ad.setWidth(json.optInt("width", -1));
        ad.setHeight(json.optInt("height", -1));
        ad.setAdType(json.optInt("adType"));
        ad.setFullScreen(json.optBoolean("fullScreen"));
        SparseArray<List<String>> params = new SparseArray<>();
        JSONObject tracking = json.optJSONObject("tracking");
        if (tracking != null) {
            Iterator<String> codes = tracking.keys();
            while (codes.hasNext()) {
                String code = codes.next();
                // Each tracking value must be an array of strings. Any other shape throws
                // JSONException and fails the parse.
                JSONArray array = tracking.getJSONArray(code);
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    urls.add(array.getString(i));
                }
                try {
                    // Keys must be decimal integers. For example, {"2":["u1","u2"]} stores [u1,
                    // u2] under 2, while a key "click" throws "bad tracking code click".
                    params.put(Integer.parseInt(code), urls);
                } catch (NumberFormatException e) {
                    throw new JSONException("bad tracking code " + code);
                }
            }
        }
        // The array is set even when tracking is absent, so the AdResponse always has a tracking
        // map, possibly empty.
        ad.setSparseParams(params);
        return ad;
    }

    @Override
    public void onResponse(HttpResponse response) {
        try {
            AdResponse ad = parse(response.getText());
            // The ad is registered before adKey is set, so the host is only told about a key that
            // AdRegistry already holds.
            AdRegistry.register(context, ad);
            adKey = ad.getAdKey();
        } catch (JSONException e) {
            error = "video ad parse error: " + e.getMessage();
        }
        // The network callbacks may run off the main thread; posting moves the listener call onto
        // the main looper.
        MainThreadHandler.getHandler().post(this);
    }

    @Override
    public void onError(HttpError httpError) {
        error = "video ad request error: " + httpError.getMessage();
        MainThreadHandler.getHandler().post(this);
    }

    @Override
    public void run() {
        // Success sends id 5 with the key. Otherwise id 3 carries the error text from the parse or
        // the request.
        if (adKey != null) {
            dispatcher.dispatch(5, adKey);
        } else {
            Logger.debug(error);
            dispatcher.dispatch(3, error);
        }
    }
}
