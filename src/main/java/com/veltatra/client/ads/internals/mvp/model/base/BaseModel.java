package com.veltatra.client.ads.internals.mvp.model.base;

/**
 * Marker for the model a presenter keeps.
 */
public interface BaseModel {
}
