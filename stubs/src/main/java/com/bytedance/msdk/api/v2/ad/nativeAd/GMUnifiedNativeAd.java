// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.StandInAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads native ads for a slot. The first ad of a load is the one the player put in {@link #nextAd},
 * else a blank one.
 */
public class GMUnifiedNativeAd extends StandInAd {
    /**
     * The ad the next load gives; null gives a blank ad.
     */
    public static GMNativeAd nextAd;
    private GMNativeAdLoadCallback loadCallback;
    private final List<GMNativeAd> ads = new ArrayList<>();

    public GMUnifiedNativeAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public void loadAd(GMAdSlotNative adSlot, GMNativeAdLoadCallback callback) {
        loadCallback = callback;
        ads.clear();
        ads.add(nextAd != null ? nextAd : new GMNativeAd());
        nextAd = null;
        while (ads.size() < adSlot.adCount) {
            ads.add(new GMNativeAd());
        }
        startLoad();
    }

    @Override
    protected void onLoaded() {
        loadCallback.onAdLoaded(new ArrayList<>(ads));
    }

    @Override
    protected void onLoadFailed(AdError error) {
        loadCallback.onAdLoadedFail(error);
    }
}
