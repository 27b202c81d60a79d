/*
 * Shows a bottom-centred image banner through the bytedance mediation SDK, kept loaded in the
 * background and revealed on request. initAdv builds the views and three SDK callbacks, then calls
 * requestLoad. doLoadAdv either loads at once or waits for the SDK config through configCallback.
 * loadCallback places the banner view, hidden, in adLayout and sets advState to 1. showAdv only
 * makes that frame visible if the state allows it. closeAdv hides the frame, while the SDK's own
 * onAdClosed destroys the ad and loads a new one; bannerAd, adLayout and the static
 * bannerContainer are shared across these paths.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvEvents;
import cn.norrovia.base.adv.AdvEventReporter;
import cn.norrovia.base.Logger;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULAdvMToutiaoBanner300_150 extends ULAdvObjectBase {
    /**
     * Used as the Logger tag and as the source of every event sent to AdvEventReporter.
     */
    private static final String logTag = ULAdvMToutiaoBanner300_150.class.getSimpleName();
    private GMBannerAd bannerAd;
    private GMSettingConfigCallback configCallback; //配置加载回调
    private GMBannerAdListener adListener; //广告加载监听
    private GMBannerAdLoadCallback loadCallback; //广告加载回调
    /**
     * Reset in each showAdv and set by the first onAdClicked, so at most one click report goes out
     * per show.
     */
    private boolean clicked = false;
    /**
     * Static, so all instances of this class share one full-screen container per Activity. The
     * first initAdv in an Activity creates it, and each instance adds its own adLayout to it.
     */
    private static RelativeLayout bannerContainer;
    /**
     * Per-instance frame pinned to the bottom centre of bannerContainer; it holds the banner view,
     * and show and close work by toggling its visibility.
     */
    private FrameLayout adLayout;

    /**
     * The third super argument is the class name, an underscore and advId; for advId "7" it is
     * "ULAdvMToutiaoBanner300_150_7".
     */
    public ULAdvMToutiaoBanner300_150(String advId) {
        super(advId, AdvEvents.AdvType.banner.name(), String.format("%s%s%s", ULAdvMToutiaoBanner300_150.class.getSimpleName(), "_", advId));
        setSdkName(ULAdvMToutiao.ADV_TYPE);
    }

    /**
     * Needs bannerContainer to be set already, so initAdv creates the container first;
     * WRAP_CONTENT lets the frame take the banner view's size.
     */
    private void addAdLayout(Context context) {
        adLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Visible while still empty; onAdLoaded hides it again after inserting the view, so
        // nothing appears before showAdv.
        adLayout.setVisibility(View.VISIBLE);
        bannerContainer.addView(adLayout, param);
    }

    private void hideAdLayout() {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * runOnUiThread runs the Runnable at once when called on the UI thread and otherwise posts it,
     * so the load and close callbacks can call this from any thread.
     */
    private void destroyAdOnUiThread() {
        NorroViaManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adLayout != null) {
                    adLayout.removeAllViews();
                    adLayout.removeAllViewsInLayout();
                }
                if (bannerAd != null) {
                    bannerAd.destroy();//销毁广告（释放资源），请在不需要广告或Activity destroy的时候销毁。
                    // Nulled so a second cleanup skips destroy, and so the null check in
                    // destroyAdv skips it.
                    bannerAd = null;
                }
            }
        });
    }

    /**
     * bringToFront lifts the shared container above content views added after it. Both reports use
     * the params that showAdv stored just before.
     */
    private void showAdSuccess() {
        bannerContainer.bringToFront();
        adLayout.setVisibility(View.VISIBLE);
        setShowing(true);
        AdvEvents.reportShowSuccess(getAdvKey(), "展示广告成功", getShowParams());
        AdvEvents.reportShowData(getAdvKey(), "展示广告成功", null, getShowParams());
    }

    @Override
    protected void initAdv() {
        final Activity activity = NorroViaManager.getActivity();
        if (activity == null) return;
        // These returns come before initialized is set, so a later setEnabled(true) or reinitAdv
        // can try again once an Activity exists and the ad is enabled.
        if (!enabled) return;
        if (initialized) return;
        initialized = true;
        // The container is compared to the current Activity by identity; for a new Activity a
        // fresh full-screen container is added on top of its content, and the old one is left
        // where it was.
        if (bannerContainer == null || bannerContainer.getContext() != activity) {
            bannerContainer = new RelativeLayout(activity);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            activity.addContentView(bannerContainer, relativeParams);
        }
        // Runs once per instance, because the initialized guard above stops any repeat.
        addAdLayout(activity);
        //创建配置加载回调
        configCallback = new GMSettingConfigCallback() {
            @Override
            public void configLoad() {
                Logger.info(logTag, "configLoad");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(logTag, "initAdv", "configLoad", getAdUnitId()));
                requestLoad();
            }
        };
        loadCallback = new GMBannerAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(AdError adError) {
                String errMsg = ULAdvMToutiao.describeError(adError);
                // Stored so a later showAdv in state 3 can pass this text to onShowFailed.
                errorMessage = errMsg;
                Logger.error(logTag, "onAdFailedToLoad:" + errMsg);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(logTag, "showAdv", "onAdFailedToLoad:" + errMsg, getAdUnitId()));
                // State 3 makes showAdv refuse. The failed ad and any view are then released.
                setAdvState(3);
                destroyAdOnUiThread();
                sendEvent("eventShowToutiaoAdvCallBack", errMsg);
                AdvEvents.reportLoadFail(getAdvKey(), errMsg);
                onLoadFailed();
            }

            @Override
            public void onAdLoaded() {
                Logger.info(logTag, "onAdLoaded");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(logTag, "showAdv", "onAdLoaded", getAdUnitId()));
                AdvEvents.onLoadSuccess(getAdvKey());
                // bannerAd here is the instance doLoadAdv created for this load. The view goes in
                // hidden, so the ad is ready but unseen until showAdv.
                final View adView = bannerAd.getBannerView();//获取广告view
                if (adView != null) {
                    setAdvState(1);
                    adLayout.addView(adView);
                    adLayout.setVisibility(View.GONE);
                } else {
                    destroyAdOnUiThread();
                    setAdvState(3);
                    onLoadFailed();
                }
            }
        };
        //创建广告加载监听，可以监听广告加载和展示回调
        adListener = new GMBannerAdListener() {
            @Override
            public void onAdOpened() {
                Logger.info(logTag, "onAdOpened");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(logTag, "showAdv", "onAdOpened", getAdUnitId()));
            }

            @Override
            public void onAdClosed() {
                Logger.info(logTag, "onAdClosed");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(logTag, "showAdv", "onAdClosed", getAdUnitId()));
                setShowing(false);
                AdvEvents.reportClose(getAdvKey(), getShowParams());
                destroyAdOnUiThread();
                requestLoad();
            }

            @Override
            public void onAdLeftApplication() {
                Logger.info(logTag, "onAdLeftApplication");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(logTag, "showAdv", "onAdLeftApplication", getAdUnitId()));
            }

            @Override
            public void onAdClicked() {
                Logger.info(logTag, "onAdClicked");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(logTag, "showAdv", "onAdClicked", getAdUnitId()));
                // Later clicks in the same show are still logged and sent to AdvEventReporter, but
                // reportClick fires only once.
                if (!clicked) {
                    clicked = true;
                    AdvEvents.reportClick(getAdvKey(), "点击广告", null, getShowParams());
                }
            }

            /**
             * 展示回调
             */
            @Override
            public void onAdShow() {
                Logger.info(logTag, "onAdShow");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(logTag, "showAdv", "onAdShow", getAdUnitId()));
            }

            /**
             * 展示失败回调
             */
            @Override
            public void onAdShowFail(AdError adError) {
                String errMsg = ULAdvMToutiao.describeError(adError);
                Logger.info(logTag, "onAdShowFail:" + errMsg);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(logTag, "showAdv", "onAdShowFail", getAdUnitId(), errMsg));
            }
        };
        // Called last because doLoadAdv passes adListener and loadCallback to the SDK, and those
        // must already be assigned.
        requestLoad();
    }

    @Override
    protected void doLoadAdv() {
        // When the SDK config is ready, the ad is built on the current Activity and loaded;
        // otherwise the method waits for configLoad.
        if (GMMediationAdSdk.configLoadSuccess()) {
            //配置已存在， 直接加载广告
            Logger.error(logTag, "load ad 当前config配置存在，直接加载广告");
            bannerAd = new GMBannerAd(NorroViaManager.getActivity(), getAdUnitId());
            bannerAd.setAdBannerListener(adListener);
            // The size code 6 and the 300 by 150 image size go to the SDK as is; the SDK is
            // allowed to show a close button.
            GMAdSlotBanner adSlot = new GMAdSlotBanner.Builder()
                    .setBannerSize(6)
                    .setImageAdSize(300, 150)
                    .setAllowShowCloseBtn(true)
                    .build();
            bannerAd.loadAd(adSlot, loadCallback);
        } else {
            //配置不存在，需要等待
            Logger.error(logTag, "load ad 当前config配置不存在，正在请求config配置....");
            // Marks the ad failed, so showAdv refuses until a later load succeeds. The registered
            // configLoad loads again when the config arrives.
            setAdvState(3);
            //注册配置加载回调
            GMMediationAdSdk.registerConfigCallback(configCallback);
            // Tells the caller the load is deferred, using the same event name as the other
            // failures.
            sendEvent("eventShowToutiaoAdvCallBack", "config not exists");
        }
    }

    /**
     * 广告重置
     */
    @Override
    protected void resetAdv() {

    }

    /**
     * Repeats initAdv, so it has no effect once initialized is true.
     */
    @Override
    protected void reinitAdv() {
        initAdv();
    }

    @Override
    public String getAdvParam(String key) {
        return null;
    }

    /**
     * The checks run in order: not initialised, then state 2, then state 3. Any other advState
     * passes; for example state 1 after onAdLoaded makes the hidden frame visible.
     */
    @Override
    public void showAdv(JsonObject params) {
        // 没进行初始化
        if (!initialized) {
            Logger.error(logTag, "sdk初始化失败或未初始化");
            sendEvent("eventShowToutiaoAdvCallBack", "sdk初始化失败或未初始化");
            onShowFailed(params, "adv not init");
            return;
        }
        // 广告状态是正在加载中
        if (advState == 2) {
            Logger.error(logTag, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", "adv is loading");
            onShowFailed(params, "adv is loading");
            return;
        }
        // 广告加载失败
        if (advState == 3) {
            Logger.error(logTag, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", errorMessage);
            onShowFailed(params, errorMessage);
            return;
        }
        setShowParams(params);
        // Cleared so that the first click of this show is reported.
        clicked = false;
        setShowing(true);
        AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(logTag, "showAdv", getAdUnitId()));
        showAdSuccess();
    }

    /**
     * Does nothing; hiding goes through closeAdv.
     */
    @Override
    public void hideAdv() {

    }

    /**
     * Passing false only stores the flag and does not hide a banner already showing; passing true
     * retries initAdv.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
        if (isEnabled) {
            initAdv();
        }
    }

    @Override
    public void destroyAdv() {
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
        if (bannerAd != null) {
            bannerAd.destroy();//销毁广告（释放资源），请在不需要广告或Activity destroy的时候销毁。
        }
    }

    @Override
    public JsonObject getAdvInfo(JsonObject params) {
        return null;
    }

    @Override
    public void closeAdv(JsonValue params) {
        AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(logTag, "closeAdv", getAdUnitId()));
        hideAdLayout();
        setShowing(false);
        AdvEvents.reportClose(getAdvKey(), getShowParams());
        // The value 1 and the message go to reportCloseEvent as is, together with the caller's
        // params.
        AdvEvents.reportCloseEvent(params, 1, "关闭广告");
    }

    /**
     * Returns the shared ULAdvMToutiao class name, so every banner size reports under one module.
     */
    @Override
    public String getModuleName() {
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public String getAdvValue(String s) {
        return null;
    }
}
