package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.utils.DispatchMap;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.NetworkClient;

/**
 * The first object the host calls: 1 init(Context, Map params, Boolean test, Integer targetSdk);
 * 2 splash map; 3 banner map; 4 interstitial map; 5 native map; 6 loadVideo(Context, String
 * videoKey, Map listener); 7 showVideo(Context, String adKey); 8 videoActivity(Activity, Map
 * listener) -> the video activity's map; 9 startDownload(Context, Intent, Integer flags, Integer
 * startId) -> Integer, where the host's $serviceClass hands on the intents the SDK sends it.
 */
public class AYFactoryBridgeMap extends DispatchMap {

    private final AdSdkBridge bridge = new AdSdkBridge();

    @Override
    public Object dispatch(int token, ArgsHolder args) {
        switch (token) {
            case 1:
                // The Boolean and Integer are unboxed, so a null test flag or targetSdk throws
                // NullPointerException.
                bridge.init((Context) args.get(0), (Map) args.get(1), (Boolean) args.get(2), (Integer) args.get(3));
                break;
            case 2:
                return bridge.createSplash();
            case 3:
                return bridge.createBanner();
            case 4:
                return bridge.createInterstitial();
            case 5:
                return bridge.createNative();
            case 6:
                bridge.loadVideo((Context) args.get(0), (String) args.get(1), (Map) args.get(2));
                break;
            case 7:
                bridge.showVideo((Context) args.get(0), (String) args.get(1));
                break;
            case 8:
                return bridge.createVideoActivity((Activity) args.get(0), (Map) args.get(1));
            case 9:
                // Used when the host's own service forwards an intent; the start result goes back
                // to the host as an Integer.
                return DownloadService.getInstance((Context) args.get(0))
                        .onStartCommand((Intent) args.get(1), (Integer) args.get(2), (Integer) args.get(3));
            default:
                // Unknown ids are logged and answered with null rather than failing the host.
                Logger.w(String.format("unknown AYFactoryBridgeMap funcId:%s", token));
                break;
        }
        return null;
    }

    /**
     * Sets up the environment from the host's parameters and creates each ad kind's entry.
     */
    static class AdSdkBridge {

        void init(Context context, Map params, boolean test, int targetSdk) {
            SdkEnvironment env = SdkEnvironment.getInstance();
            env.parseParams(params, test);
            env.loadCloseButton(context);
            env.requestStoragePermission(targetSdk, context);
            // ContextInitTask runs on a NetworkClient thread, so init returns before it finishes.
            // The environment above is already set up by then.
            NetworkClient.execute(new ContextInitTask(this, env, context));
        }

        Map createSplash() {
            return new SplashBridgeMapProxy();
        }

        Map createBanner() {
            return new BannerEntryMap();
        }

        Map createInterstitial() {
            return new InterstitialEntryMap();
        }

        Map createNative() {
            return new NativeEntryMap();
        }

        void loadVideo(Context context, String videoKey, Map listener) {
            VideoAdLoader.load(context, videoKey, listener);
        }

        /**
         * Starts the host's video activity class, which hands its calls to the map of id 8.
         */
        void showVideo(Context context, String adKey) {
            Intent intent = new Intent(context, SdkEnvironment.getInstance().activityClass);
            intent.putExtra("videoAdKey", adKey);
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK on
            // Android.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        Map createVideoActivity(Activity activity, Map listener) {
            // Each call builds a new presenter bound to that activity, and listener receives its
            // video events.
            return new ActivityAdWrapper(new VideoAdPresenter(activity, new VideoListenerProxy(listener)));
        }
    }
}
