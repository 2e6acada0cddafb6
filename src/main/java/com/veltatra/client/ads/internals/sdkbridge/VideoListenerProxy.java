package com.veltatra.client.ads.internals.sdkbridge;

import java.util.Map;

/**
 * Rewarded video listener: 3 error, 7 video start, 8 close enabled (Boolean), 9 play progress
 * (Integer), 10 touched, 11 ad result (Boolean).
 */
public class VideoListenerProxy extends MapCallbackProxy implements AdListener {

	/**
	 * Each AdListener callback becomes one numbered call on the host Map; Boolean and Integer
	 * arguments are autoboxed.
	 */
	public VideoListenerProxy(Map m) {
		super(m);
	}

	@Override
	public void onVideoStart() {
		helper.dispatch(7);
	}

	@Override
	public void setCloseEnabled(boolean enabled) {
		helper.dispatch(8, enabled);
	}

	@Override
	public void onPlayProgress(int progress) {
		helper.dispatch(9, progress);
	}

	@Override
	public void onTouched() {
		helper.dispatch(10);
	}

	@Override
	public void onAdResult(boolean result) {
		helper.dispatch(11, result);
	}

}
