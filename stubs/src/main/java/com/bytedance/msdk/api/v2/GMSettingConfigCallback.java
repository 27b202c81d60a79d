// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api.v2;

/**
 * Told once the mediation config has loaded.
 */
public interface GMSettingConfigCallback {
    void configLoad();
}
