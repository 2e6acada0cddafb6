package com.veltatra.client.ads.internals.listener;

import java.util.List;

/**
 * Receives the native ads of one load, or an error code: 1 error reply, 2 null reply, 3 request
 * error.
 */
public interface ItemListener {

    void onItems(List<Object> items);

    void onError(int code);
}
