/*
 * Params provider that supplies no parameters, returning a new empty map for every URL.
 */
package com.veltatra.client.ads.internals.cache.params;

import java.util.HashMap;
import java.util.Map;

/**
 * 没用的参数提供类
 */
public class EmptyParamsProvider implements ParamsProvider {

    @Override
    public Map<String, String> getParams(String url) {
        return new HashMap<>();
    }
}
