/*
 * Builds an encoded upload URL for ad reporting. The query string carries the imei, a 32-character
 * order id, the ad type and the user id from SdkEnvironment. It is signed by hashing its decoded
 * form with a fixed suffix. The full URL is prefixed with a fixed token and a tab, then
 * Base64-encoded, URL-safe and without line wraps; any failure yields an empty string.
 */
package com.veltatra.client.ads.internals.utils;

import android.util.Base64;

import com.veltatra.client.ads.internals.SdkEnvironment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.UUID;

public class WpUrlGenerator {

    private static String uploadUrl = "https://ads-api.example/upload_ad_info";

    public static String generateWpUrl(String adType, String imei) {
        String b64str = "";
        try {
            SdkEnvironment session = SdkEnvironment.getInstance();
            StringBuffer urlParams = new StringBuffer();
            // Values are appended without URL encoding.
            urlParams.append("imei=").append(imei);
            urlParams.append("&order_id=").append(generateOrderId()).append("&type=").append(adType).append("&uid=")
                    .append(session.wpUserId);
            StringBuffer urlBuilder = new StringBuffer();
            // The sign covers only the query parameters, not the base URL, and is appended last.
            urlBuilder.append(uploadUrl).append("?").append(urlParams.toString()).append("&sign=")
                    .append(signUrl(urlParams.toString()));
            // getBytes uses the platform default charset.
            b64str = Base64.encodeToString(
                    String.format("%s\t%s", "000000000000000000000000000000000", urlBuilder.toString()).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.e("generate wp url failed " + e.getMessage());
        }
        return b64str;
    }

    private static String generateOrderId() {
        String orderId = UUID.randomUUID().toString();
        int orderLen = orderId.length();
        // A UUID string is 36 characters long with hyphens, so the first 32 are kept, hyphens
        // included.
        if (orderLen > 32) {
            orderId = orderId.substring(0, 32);
        } else if (orderLen < 32) {
            for (int i = 0; i < 32 - orderLen; i++) {
                orderId = orderId + "0";
            }
        }
        return orderId;
    }

    private static String signUrl(String url) throws UnsupportedEncodingException {
        // Decoding first means a percent escape such as %20 and a plus sign are both signed as a
        // space; a malformed escape throws IllegalArgumentException, which generateWpUrl catches.
        String signParam = URLDecoder.decode(url, "utf-8");
        return HashUtil.hash(signParam + "YOUR_SIGN_SALT");
    }

}
