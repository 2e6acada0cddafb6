/*
 * Extends ViewPager for banner paging over a BaseBannerAdapter; PagerMath divides the adapter
 * count by five to get the real page count and the bounds of a central position range. Auto-scroll
 * works through a BannerHandler: startAutoScroll queues message 1 after intervalMs and
 * scrollToNext advances one position. init fixes the pager's own listener to a
 * BannerPageChangeListener. Listeners set from outside are kept in userPageChangeListener.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

class InfiniteViewPager extends ViewPager {

    OnPageChangeListener userPageChangeListener;

    private boolean infiniteEnabled;

    private boolean autoScrolling;

    Handler mHandler ;

    private long intervalMs = 3000L;

    public InfiniteViewPager(Context context) {
        this(context,null);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init(){
        this.setOffscreenPageLimit(1);
        // super is called to bypass the override below, so this internal listener stays installed.
        super.setOnPageChangeListener(new BannerPageChangeListener(this));
        mHandler = new BannerHandler(this);
    }

    final void startAutoScroll(){
        // Dropping any queued message first keeps repeated calls from stacking ticks; the default
        // delay is 3000 ms.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1,intervalMs);
    }

    public void stopAutoScroll(){
        autoScrolling = false;
        mHandler.removeMessages(1);
    }

    public void setIntervalMs(long intervalMs){
        this.intervalMs = intervalMs;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        userPageChangeListener = listener;
    }

    /**
     * Advances one raw position. An infinite pager simply steps forward, a finite one wraps from
     * the last page to 0 (with 3 pages, 2 goes to 0), and with one page or none nothing moves.
     */
    final void scrollToNext(){
        PagerAdapter adapter = getAdapter();
        if(adapter == null || adapter.getCount() == 0){
            stopAutoScroll();
            return;
        }
        int nextPosition;
        int cycle;
        if(isInfinite()){
            cycle = PagerMath.getCycleSize(this);
        }else{
            cycle = adapter.getCount();
        }

        if( cycle > 1){
            nextPosition = getSuperCurrentItem() + 1;
            if(isInfinite()){
                setSuperCurrentItem(nextPosition);
            }else{
                if(nextPosition == cycle){
                    nextPosition = 0;
                }
                setSuperCurrentItem(nextPosition);
            }
        }
    }

    private int getSuperCurrentItem() { return super.getCurrentItem(); }

    private void setSuperCurrentItem(int item) { super.setCurrentItem(item); }

    final void setCurrentItemRaw(int item, boolean smoothScroll) { super.setCurrentItem(item, smoothScroll); }

    private int getRealItemCount() { return getAdapter() ==null? 0 : getAdapter().getCount();}

    private boolean isInfinite() { return infiniteEnabled; }

    public void setInfiniteAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // The type is checked after the adapter is already set; the pager then starts at the
        // normalized position for 0 without animation.
        infiniteEnabled = getAdapter() instanceof  BaseBannerAdapter;
        if(!infiniteEnabled){
            throw new IllegalArgumentException("Currently, only InfinitePagerAdapter is supported");
        }
        setCurrentItemRaw(PagerMath.normalizePosition(this, 0), false);
    }

    /**
     * Worked example for an adapter count of 15: cycle 3, lower bound 3, upper bound 15 / 5 × 4 -
     * 1 = 11. Integer division drops remainders, so a count of 7 gives a cycle of 1.
     */
    public static class PagerMath {

        public static int getLowerBound(InfiniteViewPager viewPager)
        {
            return viewPager.getRealItemCount() / 5;
        }

        public static int getUpperBound(InfiniteViewPager viewPager)
        {
            return viewPager.getRealItemCount() / 5 * 4 - 1;
        }

        public static int getCycleSize(InfiniteViewPager viewPager)
        {
            return viewPager.isInfinite() ? viewPager.getRealItemCount() / 5 : viewPager.getRealItemCount();
        }

        public static int getPageCount(ViewPager viewPager){
            if(viewPager instanceof  InfiniteViewPager){
                return getCycleSize((InfiniteViewPager)viewPager);
            }else{
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter instanceof  BaseBannerAdapter) {
                    return ((BaseBannerAdapter)viewPager.getAdapter()).getItemCount();
                }
                return adapter == null ? 0: adapter.getCount();
            }
        }

        public static int normalizePosition(InfiniteViewPager viewPager, int position)
        {
            int cycle = getCycleSize(viewPager);
            // No real pages: returns 0 before the modulo, which would divide by zero.
            if(cycle == 0){
                return 0;
            }
            int lowerBound = getLowerBound(viewPager);
            int upperBound = getUpperBound(viewPager);

            // Positions below the central range move into its last cycle and those above into its
            // first; with count 15, 0 becomes 9 + 0 = 9 and 13 becomes 3 + 1 = 4, while 3 to 11
            // stay unchanged.
            if(position < lowerBound){
                int realCycle = upperBound + 1 - cycle ;
                position = realCycle + (position  % cycle) ;
            }else if( position > upperBound){
                position = lowerBound + (position % cycle);
            }
            return position;
        }
    }

}
