/*
 * Tests AYFactoryBridgeMap, whose get takes an Object[] that begins with an integer id and acts on
 * the arguments after it. The first test sends id 1 to fill SdkEnvironment from the params map and
 * then id 2 to get a splash Map. That splash reports its error back to a host Map, and id 7 starts
 * an activity for a video key. The second test puts ActivityAdWrapper over ActivityEventForwarder
 * and checks that each of ids 1 to 9 reaches the host under the same id, with its arguments and,
 * for id 8, its answer.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.veltatra.client.ads.internals.SdkEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AYFactoryBridgeMapTest {

    /** A host-side Map that records each call the SDK makes and answers id 8 with true. */
    static class HostMap extends AbstractMap<Object, Object> {
        /**
         * Extending AbstractMap means only get and entrySet need writing. calls keeps every key
         * array in the order it arrived.
         */
        final List<Object[]> calls = new ArrayList<>();

        @Override
        public Object get(Object key) {
            calls.add((Object[]) key);
            // Only id 8 is answered with true, so the test can check that a host answer travels
            // back through the wrapper.
            return ((Object[]) key)[0].equals(8) ? Boolean.TRUE : null;
        }

        /**
         * An empty entry set makes the map report itself as empty; only get is used by the SDK
         * here.
         */
        @Override
        public java.util.Set<Entry<Object, Object>> entrySet() {
            return new java.util.HashSet<>();
        }
    }

    @Test
    public void initSetsEnvironmentAndCallsRunBothWays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> params = new HashMap<>();
        params.put("appId", "app-1");
        params.put("closeShow", false);
        params.put("wpUserId", "user-7");
        params.put("$serviceClass", Service.class);
        params.put("$activityClass", Activity.class);
        Map factory = new AYFactoryBridgeMap();
        // Id 1 takes the context, the params map, a boolean and 34, which is read back as the
        // target SDK version.
        factory.get(new Object[]{1, activity, params, false, 34});

        SdkEnvironment env = SdkEnvironment.getInstance();
        assertEquals("app-1", env.appId);
        assertFalse(env.closeShow);
        assertEquals("user-7", env.wpUserId);
        assertEquals(Service.class, env.serviceClass);
        assertEquals(Activity.class, env.activityClass);
        // the asset image (96 px), not the 10 px drawn fallback
        assertEquals(96, env.closeBitmap.getWidth());
        assertEquals(34, env.getTargetSdkVersion());

        // host -> SDK -> host: a splash shown without its countdown reports an error to the host's listener
        HostMap listener = new HostMap();
        Map splashExtras = new HashMap<>();
        splashExtras.put("splash_sdkListener", listener);
        Map splash = (Map) factory.get(new Object[]{2});
        splash.get(new Object[]{1, activity, splashExtras});
        // Idling the main looper lets the error reach the listener: its first call has id 3 and a
        // String as its second element.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, listener.calls.get(0)[0]);
        assertTrue(listener.calls.get(0)[1] instanceof String);

        // Id 7 starts an activity whose intent carries the given key in the videoAdKey extra.
        factory.get(new Object[]{7, activity, "key-1"});
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("key-1", started.getStringExtra("videoAdKey"));
    }

    @Test
    public void activityCallsCrossBothWaysWithTheirIds() {
        HostMap host = new HostMap();
        // SDK-side wrapper over a forwarder to the host: each host call comes back out under the same id
        Map wrapper = new ActivityAdWrapper(new ActivityEventForwarder(host));
        Bundle state = new Bundle();
        Intent data = new Intent();
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Id 1 passes a Bundle and a null. The host must receive that same Bundle as its second
        // element.
        wrapper.get(new Object[]{1, state, null});
        for (int id = 2; id <= 6; id++) {
            wrapper.get(new Object[]{id});
        }
        // Id 7 passes a request code 5, RESULT_OK and an Intent, and the host must receive the
        // whole array unchanged.
        wrapper.get(new Object[]{7, 5, Activity.RESULT_OK, data});
        assertEquals(Boolean.TRUE, wrapper.get(new Object[]{8, KeyEvent.KEYCODE_BACK, key}));
        wrapper.get(new Object[]{9});

        // Each wrapper call yields exactly one host call, in the same order, so the i-th host call
        // has id i + 1.
        assertEquals(9, host.calls.size());
        for (int i = 0; i < 9; i++) {
            assertEquals(i + 1, host.calls.get(i)[0]);
        }
        assertEquals(state, host.calls.get(0)[1]);
        assertEquals(Arrays.asList(7, 5, Activity.RESULT_OK, data), Arrays.asList(host.calls.get(6)));
        assertEquals(key, host.calls.get(7)[2]);
    }
}
