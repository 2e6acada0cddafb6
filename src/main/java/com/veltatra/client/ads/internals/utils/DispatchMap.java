/*
 * Map facade whose only working method is get. get takes an Object[] whose first element is an
 * Integer key and passes the remaining elements, wrapped in an ArgsHolder, to the subclass's
 * dispatch method. The other Map methods keep no state: mutators do nothing, lookups return false
 * or null, size is 0, and the views are new empty collections.
 */
package com.veltatra.client.ads.internals.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 以 Map 形式暴露的分发器：get 传入参数数组，首元素为分发键，其余元素为参数
 */
public abstract class DispatchMap implements Map {

  @Override
  public void clear() {}

  @Override
  public boolean containsKey(Object aKey) {
    return false;
  }

  @Override
  public boolean containsValue(Object aVal) {
    return false;
  }

  @Override
  public Set<Map.Entry> entrySet() {
    return new HashSet<>();
  }

  @Override
  public Object get(Object aArgs) {
    // A non-array argument, including null, yields null without calling dispatch.
    Object result = null;
    if (aArgs instanceof Object[]) {
      Object[] args = (Object[]) aArgs;
      // Example: {7, "a", 2} dispatches key 7 with holder values {"a", 2}; {7} alone leaves the
      // holder's values null, so that holder must not be read.
      Object[] params = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : null;

      // The first element is unboxed to int, so an empty array or a null or non-Integer first
      // element throws.
      result = dispatch((Integer) args[0], new ArgsHolder(params));
    }
    return result;
  }

  /**
   * Subclasses map the int key to an action and read positional arguments from holder.
   */
  public abstract Object dispatch(int key, ArgsHolder holder);

  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  public Set keySet() {
    return new HashSet();
  }

  @Override
  public Object put(Object key, Object value) {
    return null;
  }

  @Override
  public void putAll(Map aMap) {}

  @Override
  public Object remove(Object aKey) {
    return null;
  }

  @Override
  public int size() {
    return 0;
  }

  @Override
  public Collection values() {
    return new ArrayList();
  }

  public static class ArgsHolder {
    private final Object[] values;

    /**
     * Private, so holders come only from get.
     */
    private ArgsHolder(Object... values) {
      this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(int index) {
      return (T) values[index];
    }
  }
}
