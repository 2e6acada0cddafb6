package com.veltatra.client.ads.internals.sdkbridge;

import com.veltatra.client.ads.internals.listener.ItemListener;

import java.util.List;
import java.util.Map;

/**
 * Native ad listener: id 6 with the list of NativeAdClickProxy items, id 3 with an Integer error
 * code.
 */
public class SdkListener extends MapCallbackProxy implements ItemListener {

	public SdkListener(Map m) {
		super(m);
	}

	@Override
	public void onItems(List<Object> items) {
		// items holds NativeAdClickProxy objects, one per native ad.
		helper.dispatch(6, items);
	}

	@Override
	public void onError(int code) {
		// code is autoboxed to Integer by the varargs call.
		helper.dispatch(3, code);
	}

}
