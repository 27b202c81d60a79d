/*
 * Wraps the mediation SDK's interstitial ad as one ad slot of the base ad framework. initAdv
 * builds a config callback, a load callback and a show listener once, then calls requestLoad.
 * doLoadAdv either loads at once through loadAd or waits for the SDK config, whose callback calls
 * requestLoad again. The load callbacks set advState to 1 or 3, and showAdv checks initialized,
 * advState and the SDK's own readiness before showing. Closing an ad calls requestLoad again,
 * while destroyAdv unregisters the config callback and releases the current ad object.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvEvents;
import cn.norrovia.base.adv.AdvEventReporter;
import cn.norrovia.base.Logger;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdListener;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 穿山甲插页广告
 */
public class ULAdvMToutiaoInter extends ULAdvObjectBase {
    /**
     * Used both as the log tag and as the event source in every AdvEventReporter event, so reports
     * from this slot can be filtered by it.
     */
    private static final String TAG = "ULAdvMToutiaoInter";
    /**
     * Replaced by each loadAd call, which destroys the previous object first; it is null until the
     * first load and again after destroyAdv.
     */
    private GMInterstitialAd interstitialAd;
    /**
     * Null until initAdv passes its guards; loadAd attaches whatever this holds, so loadAd is only
     * meaningful after initAdv has run.
     */
    private GMInterstitialAdLoadCallback loadCallback;
    private GMInterstitialAdListener interstitialListener;
    private GMSettingConfigCallback configCallback;
    /**
     * Reset to false by showAdv, so at most one click is reported per show even if the SDK reports
     * several clicks.
     */
    private boolean clicked = false;

    public ULAdvMToutiaoInter(String slotId) {
        // For slot id "123" the third argument becomes "ULAdvMToutiaoInter_123": the class's
        // simple name, an underscore and the slot id.
        super(slotId, AdvEvents.AdvType.inter.name(), String.format("%s%s%s", ULAdvMToutiaoInter.class.getSimpleName(), "_", slotId));
        setSdkName(ULAdvMToutiao.ADV_TYPE);
        setAdvStyle(AdvEvents.AdvStyle.interstitial.name());
    }


