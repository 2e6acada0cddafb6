/*
 * Forwards splash ad listener events to an ActionDispatcher built from the supplied map. The map's
 * side receives each event as a numeric id, and for errors also the message text.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import com.veltatra.client.ads.internals.listener.AdSplashListener;
import com.veltatra.client.ads.internals.utils.ActionDispatcher;

import java.util.Map;

/**
 * 广告回调监听，由广告内部触发
 */
public class MapCallbackProxy implements AdSplashListener {

	protected final ActionDispatcher helper;

	public MapCallbackProxy(Map m) {
		this.helper = new ActionDispatcher(m);
	}

	/**
	 * Callback ids: 1 show, 2 hide, 3 error with message, 4 click.
	 */
	@Override
	public void onClick() {
		helper.dispatch(4);
	}

	@Override
	public void onErrorMessage(String error) {
		helper.dispatch(3, error);
	}

	@Override
	public void onShow() {
		helper.dispatch(1);
	}

	@Override
	public void onHide() {
		helper.dispatch(2);
	}

}
