// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.StandInAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

/**
 * A banner, whose loaded ad is a plain view. The player clicks it or closes it with its close
 * button.
 */
public class GMBannerAd extends StandInAd {
    private GMBannerAdListener listener;
    private GMBannerAdLoadCallback loadCallback;
    private View bannerView;

    public GMBannerAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdBannerListener(GMBannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * The slot is not read here, while the SDK builds its banner request from its settings.
     */
    public void loadAd(GMAdSlotBanner adSlot, GMBannerAdLoadCallback callback) {
        loadCallback = callback;
        startLoad();
    }

    @Override
    protected void onLoaded() {
        bannerView = new View(context);
        loadCallback.onAdLoaded();
    }

    @Override
    protected void onLoadFailed(AdError error) {
        loadCallback.onAdFailedToLoad(error);
    }

    public View getBannerView() {
        return destroyed ? null : bannerView;
    }

    public void click() {
        listener.onAdClicked();
    }

    public void close() {
        listener.onAdClosed();
    }
}
