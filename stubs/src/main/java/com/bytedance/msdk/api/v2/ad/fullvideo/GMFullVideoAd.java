// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api.v2.ad.fullvideo;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.StandInAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

/**
 * A full-screen video. The player clicks, skips, watches it to the end, is rewarded, meets a video
 * error, or closes it.
 */
public class GMFullVideoAd extends StandInAd {
    private GMFullVideoAdListener listener;
    private GMFullVideoAdLoadCallback loadCallback;

    public GMFullVideoAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setFullVideoAdListener(GMFullVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The slot is not read here, while the SDK builds its request from it.
     */
    public void loadAd(GMAdSlotFullVideo adSlot, GMFullVideoAdLoadCallback callback) {
        loadCallback = callback;
        startLoad();
    }

    @Override
    protected void onLoaded() {
        loadCallback.onFullVideoAdLoad();
        loadCallback.onFullVideoCached();
    }

    @Override
    protected void onLoadFailed(AdError error) {
        loadCallback.onFullVideoLoadFail(error);
    }

    /**
     * The activity is not used here, while the SDK shows the video from it.
     */
    public void showFullAd(Activity activity) {
        startShow();
    }

    @Override
    protected void onShown() {
        listener.onFullVideoAdShow();
    }

    @Override
    protected void onShowFailed(AdError error) {
        listener.onFullVideoAdShowFail(error);
    }

    public void click() {
        listener.onFullVideoAdClick();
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
        listener.onFullVideoAdClosed();
    }
}
