package com.veltatra.client.ads.internals.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veltatra.client.ads.internals.adviews.video.LineProgressView;
import com.veltatra.client.ads.internals.entity.AdConfig;
import com.veltatra.client.ads.internals.proto.MobileAdProto530.MaterialMeta.InteractionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdClickHandlerTest {
    @Test
    public void surfingOpensPageOverAttachedActivityWithProgressBarAndBackKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdClickHandler.getInstance(activity).attach(activity);
        AdConfig touch = new AdConfig();
        touch.minWidth = 1;
        touch.maxHeight = 4;
        AdClickHandler.handleClick(activity.getApplicationContext(), InteractionType.SURFING,
                "http://landing.example/p?dx=${DOWN_X}&uy=${UP_Y}", null, null, touch);

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup page = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        WebView web = (WebView) page.getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        LineProgressView bar = (LineProgressView) page.getChildAt(1);
        assertEquals("http://landing.example/p?dx=1&uy=4", shadow.getLastLoadedUrl());
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, bar.getCurrent());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());

        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(-1, decor.indexOfChild(page));
    }
}
