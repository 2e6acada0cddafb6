/*
 * Receives numeric tokens through DispatchMap and maps them onto a splash ad launcher. Token 1
 * shows a splash using an activity and a map taken from the arguments, token 2 destroys it, and
 * any other token is logged. Every call returns null.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

import java.util.Map;

import com.veltatra.client.ads.internals.adviews.splash.SplashAdFactory;
import com.veltatra.client.ads.internals.utils.DispatchMap;
import com.veltatra.client.ads.internals.utils.Logger;

/**
 * 广告展示调度代理，实现对闪屏广告的展示调度及广告销毁
 */
public class SplashBridgeMapProxy extends DispatchMap {

    private SdkAdLauncher presenter;

    public SplashBridgeMapProxy() {
        this.presenter = new SplashAdFactory();
    }

    @Override
    public Object dispatch(int token, DispatchMap.ArgsHolder args) {
        switch (token) {
            case 1: {
                // Argument 0 must be an Activity and argument 1 a Map, otherwise the casts throw
                // ClassCastException.
                Activity act = (Activity) args.get(0);
                Map map = (Map) args.get(1);
                presenter.showSplash(act, map);
                break;
            }
            case 2: {
                if (presenter != null) {
                    presenter.destroy();
                }
                break;
            }
            default:
                // The new Throwable only supplies a stack trace to the log; nothing is thrown.
                Logger.error(String.format("unknown SplashBirgeMapProxy funcId:%s", token), new Throwable());
                break;
        }
        return null;
    }

}
