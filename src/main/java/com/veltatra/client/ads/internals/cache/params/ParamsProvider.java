/*
 * Contract supplying extra key-value parameters for a given URL.
 */
package com.veltatra.client.ads.internals.cache.params;

import java.util.Map;

/**
 * 参数提供类
 */
public interface ParamsProvider {
  Map<String, String> getParams(String url);
}
