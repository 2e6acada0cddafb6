/*
 * Pins two utility rules. WpUrlGenerator returns URL-safe Base64 of a line whose query is signed
 * with the MD5 hex of the URL-decoded parameters followed by a salt. DeviceInfo replaces a
 * placeholder Android ID with a UUID that stays the same across calls.
 */
package com.veltatra.client.ads.internals.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.veltatra.client.ads.internals.SdkEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void wpUrlIsSignedWithMd5OfDecodedParamsAndSalt() throws Exception {
        SdkEnvironment.getInstance().wpUserId = "user-7";
        // The imei "86%2B1" must appear encoded as-is in the query, while the signature covers the
        // decoded form "86+1".
        String decoded = new String(Base64.decode(WpUrlGenerator.generateWpUrl("3", "86%2B1"), Base64.URL_SAFE), "UTF-8");
        Matcher m = Pattern.compile("0{33}\thttps://ads-api.example/upload_ad_info\\?"
                + "(imei=86%2B1&order_id=[0-9a-f-]{32}&type=3&uid=user-7)&sign=(\\w+)").matcher(decoded);
        assertTrue(decoded, m.matches());
        byte[] md5 = MessageDigest.getInstance("MD5").digest((URLDecoder.decode(m.group(1), "utf-8") + "YOUR_SIGN_SALT").getBytes("UTF-8"));
        // %032x pads the digest to 32 hex digits, so digests with leading zero bytes still match.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), m.group(2));
    }

    @Test
    public void placeholderAndroidIdFallsBackToOneKeptUuid() {
        Context context = RuntimeEnvironment.getApplication();
        // The test treats this stored Android ID as a placeholder. The result must parse as a
        // UUID, and a second call must return the same value.
        Settings.Secure.putString(context.getContentResolver(), "android_id", "9774d56d682e549c");
        String id = DeviceInfo.getAndroidId(context);
        UUID.fromString(id);
        assertEquals(id, DeviceInfo.getAndroidId(context));
    }
}
