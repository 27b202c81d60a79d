// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.StandInAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

/**
 * A rewarded video. The player clicks, skips, watches it to the end, is rewarded, meets a video
 * error, or closes it.
 */
public class GMRewardAd extends StandInAd {
    private GMRewardedAdListener listener;
    private GMRewardedAdLoadCallback loadCallback;

    public GMRewardAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    /**
     * The slot is not read here, while the SDK builds its request from it.
     */
    public void loadAd(GMAdSlotRewardVideo adSlot, GMRewardedAdLoadCallback callback) {
        loadCallback = callback;
        startLoad();
    }

    @Override
    protected void onLoaded() {
        loadCallback.onRewardVideoAdLoad();
        loadCallback.onRewardVideoCached();
    }

    @Override
    protected void onLoadFailed(AdError error) {
        loadCallback.onRewardVideoLoadFail(error);
    }

    /**
     * The activity is not used here, while the SDK shows the video from it.
     */
    public void showRewardAd(Activity activity) {
        startShow();
    }

    @Override
    protected void onShown() {
        listener.onRewardedAdShow();
    }

    @Override
    protected void onShowFailed(AdError error) {
        listener.onRewardedAdShowFail(error);
    }

    /**
     * No bidding here, so no price is known.
     */
    public GMAdEcpmInfo getShowEcpm() {
        return null;
    }

    public void click() {
        listener.onRewardClick();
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
        listener.onRewardedAdClosed();
    }
}
