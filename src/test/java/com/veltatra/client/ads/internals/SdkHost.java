/*
 * Brings up AdServer, builds an Activity and starts the SDK through AYFactoryBridgeMap, then
 * records in calls every call the SDK makes on the host map. Tests wait for calls by id with
 * await, or for server hits with awaitHit, both built on poll. They drive input with touch and
 * simulated main-looper time with tick.
 */
package com.veltatra.client.ads.internals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.veltatra.client.ads.internals.sdkbridge.AYFactoryBridgeMap;
import com.veltatra.client.ads.internals.utils.AdClickHandler;
import com.veltatra.stubs.AdServer;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The host app in tests: a listener Map recording the SDK's calls, and its Activity. */
public class SdkHost extends HashMap<Object, Object> {
    public final List<Object[]> calls = new CopyOnWriteArrayList<>();
    public Activity activity;
    public Map factory;

    @Override
    public Object get(Object key) {
        // Each key is an Object[] whose first element is the call id; returning null answers every
        // call with nothing.
        calls.add((Object[]) key);
        return null;
    }

    /** Starts the stand-in server and the SDK through its start, from a new Activity. */
    public static SdkHost start() throws Exception {
        AdServer.start();
        AdServer.clear();
        // Clearing the static instance keeps AdClickHandler state from an earlier test out of this
        // one.
        ReflectionHelpers.setStaticField(AdClickHandler.class, "sInstance", null);
        SdkHost host = new SdkHost();
        host.activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.factory = new AYFactoryBridgeMap();
        // The starting call's map gives the app id and, under $serviceClass, the Service that
        // InterstitialAdTest later sees started for a download.
        host.factory.get(new Object[]{1, host.activity, Map.of("appId", "app-1", "$serviceClass", Service.class), false, 34});
        return host;
    }

    public List<Object[]> of(int id) {
        return calls.stream().filter(c -> c[0].equals(id)).toList();
    }

    public Object[] await(int id) {
        // Returns the first call with that id, waiting for it if none has come yet.
        poll(() -> !of(id).isEmpty());
        return of(id).get(0);
    }

    public static void awaitHit(String urlPart) {
        poll(() -> !AdServer.hitsMatching(urlPart).isEmpty());
    }

    public static void touch(View view, int downX, int downY, int upX, int upY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, downY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, upX, upY, 0));
    }

    public static void tick(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper's due tasks until done holds, for at most 10 s. */
    public static void poll(BooleanSupplier done) {
        // Real time bounds the wait because replies come from worker threads that idle does not
        // drive; each round parks 20 ms so they can progress.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            LockSupport.parkNanos(20_000_000);
        }
    }
}
