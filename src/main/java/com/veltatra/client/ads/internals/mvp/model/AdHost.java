package com.veltatra.client.ads.internals.mvp.model;

import com.veltatra.client.ads.internals.mvp.model.base.BaseModel;

/**
 * The model of the ad presenters; it holds no state.
 */
public class AdHost implements BaseModel {
}
