// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api.v2;

/**
 * A network's request info (a type only).
 */
public class GMNetworkRequestInfo {
}
