// Stand-in for the ad network SDK under the mediation ad SDK.
package com.bytedance.sdk.openadsdk;

/**
 * Only its version is asked for.
 */
public class TTAdSdk {
    private static final TTAdManager adManager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
