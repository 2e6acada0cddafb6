/*
 * Requests native ads and turns the response into clickable items for an ItemListener. The
 * constructors wire an AdRequester to an AdHost model and an inner ResponseListener view. load()
 * builds a native-format AdViewConfig with the device's Android ID and the ad id, then sends it.
 * ResponseListener.setData receives the result and, on the success code with ads present, calls
 * handleAds. handleAds links a NativeAdTracker, a NativeAdData and a NativeAdClickProxy for each
 * usable ad and delivers the proxies in one onItems call. Failures reach the listener as onError
 * with code 1 for a server error code, 2 for a null response and 3 for showError.
 */
package com.veltatra.client.ads.internals.adviews.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.constants.AppConfig;
import com.veltatra.client.ads.internals.entity.AdCreationData;
import com.veltatra.client.ads.internals.entity.AdData;
import com.veltatra.client.ads.internals.entity.AdDataConverter;
import com.veltatra.client.ads.internals.entity.AdFormat;
import com.veltatra.client.ads.internals.entity.RenderData;
import com.veltatra.client.ads.internals.listener.ItemListener;
import com.veltatra.client.ads.internals.mvp.model.AdHost;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.request.AdRequester;
import com.veltatra.client.ads.internals.sdkbridge.NativeAdClickProxy;
import com.veltatra.client.ads.internals.api.tracking.AdTracker;
import com.veltatra.client.ads.internals.utils.AdClickHandler;
import com.veltatra.client.ads.internals.utils.DeviceInfo;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.view.base.BaseView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * loader for native Ad
 */
final class NativeAdLoader {
    private Context context;
    private String adId;
    private ItemListener listener;

    /**
     * Created at declaration so the private constructor can configure it before the public one
     * assigns the other fields.
     */
    private AdRequester requester = new AdRequester();
    private BaseView responseListener;

    /**
     * Replaced on every load(), so it holds the most recent request only.
     */
    private AdViewConfig request;

    public void load() {
        if(requester != null) {
            String deviceId = DeviceInfo.getAndroidId(context);
            request = new AdViewConfig.Builder().
                    withAdType(AdFormat.AD_NATIVE.getValue()).
                    withWidth(0).withHeight(0).
                    withDeviceId(deviceId).
                    withAdId(adId).build();

            // The response comes back through ResponseListener.setData, registered as the
            // requester's view in the constructor.
            requester.requestAd(request, context);
        }
    }

    /**
     * Runs first via this() from the public constructor, wiring model and view before context,
     * adId and listener are set.
     */
    private NativeAdLoader() {
        requester.setModel(new AdHost());
        responseListener = new ResponseListener();
        requester.setView(responseListener);
    }

    public NativeAdLoader(Context context, String adId, ItemListener listener){
        this();

        // Keeps the application context rather than the Activity that NativeAdPlugin passes;
        // context must be non-null here.
        this.context = context.getApplicationContext();
        this.adId = adId;
        this.listener = listener;
    }

    /**
     * Non-static inner class, so its callbacks read the enclosing loader's listener and call
     * handleAds.
     */
    class ResponseListener implements BaseView<MobileAdProto530.MobadsResponse> {
        @Override
        public void setData(MobileAdProto530.MobadsResponse response) {
            if(response != null) {
                Logger.logTagged("result=", response.toString());

                if(response.getErrorCode() == AppConfig.successErrorCode) {
                    List<MobileAdProto530.Ad> adBody = response.getAdsList();
                    // Only a non-empty ad list reaches handleAds; on a success code with no ads,
                    // neither onItems nor onError fires.
                    if(adBody != null & !adBody.isEmpty()) {
                        handleAds(adBody);
                    }
                }else {
                    // The server's own code is only logged; the listener always receives 1 for
                    // this case.
                    Logger.logTagged("result=", "" + response.getErrorCode());
                    if(listener != null) {
                        listener.onError(1);
                    }
                }
            }else {
                // request result is null
                if(listener != null){
                    listener.onError(2);
                }
            }
        }

        @Override
        public void onShow() {

        }

        @Override
        public void onHide() {

        }

        @Override
        public void showError(String message) {
            // The message is dropped; the listener only receives code 3.
            if(listener != null) {
                listener.onError(3);
            }
        }

        @Override
        public void showMessage(String adCallback) {
            // Tracking callbacks are only logged and do not reach the ItemListener.
            Logger.logTagged("AdNativeDataWrapper", "tracking successfully callback is " + adCallback);
        }
    }


