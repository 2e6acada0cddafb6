package com.veltatra.client.ads.internals.adviews.banner;

import android.content.Context;
import android.view.LayoutInflater;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;

import java.util.List;

/**
 * ViewPager适配器
 *
 *
 */
class BannerPagerAdapter extends BaseBannerAdapter {

    private final LayoutInflater inflater;

    private final Context mContext;
    private BannerAdListener listener;
    private  List<MobileAdProto530.Ad> ads;

    private final InfiniteViewPager viewPager;
    private final boolean infiniteLoop;

    public  void setAds(List<MobileAdProto530.Ad> ads){
        // Rejects null and empty lists, so getItemCount returns 0 only until setAds is first
        // called.
        if (ads == null || ads.size() == 0) {
            throw new IllegalArgumentException("list can not be null or has an empty size");
        }


        this.ads=ads;
        // Goes through RecyclingPagerAdapter, which moves the active views to scrap before the
        // pager rebinds them.
        notifyDataSetChanged();
    }

    public BannerPagerAdapter(Context context, BannerAdListener listener, InfiniteViewPager viewPager, boolean infiniteLoop) {
        mContext = context;
        this.listener = listener;
        inflater = LayoutInflater.from(mContext);
        this.viewPager = viewPager;
        this.infiniteLoop = infiniteLoop;

    }


    @Override
    public int getItemCount() {
        return ads==null?0:ads.size();
    }

    @Override
    public int getCount() {
        //循环时返回 Integer.MAX_VALUE
        return !infiniteLoop || getItemCount()==0 ? getItemCount() : Integer.MAX_VALUE;
    }
}
