/*
 * Wraps one unit of the mediation SDK's full-screen interstitial ad, tying SDK callbacks to the
 * base class's state, events and reporting. initAdv builds the config, load and display callbacks
 * once and then starts a load. doLoadAdv either loads at once or waits for the SDK config, and
 * load results set advState (1 on success, 3 on failure). showAdv reads advState and the ad's
 * readiness to decide whether to show or report a failure. Closing a shown ad starts the next
 * load, and destroyAdv unregisters the config callback and destroys the current ad object.
 */
package cn.norrovia.module.sdk;

import androidx.annotation.NonNull;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvEvents;
import cn.norrovia.base.adv.AdvEventReporter;
import cn.norrovia.base.Logger;
import cn.norrovia.utils.ULUserId;
import cn.norrovia.utils.ScreenUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * @desc 全屏插屏广告
 */
public class ULAdvMToutiaoInterFull extends ULAdvObjectBase {


    /**
     * TAG is used both as the log tag and as the first field of every event passed to
     * AdvEventReporter, so this class's events can be picked out by it.
     */
    private static final String TAG = "ULAdvMToutiaoInterFull";

    // 穿山甲广告对象
    private GMInterstitialFullAd interstitialAd;
    /**
     * This field and the two callback fields below stay null until initAdv gets past its guards,
     * and then keep the same objects for the life of this instance.
     */
    private GMInterstitialFullAdListener interstitialListener;
    private GMInterstitialFullAdLoadCallback loadCallback;
    private GMSettingConfigCallback configCallback;

    // 是否已上报过点击广告
    private boolean clickReported = false;

    public ULAdvMToutiaoInterFull(String advId){
        // The third argument joins the class's simple name and advId with an underscore: an advId
        // of "123" gives "ULAdvMToutiaoInterFull_123".
        super(advId, AdvEvents.AdvType.inter.name(), String.format("%s%s%s", ULAdvMToutiaoInterFull.class.getSimpleName(), "_", advId));
        // Sets the SDK name from ULAdvMToutiao.ADV_TYPE and the style to interstitial; the ad type
        // passed above is inter.
        setSdkName(ULAdvMToutiao.ADV_TYPE);
        setAdvStyle(AdvEvents.AdvStyle.interstitial.name());
    }