    /**
     * Ads that are null or have no MaterialMeta are skipped silently. For the rest, only the first
     * meta (index 0) is used.
     */
    private void handleAds(List<MobileAdProto530.Ad> ads) {
        List<Object> dataList = new ArrayList<>();
        List<AdCreationData> creationDatas = new ArrayList<>();
        for(int i = 0;i < ads.size(); i++) {
            MobileAdProto530.Ad ad = ads.get(i);
            if(ad != null && ad.getMetaGroupCount() > 0){
                MobileAdProto530.MaterialMeta metaData = ad.getMetaGroup(0);
                AdCreationData creationData = new AdCreationData();
                creationData.width = metaData.getMaterialWidth();
                creationData.height = metaData.getMaterialHeight();
                creationData.appSize = metaData.getAppSize();
                creationData.packageName = metaData.getAppPackage();

                List<String> clickUrls = new ArrayList<>();
                // Exactly one click URL, taken from the first meta, goes into the list.
                clickUrls.add(metaData.getClickUrl());
                creationData.clickUrls = clickUrls;
                // copy, since the proto list cannot be modified
                creationData.exposureUrls = new ArrayList<>(metaData.getWinNoticeUrlList());
                // Blank entries are dropped: win notice URLs ["u1", "", null] leave ["u1"], since
                // TextUtils.isEmpty is true for both null and "".
                Iterator<String> urlIterator = creationData.exposureUrls.iterator();
                while(urlIterator.hasNext()) {
                    if(TextUtils.isEmpty(urlIterator.next())) {
                        urlIterator.remove();
                    }
                }
                RenderData renderData = new RenderData();
                renderData.brandName = metaData.getBrandName();
                // Description and image and icon URLs take the first entry when present and null
                // otherwise; title and description then pass through AdClickHandler.normalizeText.
                renderData.description = AdClickHandler.normalizeText(metaData.getDescriptionCount() > 0 ? metaData.getDescription(0) : null);
                renderData.imageUrl = metaData.getImageSrcCount() > 0 ? metaData.getImageSrc(0) : null;
                renderData.iconUrl = metaData.getIconSrcCount() > 0 ? metaData.getIconSrc(0) : null;
                renderData.title = AdClickHandler.normalizeText(metaData.getTitle());

                // Any interaction type other than SURFING counts as an app download.
                boolean downloadApp = metaData.getInteractionType().getNumber()
                        != MobileAdProto530.MaterialMeta.InteractionType.SURFING.getNumber();
                renderData.downloadApp = downloadApp;

                // This JSON is what NativeAdTracker.bindCreationData parses back; if building it
                // fails, dataJson stays null and that ad is left out of the list.
                try {
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("brandname", renderData.brandName);
                    dataJson.put("desc", renderData.description);
                    dataJson.put("img", renderData.imageUrl);
                    dataJson.put("logo", renderData.iconUrl);
                    dataJson.put("title", renderData.title);
                    dataJson.put("mIsDownloadApp", downloadApp);
                    renderData.dataJson = dataJson.toString();
                }catch (Exception e){ }

                creationData.renderData = renderData;

                // Any exception below drops this ad's proxy from dataList, but creationData is
                // still appended after the block.
                try{

                    final NativeAdTracker tracker = new NativeAdTracker();
                    tracker.bindCreationData(creationData);

                    NativeAdClickProxy clickProxy = new NativeAdClickProxy();

                    NativeAdData.Builder builder = new NativeAdData.Builder();
                    builder.setContext(context);
                    builder.setPackageName(creationData.packageName);
                    builder.setAppSize(creationData.appSize);
                    builder.setBrandName(creationData.renderData.brandName);
                    builder.setDescription(creationData.renderData.description);
                    builder.setIconUrl(creationData.renderData.iconUrl);
                    builder.setImageUrl(creationData.renderData.imageUrl);
                    builder.setTitle(creationData.renderData.title);
                    builder.setHeight(creationData.height);
                    builder.setWidth(creationData.width);

                    // The AdTracker gets its data from the whole ad proto, not from the fields
                    // copied into creationData.
                    AdData adData = new AdDataConverter(ad).toAdData();
                    // The AdTracker built from the ad's data receives the show and click callbacks
                    // from NativeAdData.
                    builder.setTracker(new AdTracker.Builder()
                            .withAdData(adData)
                            .build());

                    // Interaction type, click URL and the full ad proto are what AdClickHandler
                    // uses when the ad is clicked.
                    builder.setInteractionType(metaData.getInteractionType());
                    builder.setClickUrl(metaData.getClickUrl());
                    builder.setAdProto(ad);
                    if(metaData != null) {
                        // Same rule as the downloadApp computed for renderData above.
                        builder.setDownloadApp(metaData.getInteractionType().getNumber()
                                != MobileAdProto530.MaterialMeta.InteractionType.SURFING.getNumber());
                    }

                    // Links proxy, NativeAdTracker, NativeAdData and AdTracker in that order: the
                    // tracker's reportShown and reportClick reach NativeAdData, which reports to
                    // the AdTracker.
                    tracker.setListener(builder.build());
                    clickProxy.setTracker(tracker);
                    dataList.add(clickProxy);
                } catch(Exception ex) {
                }
                creationDatas.add(creationData);
            }
        }
        // Called once per handled response, even with an empty list, for example when every ad
        // lacked a MaterialMeta.
        if(listener != null) {
            listener.onItems(dataList);
        }
    }

}
