// Stand-in for the host of the ad plug-in (the maker's SDK core): its ad framework.
package cn.norrovia.base.adv;

/**
 * How a NativeAdView tells NativeAdManager the outcome of its load.
 */
public interface AdvCallback {
    void onLoadSuccess(NativeAdItem item);

    void onLoadFailed(String errMsg);
}
