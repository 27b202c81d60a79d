// Stand-in for the ad network SDK under the mediation ad SDK.
package com.bytedance.sdk.openadsdk;

/**
 * Its ad manager, asked for the version.
 */
public class TTAdManager {
    public static final String SDK_VERSION = "stand-in";

    public String getSDKVersion() {
        // This gives a fixed string, unlike the real ad SDK, which reports the version of the SDK
        // actually installed.
        return SDK_VERSION;
    }
}
