// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.StandInAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

/**
 * A full-screen interstitial (a video). The player clicks, skips, watches it to the end, is
 * rewarded, meets a video error, or closes it.
 */
public class GMInterstitialFullAd extends StandInAd {
    private GMInterstitialFullAdListener listener;
    private GMInterstitialFullAdLoadCallback loadCallback;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    /**
     * The slot is not read here, while the SDK builds its request from it.
     */
    public void loadAd(GMAdSlotInterstitialFull adSlot, GMInterstitialFullAdLoadCallback callback) {
        loadCallback = callback;
        startLoad();
    }

    @Override
    protected void onLoaded() {
        loadCallback.onInterstitialFullAdLoad();
        loadCallback.onInterstitialFullCached();
    }

    @Override
    protected void onLoadFailed(AdError error) {
        loadCallback.onInterstitialFullLoadFail(error);
    }

    /**
     * The activity is not used here, while the SDK shows the ad from it.
     */
    public void showAd(Activity activity) {
        startShow();
    }

    @Override
    protected void onShown() {
        listener.onInterstitialFullShow();
    }

    @Override
    protected void onShowFailed(AdError error) {
        listener.onInterstitialFullShowFail(error);
    }

    public void click() {
        listener.onInterstitialFullClick();
    }

    public void skip() {
        listener.onSkippedVideo();
    }

    public void completeVideo() {
        listener.onVideoComplete();
    }

    public void verifyReward() {
        listener.onRewardVerify(new RewardItem());
    }

    public void videoError() {
        listener.onVideoError();
    }

    public void close() {
        listener.onInterstitialFullClosed();
    }
}
