/*
 * Wraps a single native-ad request for one slot of the ad SDK. load first reports a load event,
 * then builds a new SDK loader for the slot ID and asks for one ad. The SDK callback then calls
 * the AdvCallback with either a NativeAdItem or a failure message. The ad and its loader stay in
 * fields until destroy, so destroy must be called once the ad is no longer needed.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.Logger;
import cn.norrovia.base.adv.AdvCallback;
import cn.norrovia.base.adv.AdvEventReporter;
import cn.norrovia.base.adv.NativeAdItem;
import cn.norrovia.base.adv.NativeAdView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.List;

/**
 * One native ad of a slot. load asks the SDK for one ad and hands it to the manager as a
 * NativeAdItem through the callback; destroy releases it.
 */
public class ToutiaoNativeAdView implements NativeAdView {
    private static final String TAG = "ToutiaoNativeAdView";
    private final Activity activity;
    private final String sdkName;
    private final String sdkSlotId;
    private final AdvCallback advCallback;
    private GMUnifiedNativeAd nativeAdLoader;
    private GMNativeAd nativeAd;

    public ToutiaoNativeAdView(Activity activity, String sdkName, String sdkSlotId, AdvCallback advCallback) {
        this.activity = activity;
        this.sdkName = sdkName;
        this.sdkSlotId = sdkSlotId;
        this.advCallback = advCallback;
    }

    @Override
    public void load() {
        AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "load", sdkName, sdkSlotId));
        // Kept in a field only so that destroy can release it.
        nativeAdLoader = new GMUnifiedNativeAd(activity, sdkSlotId);
        GMAdSlotNative adSlot = new GMAdSlotNative.Builder()
                .setAdCount(1)
                .build();
        nativeAdLoader.loadAd(adSlot, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<GMNativeAd> ads) {
                // A null or empty list is reported as a load failure with the text "no ad", so the
                // callback takes the same path as it does for an SDK error.
                if (ads == null || ads.isEmpty()) {
                    Logger.debug(TAG, "onAdLoaded: no ad");
                    advCallback.onLoadFailed("no ad");
                    return;
                }
                Logger.info(TAG, "onAdLoaded:" + sdkSlotId);
                nativeAd = ads.get(0);
                // The item carries this view as well as the ad, so whoever holds the item can
                // reach destroy later.
                advCallback.onLoadSuccess(new NativeAdItem(nativeAd, ToutiaoNativeAdView.this));
            }

            @Override
            public void onAdLoadedFail(AdError adError) {
                // The message passed on is whatever ULAdvMToutiao.describeError builds from the
                // SDK error.
                String errMsg = ULAdvMToutiao.describeError(adError);
                Logger.debug(TAG, "onAdLoadedFail:" + errMsg);
                advCallback.onLoadFailed(errMsg);
            }
        });
    }

    @Override
    public void destroy() {
        // The ad is released before its loader, and each field is set to null so that a second
        // destroy does nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
            nativeAdLoader = null;
        }
    }
}
