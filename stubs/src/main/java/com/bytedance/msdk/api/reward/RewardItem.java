// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api.reward;

/**
 * The reward a verified ad grants (no details here).
 */
public class RewardItem {
}
