package com.veltatra.client.ads.internals.adviews.banner;

/**
 * 轮播器Adapter需要实现的基类
 */
abstract class BaseBannerAdapter extends RecyclingPagerAdapter {
    /**
     * 返回轮播图的数目
     *
     * @return 轮播图数目
     */
    public abstract int getItemCount();
}
