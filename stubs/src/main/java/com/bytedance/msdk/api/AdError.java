// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api;

/**
 * Why a load or show failed.
 */
public class AdError {
    public final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError:" + message;
    }
}
