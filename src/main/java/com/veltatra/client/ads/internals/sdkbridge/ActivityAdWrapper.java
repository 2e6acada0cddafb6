/*
 * Turns integer-token calls from the host into ActivityCallbacks methods, unpacking each argument
 * by position and casting it to the parameter type. Only id 8 returns a value; every other id,
 * known or not, returns null.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Map;

import com.veltatra.client.ads.internals.utils.DispatchMap;
import com.veltatra.client.ads.internals.utils.Logger;

/**
 * Map front of an ActivityCallbacks, the mirror of ActivityEventForwarder: ids 1 to 9 in the
 * order of ActivityCallbacks. Id 1 takes (Bundle, Map of the host's own calls, or null); id 8
 * answers a Boolean.
 */
public class ActivityAdWrapper extends DispatchMap {

    private final ActivityCallbacks callbacks;

    public ActivityAdWrapper(ActivityCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public Object dispatch(int token, ArgsHolder args) {
        switch (token) {
            case 1: {
                Map parent = args.get(1);
                // The host's map is wrapped so that the SDK can call back into the host activity
                // through the same interface; a null map gives a null callbacks argument.
                callbacks.onCreate((Bundle) args.get(0), parent == null ? null : new ActivityEventForwarder(parent));
                break;
            }
            case 2:
                callbacks.onDestroy();
                break;
            case 3:
                callbacks.onStart();
                break;
            case 4:
                callbacks.onStop();
                break;
            case 5:
                callbacks.onPause();
                break;
            case 6:
                callbacks.onResume();
                break;
            case 7:
                // The Integer arguments are unboxed, so both codes must be non-null.
                callbacks.onActivityResult((Integer) args.get(0), (Integer) args.get(1), (Intent) args.get(2));
                break;
            case 8:
                // The Boolean from onKeyDown is boxed and returned to the host.
                return callbacks.onKeyDown((Integer) args.get(0), (KeyEvent) args.get(1));
            case 9:
                callbacks.onBackPressed();
                break;
            default:
                // An unknown id is logged and answered with null rather than thrown.
                Logger.w(String.format("unknown ActivityAdWrapper funcId:%s", token));
                break;
        }
        return null;
    }
}
