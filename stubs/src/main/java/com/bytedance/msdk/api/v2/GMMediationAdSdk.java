// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no server: the mediation config counts as loaded once the SDK is initialised with an app
 * id, and the config callbacks waiting for it are then called on the main looper.
 */
public class GMMediationAdSdk {
    /**
     * A fixed string here, where the SDK gives its own version.
     */
    public static final String SDK_VERSION = "stand-in";
    private static GMAdConfig adConfig;
    private static boolean configLoaded = false;
    private static final List<GMSettingConfigCallback> configCallbacks = new ArrayList<>();

    /**
     * The context is not used here, while the SDK needs it to start up.
     */
    public static void initialize(Context context, GMAdConfig config) {
        adConfig = config;
        configLoaded = config.appId != null && !config.appId.isEmpty();
        dispatchConfigLoad();
    }

    /**
     * The config of the last initialize, for the player (a test or the example); null before.
     */
    public static GMAdConfig getAdConfig() {
        return adConfig;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    public static synchronized void registerConfigCallback(GMSettingConfigCallback callback) {
        if (!configCallbacks.contains(callback)) {
            configCallbacks.add(callback);
        }
        dispatchConfigLoad();
    }

    public static synchronized void unregisterConfigCallback(GMSettingConfigCallback callback) {
        configCallbacks.remove(callback);
    }

    private static synchronized void dispatchConfigLoad() {
        if (!configLoaded || configCallbacks.isEmpty()) {
            return;
        }
        final List<GMSettingConfigCallback> callbacks = new ArrayList<>(configCallbacks);
        configCallbacks.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (GMSettingConfigCallback callback : callbacks) {
                    callback.configLoad();
                }
            }
        });
    }
}
