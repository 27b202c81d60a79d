// Stand-in for the host of the ad plug-in (the maker's SDK core): its ad framework.
package cn.norrovia.base.adv;

import cn.norrovia.base.Logger;

/**
 * A loaded native ad, held by NativeAdManager under the show's "advId" until it is released.
 */
public class NativeAdItem {
    private final Object nativeAd;
    final NativeAdView adView;

    public NativeAdItem(Object nativeAd, NativeAdView adView) {
        this.nativeAd = nativeAd;
        this.adView = adView;
    }

    public Object getNativeAd() {
        return nativeAd;
    }

    public void onClicked() {
        Logger.info("NativeAdItem", "onClicked:" + nativeAd);
    }
}