    /**
     * Builds a fresh SDK ad object bound to the current activity for every load, so the listener
     * must be set before loadAd below starts the request.
     */
    private void loadAd() {
        if (interstitialAd != null) interstitialAd.destroy();
        interstitialAd = new GMInterstitialAd(NorroViaManager.getActivity(), getAdUnitId());
        interstitialAd.setAdInterstitialListener(interstitialListener);
        //创建广告请求参数
        GMAdSlotInterstitial adSlot = new GMAdSlotInterstitial.Builder()
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build()) //优量汇 广告扩展参数
                .setImageAdSize(600, 600)
                .build();
        //请求广告，调用插屏广告加载接口加载广告
        interstitialAd.loadAd(adSlot, loadCallback);
    }


    @Override
    protected void initAdv() {
        // Returning before initialized is set lets a later call retry once an activity exists.
        if (NorroViaManager.getActivity() == null) {
            return;
        }
        // A disabled slot is picked up again when setEnabled(true) calls initAdv.
        if (!enabled) {
            return;
        }
        // Only the first call that gets past the guards builds the callbacks; later calls from
        // reinitAdv or setEnabled return here.
        if (initialized) {
            return;
        }
        initialized = true;
        // Placed after initialized is set, so this event is reported once per instance, not on
        // every retry.
        AdvEventReporter.getInstance().report(
                AdvEventReporter.getInstance().createEvent(TAG, "initAdv",
                        getAdUnitId()));
        // All three callbacks must exist before requestLoad below, because doLoadAdv may register
        // configCallback and loadAd attaches the listener and load callback.
        configCallback = new GMSettingConfigCallback() {
            @Override
            public void configLoad() {
                Logger.info(TAG, "configLoad");
                AdvEventReporter.getInstance().report(
                        AdvEventReporter.getInstance().createEvent(TAG, "initAdv",
                                "configLoad",
                                getAdUnitId()));
                requestLoad();
            }
        };
        //创建插屏广告请求回调
        loadCallback = new GMInterstitialAdLoadCallback() {
            @Override
            public void onInterstitialLoad() {
                //插屏广告物料加载成功
                Logger.info(TAG, "onInterstitialLoad");
                AdvEventReporter.getInstance().report(
                        AdvEventReporter.getInstance().createEvent(TAG, "initAdv",
                                "onInterstitialLoad",
                                getAdUnitId()));
                // With state 1, showAdv passes both state checks and reaches isReady.
                setAdvState(1);
                AdvEvents.onLoadSuccess(getAdvKey());
            }

            @Override
            public void onInterstitialLoadFail(final AdError error) {
                //插屏广告物料加载失败
                String errMsg = ULAdvMToutiao.describeError(error);
                Logger.debug(TAG, "onInterstitialLoadFail:" + errMsg);
                AdvEventReporter.getInstance().report(
                        AdvEventReporter.getInstance().createEvent(TAG, "initAdv",
                                "onInterstitialLoadFail",
                                getAdUnitId(), errMsg));
                // Stored before the state change so the state 3 branch in showAdv reports this
                // same error.
                errorMessage = errMsg;
                setAdvState(3);
                // Load failure is marked and then reported with the same message stored in
                // errorMessage above.
                AdvEvents.markLoadFailed(getAdvKey());
                AdvEvents.reportLoadFail(getAdvKey(), errMsg);

                onLoadFailed();
            }
        };
        //创建插屏广告监听器
        interstitialListener = new GMInterstitialAdListener() {
            @Override
            public void onAdLeftApplication() {
                Logger.info(TAG, "onAdLeftApplication");
                AdvEventReporter.getInstance().report(
                        AdvEventReporter.getInstance().createEvent(TAG, "initAdv",
                                "onAdLeftApplication",
                                getAdUnitId()));
            }

            @Override
            public void onAdOpened() {
                Logger.info(TAG, "onAdOpened");
                AdvEventReporter.getInstance().report(
                        AdvEventReporter.getInstance().createEvent(TAG, "initAdv",
                                "onAdOpened",
                                getAdUnitId()));
            }

            @Override
            public void onInterstitialAdClick() {
                Logger.info(TAG, "onInterstitialAdClick");
                AdvEventReporter.getInstance().report(
                        AdvEventReporter.getInstance().createEvent(TAG, "initAdv",
                                "onInterstitialAdClick",
                                getAdUnitId()));

                //每次展示只上报一次点击
                if (!clicked) {
                    clicked = true;
                    // The show params come from the ones showAdv stored before calling showAd.
                    AdvEvents.reportClick(getAdvKey(), "点击广告", null, getShowParams());
                }
            }

            @Override
            public void onInterstitialClosed() {
                //插屏广告被用户关闭
                Logger.info(TAG, "onInterstitialClosed");
                AdvEventReporter.getInstance().report(
                        AdvEventReporter.getInstance().createEvent(TAG, "initAdv",
                                "onInterstitialClosed",
                                getAdUnitId()));
                // Showing is cleared before the end and close events, so handlers reacting to them
                // see the slot as idle.
                setShowing(false);
                AdvEvents.onShowEnded();
                AdvEvents.reportClose(getAdvKey(), getShowParams());
                // Each close starts a new load, and the used ad object is only destroyed when
                // loadAd replaces it.
                requestLoad();
            }

            @Override
            public void onInterstitialShow() {
                //插屏广告显示回调
                Logger.info(TAG, "onInterstitialShow");
                AdvEventReporter.getInstance().report(
                        AdvEventReporter.getInstance().createEvent(TAG, "initAdv",
                                "onInterstitialShow",
                                getAdUnitId()));
                // Show success and show data are both reported from this one SDK callback, with
                // the params stored by showAdv.
                AdvEvents.reportShowSuccess(getAdvKey(), "展示广告成功", getShowParams());
                AdvEvents.reportShowData(getAdvKey(), "展示广告成功", null, getShowParams());
                AdvEvents.onShowStarted();
            }

            @Override
            public void onInterstitialShowFail(final AdError error) {
                //插屏广告显示失败
                String errMsg = ULAdvMToutiao.describeError(error);
                Logger.info(TAG, "onInterstitialShowFail:" + errMsg);
                AdvEventReporter.getInstance().report(
                        AdvEventReporter.getInstance().createEvent(TAG, "showAdv",
                                "onInterstitialShowFail",
                                getAdUnitId(), errMsg));
                // Showing is cleared and state set to 3, so the next showAdv is rejected until a
                // load succeeds.
                setShowing(false);
                // The same event name is used by every failure path in showAdv, so a listener gets
                // one event whichever step failed.
                sendEvent("eventShowToutiaoAdvCallBack",
                        errMsg);
                setAdvState(3);
                onLoadFailed();
                // onShowFailed receives the params stored at show time, since this callback has no
                // other access to them.
                onShowFailed(getShowParams(), errMsg);
            }
        };
        requestLoad();
    }

    /**
     * 加载广告
     */
    @Override
    protected void doLoadAdv() {
        // When the SDK config is already present, the load starts right away without touching
        // advState here.
        if (GMMediationAdSdk.configLoadSuccess()) {
            //当前config配置存在，直接加载广告
            Logger.debug(TAG, "load ad 当前config配置存在，直接加载广告");
            loadAd();
        } else {
            //在config配置拉取成功的回调中加载广告
            Logger.debug(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            // Until the config arrives, showAdv rejects every call through its state 3 branch
            // with whatever errorMessage currently holds.
            setAdvState(3);
            // configLoad calls requestLoad, which comes back here and takes the direct load branch
            // if configLoadSuccess is then true.
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    @Override
    protected void resetAdv() {

    }

    /**
     * 重新初始化广告
     */
    @Override
    protected void reinitAdv() {
        // Because initialized stays true after the first successful initAdv, this only does work
        // when an earlier call returned at the activity or enabled guard.
        initAdv();
    }

    @Override
    public String getAdvValue(String key) {
        return null;
    }

    /**
     * 展示广告
     */
    @Override
    public void showAdv(JsonObject params) {
        // Checks run in a fixed order: not initialized, state 2, state 3, then SDK readiness; each
        // failure sends the event and calls onShowFailed, then returns.
        if (!initialized) {
            Logger.debug(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            sendEvent("eventShowToutiaoAdvCallBack",
                    "广告对象还未创建，初始化还未完成,无法展示广告");
            onShowFailed(params, "adv not init");
            return;
        }
        if (advState == 2) {
            Logger.debug(TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack",
                    "adv is loading");
            onShowFailed(params, "adv is loading");
            return;
        }
        // Example: a load failing with message M sets errorMessage to M and advState to 3, so this
        // branch sends M and passes M to onShowFailed.
        if (advState == 3) {
            Logger.debug(TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack",
                    errorMessage);
            onShowFailed(params, errorMessage);
            return;

        }
        AdvEventReporter.getInstance().report(
                AdvEventReporter.getInstance().createEvent(TAG, "showAdv",
                        getAdUnitId()));
        // Showing, params and the click flag are set before showAd, because the listener callbacks
        // read them through getShowParams and clicked.
        setShowing(true);
        setShowParams(params);
        clicked = false;
        // The state checks can pass while the SDK still has no ad ready, so readiness is checked
        // again here.
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd(NorroViaManager.getActivity());
        } else {
            // Showing is undone because showAd was never called, and a new load is requested so a
            // later showAdv can succeed.
            Logger.debug(TAG, "广告未加载就绪,直接跳过当前广告展示");
            setShowing(false);
            sendEvent("eventShowToutiaoAdvCallBack", "广告未加载就绪");
            onShowFailed(params, "adv not ready");
            requestLoad();
        }
    }

    @Override
    public void hideAdv() {

    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling does not destroy or unload the current ad; it only makes later initAdv calls
        // return at the enabled guard.
        this.enabled = enabled;
        if (enabled) {
            initAdv();
        }
    }

    /**
     * 销毁广告
     */
    @Override
    public void destroyAdv() {
        // Unregistering first stops a config callback arriving later from starting a new load
        // through requestLoad.
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // After this, showAdv's null check fails and takes the not-ready branch, which calls
            // requestLoad; the callbacks and the initialized flag are kept.
            interstitialAd = null;
        }
    }

    @Override
    public JsonObject getAdvInfo(JsonObject params) {
        return null;
    }

    @Override
    public void closeAdv(JsonValue data) {

    }

    @Override
    public String getModuleName() {
        // Reports the module class's simple name rather than this class's.
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public String getAdvParam(String key) {
        return null;
    }

}
