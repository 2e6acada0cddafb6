/*
 * Contract for views: show errors or messages, react to showing and hiding, and take data.
 */
package com.veltatra.client.ads.internals.view.base;

public interface BaseView<T> {

    void showError(String errorMsg);

    void showMessage(String msg);

    void onShow();

    void onHide();

    void setData(T data);

    default void setContent(String c) {}

}
