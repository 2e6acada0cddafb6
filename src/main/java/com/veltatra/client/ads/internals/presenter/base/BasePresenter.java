/*
 * Base for presenters that hold one view and one model; setView and clearView bound the view's
 * lifetime, and getView returns null before setView or after clearView.
 */
package com.veltatra.client.ads.internals.presenter.base;

import com.veltatra.client.ads.internals.mvp.model.base.BaseModel;
import com.veltatra.client.ads.internals.view.base.BaseView;

public abstract class BasePresenter<V extends BaseView, M extends BaseModel> {

    private V view;
    private M model;

    public void setView(V view) {
        this.view = view;
    }

    public void setModel(M model) {
        this.model = model;
    }

    public void clearView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }

}
