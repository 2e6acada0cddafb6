/*
 * Checks where AdClickHandler opens a landing page. With an Activity attached, a click arriving
 * with the application context adds a page to that activity's decor view. The page holds a WebView
 * and a LineProgressView, and the back key removes it. Through the bridge maps that SdkHost
 * starts, a native ad's page opens over the activity that showed the ad and not over an earlier
 * one. Once that activity is finishing, the URL goes instead to an activity intent flagged
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.veltatra.client.ads.internals.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.veltatra.client.ads.internals.SdkHost;
import com.veltatra.client.ads.internals.adviews.video.LineProgressView;
import com.veltatra.client.ads.internals.entity.AdConfig;
import com.veltatra.client.ads.internals.proto.MobileAdProto530.MaterialMeta.InteractionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdClickHandlerTest {
    @Test
    public void surfingOpensPageOverAttachedActivityWithProgressBarAndBackKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // handleClick only receives the application context, so attach is what gives it an
        // activity to draw over.
        AdClickHandler.getInstance(activity).attach(activity);
        AdConfig touch = new AdConfig();
        touch.downX = 1;
        touch.upY = 4;
        // The ${DOWN_X} and ${UP_Y} macros are replaced with touch.downX and touch.upY, producing
        // dx=1 and uy=4.
        AdClickHandler.handleClick(activity.getApplicationContext(), InteractionType.SURFING,
                "http://landing.example/p?dx=${DOWN_X}&uy=${UP_Y}", null, null, touch);

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The page is the last child added to the decor view, with the WebView as child 0 and the
        // progress bar as child 1.
        ViewGroup page = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        WebView web = (WebView) page.getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        LineProgressView bar = (LineProgressView) page.getChildAt(1);
        assertEquals("http://landing.example/p?dx=1&uy=4", shadow.getLastLoadedUrl());
        // Progress below 100 shows on the bar, and reaching 100 hides it.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, bar.getCurrent());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        // a page asking for the location is refused, and nothing is remembered
        boolean[] answer = {true, true};
        shadow.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://landing.example",
                (origin, allow, retain) -> { answer[0] = allow; answer[1] = retain; });
        assertFalse(answer[0] || answer[1]);

        // View exposes no getter for its OnKeyListener, so the listener is read through View's
        // internal listener holder.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(-1, decor.indexOfChild(page));
    }

    @Test
    public void landingPageOpensOverTheActivityShowingTheClickedAdWhileItLives() throws Exception {
        // a splash in the host's Activity A, then a native ad in Activity B while A lives
        SdkHost host = SdkHost.start();
        Activity a = host.activity;
        FrameLayout splashBox = new FrameLayout(a);
        ((Map) host.factory.get(new Object[]{2})).get(new Object[]{1, a, Map.of("splash_adId", "splash-1",
                "splash_countDown", 3, "splash_isClicked", true, "splash_viewgroup", splashBox)});
        Activity b = Robolectric.buildActivity(Activity.class).setup().get();
        Map ad = (Map) host.factory.get(new Object[]{5});
        ad.get(new Object[]{1, b, Map.of("native_adId", "native-1", "native_sdkListener", host)});
        ad.get(new Object[]{3});
        Map item = (Map) ((List) host.await(6)[1]).get(0);
        ViewGroup decorA = (ViewGroup) a.getWindow().getDecorView();
        ViewGroup decorB = (ViewGroup) b.getWindow().getDecorView();
        // Child counts are taken before the click, so any growth shows which activity received the
        // page.
        int childrenA = decorA.getChildCount();
        int childrenB = decorB.getChildCount();
        // Clicking the item adds exactly one child to B's decor view and none to A's.
        item.get(new Object[]{3, null, null});
        assertEquals(childrenA, decorA.getChildCount());
        assertEquals(childrenB + 1, decorB.getChildCount());
        ViewGroup page = (ViewGroup) decorB.getChildAt(childrenB);
        assertEquals("http://landing.example/page?ad=native-a", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());

        // once B is finishing, the page goes to the system's viewer
        b.finish();
        // A second click while B is finishing leaves B's child count unchanged and starts an
        // activity whose data is the landing URL.
        item.get(new Object[]{3, null, null});
        assertEquals(childrenB + 1, decorB.getChildCount());
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://landing.example/page?ad=native-a", viewer.getDataString());
        assertTrue((viewer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
