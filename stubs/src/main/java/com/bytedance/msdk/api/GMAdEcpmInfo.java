// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api;

/**
 * The price of a shown ad. The stand-in has no bidding, so it never gives one.
 */
public interface GMAdEcpmInfo {
    String getAdNetworkPlatformName();

    String getPreEcpm();
}
