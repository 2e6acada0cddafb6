/*
 * Collects what an app-download ad needs: package and app name, deeplink, ad key, extra data and
 * tracking URL lists for download, install, activation and uninstall events. The lists come either
 * from an AdResponse's sparse parameter map through fillFromResponse or from an AdData through
 * fillFromAdData; both go through the setters, so setMidDownloadUrls also caches the first
 * mid-download URL.
 */
package com.veltatra.client.ads.internals.entity;

import android.util.SparseArray;

import java.util.List;

public class AdParams {

    /**
     * Public, and also settable through setExtraData; no getter is declared for it.
     */
    public String extraData;//额外数据

    private String packageName;
    private String appName;
    /**
     * 深度链接
     */
    private String deeplink;
    /**
     * 广告ID
     */
    private String adKey;
    /**
     * 中间下载地址，取 midDownloadUrls 的第一个
     */
    private String midDownloadUrl;

    private List<String> startDownloadUrls;

    private List<String> downloadUrls;

    private List<String> installUrls;


    private List<String> activeUrls;

    private List<String> startInstallUrls;

    private List<String> midDownloadUrls;

    private List<String> uninstallUrls;

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }


    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public List<String> getInstallUrls() {
        return installUrls;
    }

    public void setInstallUrls(List<String> installUrls) {
        this.installUrls = installUrls;
    }

    public List<String> getMidDownloadUrls() {
        return midDownloadUrls;
    }

    public List<String> getStartDownloadUrls() {
        return startDownloadUrls;
    }

    public void setStartDownloadUrls(List<String> startDownloadUrls) {
        this.startDownloadUrls = startDownloadUrls;
    }

    public List<String> getDownloadUrls() {
        return downloadUrls;
    }

    public void setDownloadUrls(List<String> downloadUrls) {
        this.downloadUrls = downloadUrls;
    }

    public List<String> getActiveUrls() {
        return activeUrls;
    }

    public void setActiveUrls(List<String> activeUrls) {
        this.activeUrls = activeUrls;
    }

    public List<String> getStartInstallUrls() {
        return startInstallUrls;
    }

    public void setStartInstallUrls(List<String> startInstallUrls) {
        this.startInstallUrls = startInstallUrls;
    }

    /**
     * midDownloadUrl is refreshed only when the new list has at least one element; a null or empty
     * list leaves the URL cached by an earlier call in place. Example: a list of "a" and "b" sets
     * midDownloadUrl to "a".
     */
    public void setMidDownloadUrls(List<String> midDownloadUrls) {
        this.midDownloadUrls = midDownloadUrls;
        if(midDownloadUrls!= null && midDownloadUrls.size() > 0){
            midDownloadUrl = midDownloadUrls.get(0);
        }
    }


    public void setUninstallUrls(List<String> uninstallUrls) {
        this.uninstallUrls = uninstallUrls;
    }

    public List<String> getUninstallUrls() {
        return uninstallUrls;
    }

    public  String getMidDownloadUrl() {
        return midDownloadUrl;
    }

    /**
     * Returns with every field unchanged when the response has no map or an empty one. Otherwise
     * each key below feeds one list; a key missing from the map gives null from SparseArray.get,
     * which replaces any earlier list for that event with null.
     */
    public void fillFromResponse(AdResponse response) {
        SparseArray<List<String>> paramsMap = response.getSparseParams();
        if (paramsMap == null || paramsMap.size() == 0) {
            return;
        }
        setActiveUrls(paramsMap.get(102012));
        setStartDownloadUrls(paramsMap.get(102009));
        setDownloadUrls(paramsMap.get(102000));
        setInstallUrls(paramsMap.get(102001));
        setStartInstallUrls(paramsMap.get(102010));
        setMidDownloadUrls(paramsMap.get(102002));
        setUninstallUrls(paramsMap.get(102011));
    }

    /**
     * Stores the AdData's own list objects rather than copies, so later changes to those lists
     * show here too. Package name, app name, deeplink, ad key and extra data are not touched.
     */
    public void fillFromAdData(AdData adData) {
        setActiveUrls(adData.activeTrackingUrls);
        setStartDownloadUrls(adData.startDownloadTrackingUrls);
        setDownloadUrls(adData.downloadTrackingUrls);
        setInstallUrls(adData.installTrackingUrls);
        setStartInstallUrls(adData.startInstallTrackingUrls);
        setMidDownloadUrls(adData.midDownloadTrackingUrls);
        setUninstallUrls(adData.uninstallTrackingUrls);
    }
}
