// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api.v2;

/**
 * The privacy switches the app answers.
 */
public abstract class GMPrivacyConfig {

    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseWifiState();

    public abstract boolean appList();

    public abstract boolean isCanUseAndroidId();

    public abstract boolean isCanUseMacAddress();

    public abstract boolean isCanUseOaid();

    public abstract boolean isCanUseWriteExternal();

    public abstract boolean isLimitPersonalAds();

    public abstract boolean isProgrammaticRecommend();
}
