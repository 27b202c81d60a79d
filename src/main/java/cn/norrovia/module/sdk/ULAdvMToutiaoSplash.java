/*
 * Shows the ad mediation SDK's own splash ad (GMSplashAd) inside a full-screen FrameLayout added
 * to the splash activity. showAdv checks the activity and initialization, stores config as the
 * show params, and creates the container and ad. It then registers the show listener and loads
 * with a 3000 ms timeout and preloading off. A successful load shows the ad into that container. A
 * load timeout, a load failure and a show failure each release the container and ad on the main
 * thread and report. Dismiss and skip report a close and finish the splash if it is still open.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.norrovia.base.Logger;
import cn.norrovia.base.adv.AdvEventReporter;
import cn.norrovia.base.adv.AdvEvents;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.launch.ULSplashActivity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ULAdvMToutiaoSplash extends ULAdvObjectBase {
    private static final String TAG = "ULAdvMToutiaoSplash";
    /**
     * Passed to the ad slot's setTimeOut. When it expires, the load callback goes to
     * onAdLoadTimeout.
     */
    private static final int TIMEOUT_MS = 3000;

    private GMSplashAd splashAd;
    /**
     * Replaced on each showAdv. releaseViews nulls it only after detaching it from a parent.
     */
    private FrameLayout container;
    /**
     * Limits click reporting to one per show; showAdv resets it.
     */
    private boolean clicked = false;

    public ULAdvMToutiaoSplash(String adSlotId) {
        super(adSlotId, AdvEvents.AdvType.splash.name(),
                String.format("%s%s%s", ULAdvMToutiaoSplash.class.getSimpleName(), "_", adSlotId));
        setSdkName(ULAdvMToutiao.ADV_TYPE);
    }

    @Override
    public void setEnabled(boolean enable) {
        initialized = enable;
        if (enable) initAdv();
    }

    @Override
    protected void initAdv() {
        advState = 1;
    }

    @Override
    protected void doLoadAdv() {
    }

    @Override
    protected void resetAdv() {
    }

    @Override
    protected void reinitAdv() {

    }

    @Override
    public void showAdv(final JsonObject config) {
        Activity activity = ULSplashActivity.currentActivity;
        if (activity == null) {
            Logger.error(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }
        if (!initialized) {
            Logger.error(TAG, "sdk未初始化，或初始化失败");
            AdvEvents.reportShowFail(getAdvKey(), "sdk未初始化，或初始化失败", config);
            return;
        }
        // Stored before any listener exists, because every callback reports with getShowParams().
        setShowParams(config);
        AdvEvents.reportLoadStart(getAdvKey());

        container = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(container, layoutParams);
        // Reset per show, so each show can report at most one click even if onAdClicked fires
        // repeatedly.
        clicked = false;
        splashAd = new GMSplashAd(activity, getAdUnitId());
        splashAd.setAdSplashListener(new GMSplashAdListener() {
            @Override
            public void onAdClicked() {
                Logger.info(TAG, "onAdClicked");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "showAdv", "onAdClicked", getAdUnitId()));
                if (!clicked) {
                    clicked = true;
                    AdvEvents.reportClick(getAdvKey(), "点击广告", null, getShowParams());
                }
            }

            @Override
            public void onAdDismiss() {
                Logger.info(TAG, "onAdDismiss");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "showAdv", "onAdDismiss", getAdUnitId()));
                setShowing(false);
                AdvEvents.reportClose(getAdvKey(), getShowParams());

                // Dismiss and skip both end here. The isSplashFinished check keeps a second ending
                // callback from finishing the splash again.
                if (!ULSplashActivity.isSplashFinished()) {
                    ULSplashActivity.finishSplash(true);
                }

            }

            @Override
            public void onAdShow() {
                Logger.info(TAG, "onAdShow");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "showAdv", "onAdShow", getAdUnitId()));
                setShowing(true);
                AdvEvents.reportShowSuccess(getAdvKey(), "展示广告成功", getShowParams());
                AdvEvents.reportShowData(getAdvKey(), "展示广告成功", null, getShowParams());
                ULSplashActivity.setAdShowing(true);
            }

            @Override
            public void onAdShowFail(@NonNull AdError adError) {
                String errMsg = ULAdvMToutiao.describeError(adError);
                Logger.info(TAG, "onAdShowFail:" + errMsg);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "showAdv", "onAdShowFail", getAdUnitId(), errMsg));
                setShowing(false);
                // Cleanup is posted to the main looper. The show failure is then passed to
                // onShowFailed with this show's params.
                releaseViews();
                onShowFailed(getShowParams(), errMsg);
            }

            @Override
            public void onAdSkip() {
                Logger.info(TAG, "onAdSkip");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "showAdv", "onAdSkip", getAdUnitId()));
                setShowing(false);
                AdvEvents.reportClose(getAdvKey(), getShowParams());

                if (!ULSplashActivity.isSplashFinished()) {
                    ULSplashActivity.finishSplash(true);
                }

            }
        });

        // build the ad slot of ads. do not enable pre-load here.
        GMAdSlotSplash adSlot = new GMAdSlotSplash.Builder()
                .setImageAdSize(ULMToutiaoUIUtils.getScreenWidth(activity), ULMToutiaoUIUtils.getScreenHeight(activity))
                .setSplashPreLoad(false)
                .setMuted(false)
                .setVolume(1f)
                .setTimeOut(TIMEOUT_MS)
                .build();
        splashAd.loadAd(adSlot, new GMSplashAdLoadCallback() {
            @Override
            public void onAdLoadTimeout() {
                Logger.info(TAG, "onAdLoadTimeout:");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "showAdv", "onAdLoadTimeout:", getAdUnitId()));
                // A timeout reports only a show failure. A load failure below reports a load
                // failure and also goes through onShowFailed.
                releaseViews();
                AdvEvents.reportShowFail(getAdvKey(), "onAdLoadTimeout", getShowParams());
            }

            @Override
            public void onSplashAdLoadFail(@NonNull AdError adError) {
                String errMsg = ULAdvMToutiao.describeError(adError);

                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "showAdv", "onSplashAdLoadFail", getAdUnitId(), errMsg));
                Logger.error(TAG, "onSplashAdLoadFail:" + errMsg);
                releaseViews();
                AdvEvents.reportLoadFail(getAdvKey(), errMsg);
                onShowFailed(getShowParams(), errMsg);
            }

            @Override
            public void onSplashAdLoadSuccess() {
                Logger.info(TAG, "onSplashAdLoadSuccess:");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "showAdv", "onSplashAdLoadSuccess:", getAdUnitId()));
                // Shows into the container created by this showAdv. The null check skips the show
                // if destroyAdv has already cleared the ad.
                if (splashAd != null) splashAd.showAd(container);
                AdvEvents.onLoadSuccess(getAdvKey());
            }
        });
    }

    /**
     * Posted to the main looper so view removal runs on the UI thread, whichever thread the SDK
     * callback used. The container is emptied first and then detached. The ad is destroyed
     * afterwards, but the splashAd reference is kept.
     */
    private void releaseViews() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (container != null) {
                    container.removeAllViews();
                    container.removeAllViewsInLayout();
                    ViewGroup parent = (ViewGroup) container.getParent();
                    if (parent != null) {
                        parent.removeView(container);
                        container = null;
                    }
                }
                if (splashAd != null) splashAd.destroy();
            }
        });

    }

    @Override
    public void hideAdv() {

    }

    @Override
    public void destroyAdv() {
        // Nulling the reference makes a second call a no-op and stops onSplashAdLoadSuccess from
        // showing a destroyed ad.
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
    }

    @Override
    public String getAdvParam(String key) {
        // This splash exposes no parameters, so every key gives null.
        return null;
    }

    @Override
    public JsonObject getAdvInfo(JsonObject config) {
        return null;
    }

    @Override
    public void closeAdv(JsonValue extraValue) {

    }

    @Override
    public String getAdvValue(String key) {
        return null;
    }

    @Override
    public String getModuleName() {
        return ULAdvMToutiao.class.getSimpleName();
    }

    /**
     * Builds a request info object by reflection from a class name, calling its public (String,
     * String) constructor with advAppKey and slotId. It returns null if any argument is null, the
     * class is missing, that constructor is absent, or construction throws a caught exception. A
     * class that is not a GMNetworkRequestInfo makes the cast throw ClassCastException, which is
     * not caught here.
     */
    private GMNetworkRequestInfo createRequestInfo(String advAppKey, String slotId, String className) {
        if (advAppKey == null || slotId == null || className == null) return null;
        Class<?> requestInfoClass;
        try {
            requestInfoClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        Constructor<?> constructor;
        try {
            constructor = requestInfoClass.getConstructor(String.class, String.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        }

        GMNetworkRequestInfo requestInfo = null;

        try {
            requestInfo = (GMNetworkRequestInfo) constructor.newInstance(advAppKey, slotId);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return requestInfo;
    }
}
