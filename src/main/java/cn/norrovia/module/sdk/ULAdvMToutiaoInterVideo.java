/*
 * Loads and shows a full-screen interstitial video for one ad unit through the GMMediationAdSdk
 * full-video API, and reports each lifecycle step to AdvEventReporter and AdvEvents. initAdv
 * builds the config, load and playback callbacks once and then calls requestLoad. doLoadAdv loads
 * at once if the mediation config is ready; otherwise it registers configCallback, which asks for
 * another load when the config arrives. loadAd replaces the held GMFullVideoAd, and loadCallback
 * sets advState to 1 or 3. showAdv checks advState and isReady before showing.
 * fullVideoAdListener, which shares adClicked and the show params with showAdv, reports show,
 * click and close events and starts a new load after each close.
 */
package cn.norrovia.module.sdk;

import androidx.annotation.NonNull;

import cn.norrovia.base.ULConfig;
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
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULAdvMToutiaoInterVideo extends ULAdvObjectBase {

    private static final String TAG = ULAdvMToutiaoInterVideo.class.getSimpleName();

    /**
     * SDK orientation value passed into every ad slot; set once in initAdv.
     */
    private int orientation;
    private GMSettingConfigCallback configCallback;
    private GMFullVideoAdLoadCallback loadCallback;
    private GMFullVideoAdListener fullVideoAdListener;

    private GMFullVideoAd fullVideoAd;
    /**
     * Cleared by showAdv before each show and set by the first click callback, so a show reports
     * at most one click.
     */
    private boolean adClicked = false;

    public ULAdvMToutiaoInterVideo(String advId) {
        // The third argument joins the class name, "_" and the id; for advId "123" it is
        // "ULAdvMToutiaoInterVideo_123".
        super(advId, AdvEvents.AdvType.interVideo.name(),
                String.format("%s%s%s", ULAdvMToutiaoInterVideo.class.getSimpleName(), "_", advId));
        setSdkName(ULAdvMToutiao.ADV_TYPE);
        setAdvStyle(AdvEvents.AdvStyle.fullscreen.name());
    }

    @Override
    public void closeAdv(JsonValue config) {

    }

    @Override
    protected void initAdv() {
        // Init needs a live activity and the enabled flag; if either is missing it returns without
        // setting initialized, so a later setEnabled(true) or reinitAdv can try again.
        if (NorroViaManager.getActivity() == null) return;
        if (!enabled) return;
        if (initialized) return;

        // Set before the callbacks are built, so any later call returns at the guard above and the
        // callbacks are never built twice.
        initialized = true;
        AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", getAdUnitId()));
        // A missing key falls back to "portrait", which gives 1; any other value, including
        // misspelled ones, gives 2.
        String orientationStr = ScreenUtils.getString(ULConfig.getConfig(), "screen_orientation", "portrait");
        if (orientationStr.equals("portrait")) {
            orientation = 1; // 竖屏
        } else {
            orientation = 2; // 横屏
        }
        // Runs only when doLoadAdv registered it because the mediation config was not yet loaded.
        configCallback = new GMSettingConfigCallback() {
            @Override
            public void configLoad() {
                Logger.info(TAG, "configLoad");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "configLoad", getAdUnitId()));
                requestLoad();
            }
        };
        // Load results drive advState, which showAdv reads: 1 lets a show proceed and 3 makes it
        // fail with errorMessage.
        loadCallback = new GMFullVideoAdLoadCallback() {
            @Override
            public void onFullVideoLoadFail(AdError adError) {
                String errMsg = ULAdvMToutiao.describeError(adError);
                Logger.debug(TAG, "onFullVideoLoadFail:" + errMsg);
                AdvEventReporter.getInstance()
                        .report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onFullVideoLoadFail", getAdUnitId(), errMsg));
                // errorMessage is kept so that a later showAdv rejected in state 3 can pass the
                // same reason on to the caller.
                errorMessage = errMsg;
                setAdvState(3);
                AdvEvents.markLoadFailed(getAdvKey());
                AdvEvents.reportLoadFail(getAdvKey(), errorMessage);
                onLoadFailed();
            }

            @Override
            public void onFullVideoAdLoad() {
                Logger.info(TAG, "onFullVideoAdLoad:");
                AdvEventReporter.getInstance()
                        .report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onFullVideoAdLoad", getAdUnitId()));
                setAdvState(1);
                AdvEvents.onLoadSuccess(getAdvKey());
            }

            @Override
            public void onFullVideoCached() {
                Logger.info(TAG, "onFullVideoCached:");
                AdvEventReporter.getInstance()
                        .report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onFullVideoCached", getAdUnitId()));
                // Caching sets state 1 again but sends no second load-success report; only
                // onFullVideoAdLoad does that.
                setAdvState(1);
            }
        };
        // Registered on each new GMFullVideoAd in loadAd, so one listener instance serves every
        // loaded ad.
        fullVideoAdListener = new GMFullVideoAdListener() {

            @Override
            public void onFullVideoAdShow() {
                Logger.info(TAG, "onFullVideoAdShow:");
                AdvEventReporter.getInstance()
                        .report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onFullVideoAdShow", getAdUnitId()));
                AdvEvents.onShowStarted();
                AdvEvents.reportShowSuccess(getAdvKey(), "展示广告成功", getShowParams());
                // reportShowSuccess and reportShowData both fire, with the same show params.
                AdvEvents.reportShowData(getAdvKey(), "展示广告成功", null, getShowParams());
            }

            @Override
            public void onFullVideoAdShowFail(AdError adError) {
                String errMsg = ULAdvMToutiao.describeError(adError);
                Logger.info(TAG, "onFullVideoAdShowFail:" + errMsg);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "showAdv", "onFullVideoAdShowFail",
                        getAdUnitId(), errMsg));
                // A failed show ends the show and moves the object to state 3, so showAdv rejects
                // further shows until a later load succeeds.
                AdvEvents.onShowEnded();
                setShowing(false);
                sendEvent("eventShowToutiaoAdvCallBack", errMsg);

                // Set before setAdvState(3) so the failure state never goes out paired with an
                // older message.
                errorMessage = errMsg;
                setAdvState(3);
                onLoadFailed();
                onShowFailed(getShowParams(), errMsg);
            }

            @Override
            public void onFullVideoAdClick() {
                Logger.info(TAG, "onFullVideoAdClick:");
                AdvEventReporter.getInstance()
                        .report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onFullVideoAdClick", getAdUnitId()));
                // 每次展示只上报第一次点击
                if (!adClicked) {
                    adClicked = true;
                    AdvEvents.reportClick(getAdvKey(), "点击广告", null, getShowParams());
                }
            }

            @Override
            public void onFullVideoAdClosed() {
                Logger.info(TAG, "onFullVideoAdClosed:");
                AdvEventReporter.getInstance()
                        .report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onFullVideoAdClosed", getAdUnitId()));
                // After a normal close, requestLoad at the end of this method asks for the next ad
                // so that the following showAdv can find one ready.
                AdvEvents.onShowEnded();
                setShowing(false);
                AdvEvents.reportClose(getAdvKey(), getShowParams());
                requestLoad();
            }

            @Override
            public void onVideoComplete() {
                Logger.info(TAG, "onVideoComplete:");
                AdvEventReporter.getInstance()
                        .report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onVideoComplete", getAdUnitId()));
            }

            @Override
            public void onVideoError() {
                Logger.debug(TAG, "onVideoError:");
                AdvEventReporter.getInstance()
                        .report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onVideoError", getAdUnitId()));
                // Playback errors follow the same path as show failures, using the fixed message
                // "play error" both for the callback event and as errorMessage.
                AdvEvents.onShowEnded();
                setShowing(false);
                sendEvent("eventShowToutiaoAdvCallBack", "play error");
                onShowFailed(getShowParams(), "play error");

                errorMessage = "play error";
                setAdvState(3);
                onLoadFailed();
            }

            @Override
            public void onSkippedVideo() {
                Logger.info(TAG, "onSkippedVideo:");
                AdvEventReporter.getInstance()
                        .report(AdvEventReporter.getInstance().createEvent(TAG, "initAdv", "onSkippedVideo", getAdUnitId()));

            }

            @Override
            public void onRewardVerify(@NonNull RewardItem rewardItem) {
            }
        };
        requestLoad();
    }

    private void loadAd() {
        // Only one GMFullVideoAd is held at a time; the previous one is destroyed before it is
        // replaced.
        if (fullVideoAd != null) fullVideoAd.destroy();
        fullVideoAd = new GMFullVideoAd(NorroViaManager.getActivity(), getAdUnitId());
        fullVideoAd.setFullVideoAdListener(fullVideoAdListener);
        // Each load builds a new slot with the current user id and the orientation worked out in
        // initAdv.
        GMAdSlotFullVideo adSlot = new GMAdSlotFullVideo.Builder()
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setUserID(ULUserId.get(NorroViaManager.getActivity()))
                .setOrientation(orientation)
                .build();
        fullVideoAd.loadAd(adSlot, loadCallback);
    }

    @Override
    protected void doLoadAdv() { // 加载
        // Loading needs the mediation config; without it the ad is requested only after
        // configCallback fires.
        if (GMMediationAdSdk.configLoadSuccess()) {
            Logger.debug(TAG, "load ad 当前config配置存在，直接加载广告");
            //config配置存在，可以直接加载广告
            loadAd();
        } else {
            //config配置不存在，注册监听，配置拉取完成后回调configLoad
            Logger.debug(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            // While the config is pending the state is 3, so a showAdv in that window fails and
            // passes on the current errorMessage.
            setAdvState(3);
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    @Override
    protected void resetAdv() {
    }

    @Override
    protected void reinitAdv() {
        // initAdv returns early once initialized is true, so this only has an effect before the
        // first successful init.
        initAdv();
    }

    @Override
    public void setEnabled(boolean enable) {
        // Disabling only clears the flag; anything already loaded or showing is left as it is.
        enabled = enable;
        if (enabled) initAdv();
    }

    @Override
    public void destroyAdv() {
        // Releases the pending config listener and the held ad; a later load builds a new ad in
        // loadAd.
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
        if (fullVideoAd != null) {
            fullVideoAd.destroy();
            fullVideoAd = null;
        }
    }

    @Override
    public String getAdvParam(String key) {
        return null;
    }

    @Override
    public void hideAdv() {
    }

    @Override
    public void showAdv(JsonObject config) {
        String errMsg;
        // Checks run in order: not initialized, loading (2), failed (3), then the ad's own
        // readiness; the first that matches ends the call.
        if (!initialized) {
            errMsg = "广告对象还未创建，初始化还未完成,无法展示广告";
            Logger.debug(TAG, errMsg);
            sendEvent("eventShowToutiaoAdvCallBack", errMsg);
            onShowFailed(config, "adv not init");
            return;
        }
        // A show is never queued while loading; it fails at once with "adv is loading".
        if (this.advState == 2) { // 加载中
            errMsg = "广告未加载就绪,直接跳过当前广告展示";
            Logger.debug(TAG, errMsg);
            sendEvent("eventShowToutiaoAdvCallBack", "adv is loading");
            onShowFailed(config, "adv is loading");
            return;
        }
        // Here the caller gets the stored load error, for example the text from describeError
        // after onFullVideoLoadFail.
        if (this.advState == 3) { // 加载失败
            errMsg = "广告未加载就绪,直接跳过当前广告展示";
            Logger.debug(TAG, errMsg);
            sendEvent("eventShowToutiaoAdvCallBack", errorMessage);
            onShowFailed(config, errorMessage);
            return;
        }
        AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "showAdv", getAdUnitId()));
        // Showing and the show param are set before showFullAd, because the listener callbacks
        // read getShowParams() to tag their events.
        setShowing(true);
        setShowParams(config);
        adClicked = false;
        // Reaching this point only excludes states 2 and 3, so isReady is the final check that a
        // loaded ad exists.
        if (fullVideoAd != null && fullVideoAd.isReady()) {
            fullVideoAd.showFullAd(NorroViaManager.getActivity());
        } else {
            errMsg = "广告未加载就绪,直接跳过当前广告展示";
            Logger.debug(TAG, errMsg);
            setShowing(false);
            sendEvent("eventShowToutiaoAdvCallBack", "广告未加载就绪");
            onShowFailed(config, "adv not ready");
            // Requests a new load so that a later show can succeed; this call still reports
            // failure.
            requestLoad();
        }
    }

    @Override
    public JsonObject getAdvInfo(JsonObject config) {
        return null;
    }

    @Override
    public String getModuleName() {
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public String getAdvValue(String key) {
        return null;
    }

}