    @Override
    protected void initAdv() {
        // Init needs the Activity from NorroViaManager.getActivity(), which is also the context for
        // creating and showing the ad. Without it, initialized stays false, so reinitAdv or
        // setEnabled(true) can try again.
        if (NorroViaManager.getActivity() == null) {
            return ;
        }
        // A disabled object returns here with initialized still false, so a later
        // setEnabled(true), which calls initAdv, can finish the setup.
        if (!enabled) {
            return ;
        }
        if (initialized) {
            return ;
        }
        // This is set before the callbacks are built, so later calls through setEnabled or
        // reinitAdv return early. The listeners and the first load are created only once per
        // object.
        initialized = true;

        // The event is reported only after all three guards pass, so it marks a real first
        // initialization rather than every call.
        AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", getAdUnitId()));

        // 配置回调
        configCallback = new GMSettingConfigCallback() {
            @Override
            public void configLoad() {
                Logger.info(TAG, "configLoad");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "configLoad", getAdUnitId()));
                // This only fires after registerConfigCallback in doLoadAdv, that is, when
                // the config was absent at load time.
                requestLoad();
            }
        };

        // Load results are delivered here asynchronously after interstitialAd.loadAd in
        // loadInterstitial.
        loadCallback = new GMInterstitialFullAdLoadCallback() {
            // 全屏广告素材物料加载成功回调
            @Override
            public void onInterstitialFullAdLoad() {
                Logger.info(TAG, "onInterstitialFullAdLoad");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onInterstitialFullAdLoad", getAdUnitId()));
                // State 1 is what lets showAdv move past its loading and failed branches to the
                // readiness check.
                setAdvState(1);
                AdvEvents.onLoadSuccess(getAdvKey());
            }

            // 全屏广告素材缓存成功回调
            @Override
            public void onInterstitialFullCached() {
                Logger.info(TAG, "onInterstitialFullCached");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onInterstitialFullCached", getAdUnitId()));
            }

            // 全屏广告素材物料加载失败回调，提供错误码及错误信息
            @Override
            public void onInterstitialFullLoadFail(@NonNull AdError adError) {
                String msg = ULAdvMToutiao.describeError(adError);
                Logger.debug(TAG, "onInterstitialFullLoadFail:" + msg);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onInterstitialFullLoadFail:" + msg, getAdUnitId(), msg));
                // showAdv hands errorMessage to the caller in its state-3 branch, so the caller
                // receives this SDK load error text.
                errorMessage = msg; // 加载失败
                setAdvState(3);
                AdvEvents.markLoadFailed(getAdvKey());
                AdvEvents.reportLoadFail(getAdvKey(), msg);
                onLoadFailed();
            }
        };

        // This single listener is attached to each new ad object that loadInterstitial creates, so
        // every callback below refers to the current ad.
        interstitialListener = new GMInterstitialFullAdListener() {
            // 全屏广告离开应用（广告的下载和跳转）回调
            @Override
            public void onAdLeftApplication() {
                Logger.info(TAG, "onAdLeftApplication");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onAdLeftApplication", getAdUnitId()));
            }

            // 全屏广告展示回调
            @Override
            public void onAdOpened() {
                Logger.info(TAG, "onAdOpened");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onAdOpened", getAdUnitId()));
            }

            // 全屏广告点击回调
            @Override
            public void onInterstitialFullClick() {
                Logger.info(TAG, "onInterstitialFullClick");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onInterstitialFullClick", getAdUnitId()));
                // showAdv resets clickReported before each show, so each showing reports at most
                // one click however many click callbacks arrive.
                if(!clickReported){
                    clickReported = true;
                    AdvEvents.reportClick(getAdvKey(), "点击广告", null, getShowParams());
                }
            }

            // 全屏广告关闭回调
            @Override
            public void onInterstitialFullClosed() {
                Logger.info(TAG, "onInterstitialFullClosed");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onInterstitialFullClosed", getAdUnitId()));
                // Showing is cleared and the end is signalled before the close report, and only
                // after that is the next load requested.
                setShowing(false);
                AdvEvents.onShowEnded();
                AdvEvents.reportClose(getAdvKey(), getShowParams()); // 对外上报广告结束
                requestLoad(); // 重新缓存广告数据
            }

            // 全屏广告视频开始播放回调
            @Override
            public void onInterstitialFullShow() {
                Logger.info(TAG, "onInterstitialFullShow");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onInterstitialFullShow", getAdUnitId()));
                // Show success and show data are reported when the video starts playing, not in
                // onAdOpened, which only logs.
                AdvEvents.reportShowSuccess(getAdvKey(), "展示广告成功", getShowParams());
                AdvEvents.reportShowData(getAdvKey(), "展示广告成功", null, getShowParams());
                AdvEvents.onShowStarted();
            }

            // 全屏广告视频开始播放失败回调
            @Override
            public void onInterstitialFullShowFail(@NonNull AdError adError) {
                String msg = ULAdvMToutiao.describeError(adError);
                Logger.info(TAG, "onInterstitialFullShowFail:" + msg);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "showAdv", "onInterstitialFullShowFail", getAdUnitId(), msg));
                setShowing(false);
                sendEvent("eventShowToutiaoAdvCallBack", msg); // 展示广告失败
                // Marks the object as failed so that later showAdv calls report errorMessage, now
                // msg, until a reload changes the state.
                errorMessage = msg;
                setAdvState(3);
                onLoadFailed();
                onShowFailed(getShowParams(), msg); // 展示广告失败
            }

            // 激励视频广告验证是否发放奖励回调
            @Override
            public void onRewardVerify(@NonNull RewardItem rewardItem) {
                // Only logged and reported internally; this interstitial grants nothing to the
                // caller on reward verification.
                Logger.info(TAG, "onRewardVerify");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onRewardVerify", getAdUnitId()));
            }

            // 全屏广告视频跳过播放回调
            @Override
            public void onSkippedVideo() {
                Logger.info(TAG, "onSkippedVideo");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onSkippedVideo", getAdUnitId()));
            }

            @Override
            public void onVideoComplete() {
                Logger.info(TAG, "onVideoComplete");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onVideoComplete", getAdUnitId()));
            }

            @Override
            public void onVideoError() {
                Logger.info(TAG, "onVideoError");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onVideoError", getAdUnitId()));
            }
        };

        // The first load comes last because doLoadAdv and loadInterstitial use configCallback,
        // interstitialListener and loadCallback built above.
        requestLoad();
    }

    @Override
    protected void doLoadAdv() {
        // 检查配置是否已加载
        if (GMMediationAdSdk.configLoadSuccess()) {
            Logger.debug(TAG, "load ad 当前config配置存在，直接加载广告");
            loadInterstitial();
        } else {
            Logger.debug(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            // 请求配置
            setAdvState(3);
            // The state was set to 3 just above, so a showAdv while the config is pending answers
            // with errorMessage. When the config arrives, configCallback calls requestLoad.
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    /**
     * 直接加载广告
     */
    private void loadInterstitial(){
        // 创建全屏广告管理者
        if (interstitialAd != null) interstitialAd.destroy();
        // A new ad object is made for each load, with the current Activity as context; the old one
        // is destroyed just before, so only one is held at a time.
        interstitialAd = new GMInterstitialFullAd(NorroViaManager.getActivity(), getAdUnitId());
        interstitialAd.setAdInterstitialFullListener(interstitialListener);

        // 横竖屏：竖屏1，横屏2
        int orientation = 1;
        // Orientation is read when the slot is built, so the value comes from the Activity at load
        // time, not at show time.
        if(ScreenUtils.isLandscape(NorroViaManager.getActivity())){
            orientation = 2;
        }

        // 请求广告，成功与失败会有相应的回调返回
        GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder()
            .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
            .setImageAdSize(600, 600)
            .setUserID(ULUserId.get(NorroViaManager.getActivity()))
            .setOrientation(orientation)
            .build();
        // loadAd returns before the result; success or failure arrives through loadCallback, which
        // updates advState.
        interstitialAd.loadAd(adSlot, loadCallback);
    }

    @Override
    public void setEnabled(boolean enable) {
        // Disabling only clears the flag. It does not destroy the loaded ad or reset initialized,
        // so enabling again after a finished init does not rebuild anything.
        enabled = enable;
        if (enable) {
            initAdv();
        }
    }

    @Override
    protected void resetAdv() {

    }

    @Override
    protected void reinitAdv() {
        // Because initAdv returns early once initialized is true, this only has an effect when an
        // earlier init stopped at the Activity or enabled guard.
        initAdv();
    }

    /**
     * Every path either calls showAd or reports failure through both sendEvent and
     * onShowFailed. Only the not-ready branch also starts a new load.
     */
    @Override
    public void showAdv(JsonObject args) {
        // Before init there are no listeners and no ad object, so the call fails at once with "adv
        // not init".
        if (!initialized) {
            Logger.debug(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            sendEvent("eventShowToutiaoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            onShowFailed(args, "adv not init");
            return ;
        }
        // State 2 is rejected as still loading, without starting another load.
        if (advState == 2) {
            Logger.debug(TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", "adv is loading");
            onShowFailed(args, "adv is loading");
            return ;
        }
        // Any state other than 2 and 3, including 1 after a successful load, reaches the readiness
        // check below.
        if (advState != 3) {
            AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "showAdv", getAdUnitId()));
            setShowing(true);
            // Stored before showAd because the listener callbacks read getShowParams when reporting
            // show, click and close.
            setShowParams(args);
            clickReported = false; // 重置点击事件上报标识

            // 广告已加载就绪才展示
            if (interstitialAd != null && interstitialAd.isReady()) {
                interstitialAd.showAd(NorroViaManager.getActivity());
            } else {
                Logger.debug(TAG, "广告未加载就绪,直接跳过当前广告展示");
                setShowing(false);
                sendEvent("eventShowToutiaoAdvCallBack", "广告未加载就绪");
                onShowFailed(args, "adv not ready");
                // A fresh load is requested only here, so after destroyAdv the next showAdv fails
                // once and then reloads.
                requestLoad();
            }
        } else {
            Logger.debug(TAG, "广告未加载就绪,直接跳过当前广告展示");
            // errorMessage holds the text from the last load failure or show failure, whichever
            // set state 3 most recently.
            sendEvent("eventShowToutiaoAdvCallBack", errorMessage);
            onShowFailed(args, errorMessage);
        }
    }

    @Override
    public void hideAdv() {

    }

    @Override
    public void destroyAdv() {
        //移除配置回调，防止内存泄漏
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
        // 销毁广告
        if (null != interstitialAd) {
            interstitialAd.destroy();
            // Clearing the reference sends a later showAdv to the not-ready branch rather than
            // calling into the destroyed ad.
            interstitialAd = null;
        }
    }

    @Override
    public String getAdvParam(String cmd) {
        // This ad type answers no parameter queries; any cmd gets null, as do getAdvValue and
        // getAdvInfo below.
        return null;
    }

    @Override
    public String getAdvValue(String cmd) {
        return null;
    }

    @Override
    public JsonObject getAdvInfo(JsonObject data) {
        return null;
    }

    @Override
    public void closeAdv(JsonValue data) {

    }

    @Override
    public String getModuleName() {
        // Reports the simple name of the parent ULAdvMToutiao class rather than this class's own
        // name.
        return ULAdvMToutiao.class.getSimpleName();
    }
}
