/*
 * Runnable run on the main looper that passes loaded text to the requester's view, looking up the
 * view only when it runs and skipping the update if the view is null.
 */
package com.veltatra.client.ads.internals.request;

import com.veltatra.client.ads.internals.view.base.BaseView;

class DeliverContentTask implements Runnable{
    final ContentLoadCallback callback;
    final String content;

    DeliverContentTask(ContentLoadCallback callback, String content){
        this.callback=callback;
        this.content=content;
    }

    @Override
    public void run(){
        BaseView view = callback.requester.getView();
        if (view != null) {
            view.setContent(content);
        }
    }

}
