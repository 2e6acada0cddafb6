package com.veltatra.client.ads.internals.utils;

import java.util.Map;

/**
 * Sends numbered calls to a host Map in the shape DispatchMap.get takes apart:
 * map.get(new Object[]{id, args...}). A null map takes no calls and answers null.
 */
public class ActionDispatcher {

    private final Map map;

    public ActionDispatcher(Map m) {
        this.map = m;
    }

    public Object dispatch(int id, Object... args) {
        if (map == null) {
            return null;
        }
        // The id goes first, then the args in order: dispatch(5, "k") calls map.get([5, "k"]).
        Object[] call = new Object[args.length + 1];
        call[0] = id;
        System.arraycopy(args, 0, call, 1, args.length);
        return map.get(call);
    }
}
