package com.veltatra.client.ads.internals.sdkbridge;

import com.veltatra.client.ads.internals.listener.ExtendedStatusListener;

import java.util.Map;

/**
 * Interstitial listener: ids 1 to 4 as MapCallbackProxy, 5 when an ad reply has arrived.
 */
public class ActionBridge extends MapCallbackProxy implements ExtendedStatusListener {

	public ActionBridge(Map m) {
		super(m);
	}

	@Override
	public void onLoaded() {
		helper.dispatch(5);
	}

}
