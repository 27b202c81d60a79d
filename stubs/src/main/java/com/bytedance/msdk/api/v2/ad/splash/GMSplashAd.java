// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.StandInAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

/**
 * A splash ad, shown as a plain view in the given container. A load that takes as long as the
 * slot's time-out times out instead. The player clicks it, skips it, or lets its time run out
 * (close).
 */
public class GMSplashAd extends StandInAd {
    private GMSplashAdListener listener;
    private GMSplashAdLoadCallback loadCallback;
    private ViewGroup container;

    public GMSplashAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotSplash adSlot, GMSplashAdLoadCallback callback) {
        loadCallback = callback;
        if (adSlot.timeOut > 0 && loadDelayMs >= adSlot.timeOut) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        loadCallback.onAdLoadTimeout();
                    }
                }
            }, adSlot.timeOut);
            return;
        }
        startLoad();
    }

    @Override
    protected void onLoaded() {
        loadCallback.onSplashAdLoadSuccess();
    }

    @Override
    protected void onLoadFailed(AdError error) {
        loadCallback.onSplashAdLoadFail(error);
    }

    public void showAd(ViewGroup container) {
        this.container = container;
        startShow();
    }

    @Override
    protected void onShown() {
        // A blank view fills the container here, where the SDK puts the ad's own creative.
        container.addView(new View(container.getContext()), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
    }

    @Override
    protected void onShowFailed(AdError error) {
        listener.onAdShowFail(error);
    }

    public void click() {
        listener.onAdClicked();
    }

    public void skip() {
        listener.onAdSkip();
    }

    public void close() {
        listener.onAdDismiss();
    }
}
