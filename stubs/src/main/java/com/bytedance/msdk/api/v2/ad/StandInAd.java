// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api.v2.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * What the GM*Ad stand-ins share. A load answers on the main looper after {@link #loadDelayMs}, and
 * fails if the player set {@link #failNextLoad}; a show answers on the main looper. The player (a
 * test or the example) gets the last ad created of a class with {@link #last(Class)} and acts on it
 * (click, close, skip, ...).
 */
public abstract class StandInAd {
    /**
     * The next load of any ad fails with this message; null lets loads succeed.
     */
    public static String failNextLoad;
    /**
     * How long a load takes, in ms.
     */
    public static long loadDelayMs = 0;
    private static final Map<Object, StandInAd> lastAds = new HashMap<>();

    protected final Context context;
    protected final String adUnitId;
    protected boolean loaded = false;
    protected boolean shown = false;
    protected boolean destroyed = false;

    protected StandInAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        synchronized (lastAds) {
            lastAds.put(getClass(), this);
            lastAds.put(getClass().getName() + "/" + adUnitId, this);
        }
    }

    public static <T extends StandInAd> T last(Class<T> type) {
        synchronized (lastAds) {
            return type.cast(lastAds.get(type));
        }
    }

    /**
     * The last ad created of a class for one slot id, for when several ad objects use the class.
     */
    public static <T extends StandInAd> T last(Class<T> type, String adUnitId) {
        synchronized (lastAds) {
            return type.cast(lastAds.get(type.getName() + "/" + adUnitId));
        }
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(AdError error);

    protected void onShown() {
    }

    protected void onShowFailed(AdError error) {
    }

    protected void startLoad() {
        final String failure = failNextLoad;
        failNextLoad = null;
        loaded = false;
        shown = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (failure != null) {
                    onLoadFailed(new AdError(failure));
                } else {
                    loaded = true;
                    onLoaded();
                }
            }
        }, loadDelayMs);
    }

    /**
     * An ad that is loaded and not shown yet is shown (onShown); any other fails (onShowFailed).
     */
    protected void startShow() {
        post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    shown = true;
                    onShown();
                } else {
                    onShowFailed(new AdError("ad not ready"));
                }
            }
        }, 0);
    }

    public boolean isReady() {
        return loaded && !shown && !destroyed;
    }

    public void destroy() {
        destroyed = true;
    }

    protected static void post(Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }
}
