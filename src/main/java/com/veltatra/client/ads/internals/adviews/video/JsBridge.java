/*
 * Object exposed to the landing page's JavaScript; playGame turns the page's JSON into a Bundle
 * and sends it as message 99 to the landing page's handler, with the device's Android id and the
 * page's adKey added.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.veltatra.client.ads.internals.utils.DeviceInfo;
import com.veltatra.client.ads.internals.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 落地页js接口，以"yezi"暴露给网页
 */
class JsBridge {

    private static final String[] STRING_KEYS = {"_APP_ID", "_APP_KEY", "_THIRD_APP_ID",
            "_THIRD_APP_NAME", "_THIRD_APP_PKG_NAME", "_NOTIFY_URL"};

    final LandingPageView landingPage;
    final Context context;

    JsBridge(LandingPageView landingPage, Context context) {
        this.landingPage = landingPage;
        // Kept as the application context, used only to read the Android id.
        this.context = context.getApplicationContext();
    }

    /**
     * 开始游戏试玩：发送消息99
     *
     * @param json 游戏参数，键与消息中的键相同（_GAME_ID、_GAME_ORI、_APP_ID…）
     */
    @JavascriptInterface
    public void playGame(String json) {
        try {
            JSONObject params = new JSONObject(json);
            Bundle bundle = new Bundle();
            // getInt throws on a missing or non-numeric _GAME_ID, so the call ends in the catch
            // and nothing is sent; the other keys use opt and fall back to 0 or an empty string.
            bundle.putInt("_GAME_ID", params.getInt("_GAME_ID"));
            bundle.putInt("_GAME_ORI", params.optInt("_GAME_ORI"));
            for (String key : STRING_KEYS) {
                bundle.putString(key, params.optString(key));
            }
            bundle.putString("_DEVICE_ID", DeviceInfo.getAndroidId(context));
            bundle.putString("adKey", landingPage.adKey);
            // With no handler the bundle is dropped silently.
            if (landingPage.handler != null) {
                Message message = landingPage.handler.obtainMessage(99);
                message.setData(bundle);
                message.sendToTarget();
            }
        } catch (JSONException e) {
            Logger.debug("playGame params error " + e.getMessage());
        }
    }
}
