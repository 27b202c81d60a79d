// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api.v2.ad.interstitial;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.StandInAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;

/**
 * An interstitial. The player clicks or closes it.
 */
public class GMInterstitialAd extends StandInAd {
    private GMInterstitialAdListener listener;
    private GMInterstitialAdLoadCallback loadCallback;

    public GMInterstitialAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdInterstitialListener(GMInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * The slot is not read here, while the SDK builds its request from it.
     */
    public void loadAd(GMAdSlotInterstitial adSlot, GMInterstitialAdLoadCallback callback) {
        loadCallback = callback;
        startLoad();
    }

    @Override
    protected void onLoaded() {
        loadCallback.onInterstitialLoad();
    }

    @Override
    protected void onLoadFailed(AdError error) {
        loadCallback.onInterstitialLoadFail(error);
    }

    /**
     * The activity is not used here, while the SDK shows the ad from it.
     */
    public void showAd(Activity activity) {
        startShow();
    }

    @Override
    protected void onShown() {
        listener.onInterstitialShow();
    }

    @Override
    protected void onShowFailed(AdError error) {
        listener.onInterstitialShowFail(error);
    }

    public void click() {
        listener.onInterstitialAdClick();
    }

    public void close() {
        listener.onInterstitialClosed();
    }
}
