/*
 * Presents a list of ads as image pages repeated five times over, so the infinite pager can scroll
 * past either end of the real list. Each page position maps back to an ad by modulo. Each page
 * gets a fresh ImageView whose touches record coordinates into the container's tracking and whose
 * clicks go to the banner listener with that ad's index. The listener then loads the image into
 * the page. setAds must be given a non-empty list before pages are built, because getView divides
 * by the item count.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
    private final BannerContainer container;
    private BannerAdListener listener;
    private  List<MobileAdProto530.Ad> ads;

    private final InfiniteViewPager viewPager;
    private final boolean infiniteLoop;

    /**
     * Null and empty lists are rejected here so that the modulo in getView never divides by zero;
     * notifyDataSetChanged makes the pager rebuild its pages.
     */
    public  void setAds(List<MobileAdProto530.Ad> ads){
        if (ads == null || ads.size() == 0) {
            throw new IllegalArgumentException("list can not be null or has an empty size");
        }


        this.ads=ads;
        notifyDataSetChanged();
    }

    public BannerPagerAdapter(Context context, BannerContainer container, BannerAdListener listener, InfiniteViewPager viewPager, boolean infiniteLoop) {
        mContext = context;
        this.container = container;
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
        //返回五个周期的数目，InfiniteViewPager 按五个周期计算位置
        return getItemCount() * 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With 3 ads, position 7 maps to index 7 % 3 = 1, the second ad.
        final int index = position % getItemCount();
        final MobileAdProto530.Ad ad = ads.get(index);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnTouchListener(new BannerTouchListener(container));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured index is the ad's place in the list, not the pager position, so the
                // click lines up with the tracker at that place.
                listener.onAdClicked(index, ad, v);
            }
        });
        listener.loadAdImage(ad, imageView);
        return imageView;
    }
}
