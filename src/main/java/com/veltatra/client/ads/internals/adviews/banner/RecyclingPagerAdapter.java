package com.veltatra.client.ads.internals.adviews.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 带视图回收的PagerAdapter基类
 *
 *
 */
abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final ViewRecycler recycler;

    public RecyclingPagerAdapter() {
        this(new ViewRecycler());
    }

    RecyclingPagerAdapter(ViewRecycler recycler) {
        this.recycler = recycler;
        // Calls an overridable method from the constructor, so a subclass override must not rely
        // on its own fields, which are still unset at this point.
        this.recycler.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public void notifyDataSetChanged() {
        // Active views are scrapped before the base class notifies the pager, so the rebuilt pages
        // can reuse them.
        recycler.scrapActiveViews();
        super.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // ViewRecycler hands out no scrap views, so every page is built anew.
        View view = getView(position, null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are registered as the views themselves, so instantiateItem must return the page
        // view.
        return view == o;
    }

    /**
     * How many different types of views we have in the pager.
     */
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Builds the page view for an adapter position.
     */
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
