/*
 * Wraps a GMRewardAd rewarded video behind the ULAdvObjectBase lifecycle. initAdv passes three
 * guards (an activity, the enabled flag and the initialized flag), reads the screen orientation,
 * builds three callback objects, then calls requestLoad. doLoadAdv either loads at once or waits
 * for the mediation config through configCallback. Load results come back through loadCallback,
 * which sets the state, and playback events come through rewardListener, which reports clicks,
 * rewards, closes and failures. showAdv clears the per-show flags that rewardListener reads, and
 * each close calls requestLoad again.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.AdvEvents;
import cn.norrovia.base.adv.AdvEventReporter;
import cn.norrovia.base.Logger;
import cn.norrovia.utils.ULUserId;
import cn.norrovia.utils.ScreenUtils;
import event.bus.core.EventCenter;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Rewarded-video ad served through GMMediationAdSdk. The state is set to 1 once a video is cached
 * and to 3 on any load, config or playback failure.
 */
public class ULAdvMToutiaoVideo extends ULAdvObjectBase {
    private static final String TAG = "ULAdvMToutiaoVideo";
    /**
     * Registered with GMMediationAdSdk only when doLoadAdv finds no config; its configLoad calls
     * requestLoad. It stays null until initAdv gets past its guards, yet destroyAdv passes it to
     * unregisterConfigCallback in every case.
     */
    private GMSettingConfigCallback configCallback;
    /**
     * Passed to every loadAd call; turns a cached video into state 1 and a load failure into state
     * 3.
     */
    private GMRewardedAdLoadCallback loadCallback;
    /**
     * Attached to each new GMRewardAd before it loads, so playback callbacks from any instance
     * reach the same handlers and the same per-show flags.
     */
    private GMRewardedAdListener rewardListener;

    /**
     * Replaced on every loadRewardAd call, which destroys the previous instance first; destroyAdv
     * sets it to null.
     */
    private GMRewardAd rewardAd;
    /**
     * 1 for portrait, 2 otherwise; written once in initAdv and passed to every slot built by
     * loadRewardAd.
     */
    private int orientation;
    /**
     * Set by onRewardVerify or onVideoComplete, whichever arrives; on close it picks the outcome,
     * e.g. a video watched to the end gives reportRewarded, while an early close with neither
     * callback gives REWARD_INCOMPLETE.
     */
    private boolean rewardVerified = false;
    /**
     * Per-show guard so that repeated onRewardClick calls in one show report a single click;
     * showAdv clears it.
     */
    private boolean clickRecorded = false;
    /**
     * Per-show guard so a repeated onRewardedAdClosed neither reports twice nor requests a second
     * load; showAdv clears it.
     */
    private boolean closeRecorded = false;

    public ULAdvMToutiaoVideo(String adId) {
        // The key joins the simple class name, an underscore and the id, e.g. adId "abc" gives
        // "ULAdvMToutiaoVideo_abc".
        super(adId,AdvEvents.AdvType.video.name(),String.format("%s%s%s",ULAdvMToutiaoVideo.class.getSimpleName(),"_",adId));
        setSdkName(ULAdvMToutiao.ADV_TYPE);
    }

    /**
     * Builds a fresh GMRewardAd for the current activity and unit id on each call, so a shown or
     * failed instance is never loaded again. The listener is set before loadAd, and the result
     * arrives in loadCallback.
     */
    private void loadRewardAd() {
        if (rewardAd != null) rewardAd.destroy();
        rewardAd = new GMRewardAd(NorroViaManager.getActivity(), getAdUnitId());
        rewardAd.setRewardAdListener(rewardListener);
        // The slot is muted and carries the ULUserId user id and the orientation chosen in
        // initAdv.
        GMAdSlotRewardVideo slot = new GMAdSlotRewardVideo.Builder()
                 .setMuted(true)//设置是否静音
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setUserID(ULUserId.get(NorroViaManager.getActivity()))//用户id
                .setUseSurfaceView(false) //设置视频播放器是否使用SurfaceView播放
                .setOrientation(orientation) //期望视频的播放方向
                .build();

        rewardAd.loadAd(slot, loadCallback);
    }

    @Override
    protected void initAdv() {
        if (NorroViaManager.getActivity() == null) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (initialized) {
            return;
        }
        // Set before any other work, so later calls from setEnabled or reinitAdv return
        // early; reinitAdv only has an effect while initAdv has never got past these guards.
        initialized = true;
        AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG,"initAdv", getAdUnitId()));
        // Only the exact string "portrait" selects 1; any other value, such as "landscape" or
        // "Portrait", selects 2.
        String orientationStr = ScreenUtils.getString(ULConfig.getConfig(), "screen_orientation", "portrait");
        // 1: 竖屏, 2: 横屏
        if (orientationStr.equals("portrait")) {
            orientation = 1;
        } else {
            orientation = 2;
        }
        // 初始化回调
        configCallback = new GMSettingConfigCallback() {
            @Override
            public void configLoad() {
                Logger.info(TAG,"configLoad");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG,"initAdv","configLoad", getAdUnitId()));
                requestLoad();
            }
        };

        // 加载回调
        loadCallback = new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoAdLoad() {
                Logger.info(TAG,"onRewardVideoAdLoad:");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG,"initAdv","onRewardVideoAdLoad",getAdUnitId()));
            }

            @Override
            public void onRewardVideoCached() {
                Logger.info(TAG,"onRewardVideoCached:");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG,"initAdv","onRewardVideoCached",getAdUnitId()));
                // onRewardVideoAdLoad above only logs and reports; the state becomes 1 and
                // onLoadSuccess fires only here, once the video is cached.
                setAdvState(1);
                AdvEvents.onLoadSuccess(getAdvKey());
            }

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                String errMsg = ULAdvMToutiao.describeError(adError);
                Logger.warn(TAG,"onRewardVideoLoadFail:" + errMsg);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG,"initAdv","onError",getAdUnitId(),errMsg));
                // Kept so a later showAdv in state 3 hands this same message to sendEvent and
                // onShowFailed.
                errorMessage = errMsg;
                setAdvState(3);
                AdvEvents.markLoadFailed(getAdvKey());
                AdvEvents.reportLoadFail(getAdvKey(),errMsg);
                onLoadFailed();
            }
        };

        // 广告交互回调
        rewardListener = new GMRewardedAdListener() {
            @Override
            public void onRewardClick() {
                Logger.info(TAG,"onRewardClick:");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG,"initAdv","onRewardClick", getAdUnitId()));
                if (!clickRecorded) {
                    clickRecorded = true;
                    AdvEvents.reportClick(getAdvKey(), "点击广告",
                            null, getShowParams());
                }
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                Logger.info(TAG,"onRewardVerify:");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG,"initAdv","onRewardVerify", getAdUnitId()));
                rewardVerified = true;
            }

            @Override
            public void onRewardedAdClosed() {
                Logger.info(TAG,"onRewardedAdClosed:");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG,"initAdv","onRewardedAdClosed", getAdUnitId()));
                // Everything below runs at most once per show, in order: reward outcome, show end,
                // showing flag cleared, close report, then the next load.
                if (!closeRecorded) {
                    closeRecorded = true;
                    // Both branches report the outcome before reportClose; only the rewarded
                    // branch also calls onRewardFinished.
                    if (!rewardVerified) {
                        AdvEvents.reportRewardFailed(getAdvKey(),
                                AdvEvents.REWARD_INCOMPLETE, getShowParams());
                    } else {
                        AdvEvents.reportRewarded(getAdvKey(), "展示广告成功",
                                null, getShowParams());
                        onRewardFinished();
                    }
                    AdvEvents.onShowEnded();
                    setShowing(false);
                    AdvEvents.reportClose(getAdvKey(), getShowParams());
                    requestLoad();
                }
            }

            @Override
            public void onRewardedAdShow() {
                Logger.info(TAG,"onRewardedAdShow:");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG,"initAdv","onRewardedAdShow", getAdUnitId()));
                // The eCPM of the shown ad is forwarded through EventCenter unless preEcpm is "-3"
                // or "-1". For example "1250" fires eventOnOceanEngineApiVideoEcpmReport, while
                // "-1" is only logged.
                AdvEvents.onShowStarted();
                if (rewardAd != null) {
                    GMAdEcpmInfo adBestEcpm = rewardAd.getShowEcpm();
                    if (adBestEcpm != null) {
                        Logger.info(TAG, "AdNetworkPlatformName:" + adBestEcpm.getAdNetworkPlatformName());
                        Logger.info(TAG, "ecpm:" + adBestEcpm.getPreEcpm());
                        String preEcpm = adBestEcpm.getPreEcpm();
                        if (!(preEcpm.equals("-3") || preEcpm.equals("-1"))) {
                            EventCenter.getInstance().fireEvent("eventOnOceanEngineApiVideoEcpmReport", preEcpm);
                        }
                    }
                }
                // Show success is reported when playback starts; the reward and close reports come
                // later from onRewardedAdClosed.
                AdvEvents.reportShowSuccess(getAdvKey(), "展示广告成功", getShowParams());
                onShowFinished();
            }

            @Override
            public void onRewardedAdShowFail(AdError adError) {
                // 此回调表示激励视频广告播放失败
                String errMsg = ULAdvMToutiao.describeError(adError);
                Logger.info(TAG,"onRewardedAdShowFail:" + errMsg);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG,"showAdv","onRewardedAdShowFail", getAdUnitId(), errMsg));
                // A playback failure clears the showing state first, then marks the ad as failed
                // with state 3 so it is not treated as ready.
                AdvEvents.onShowEnded();
                setShowing(false);
                // The caller gets the SDK's error text, and errorMessage keeps it for showAdv
                // while the state stays 3.
                sendEvent("eventShowToutiaoAdvCallBack", errMsg);
                errorMessage = errMsg;
                setAdvState(3);
                onLoadFailed();
                onShowFailed(getShowParams(), errMsg);
            }

            @Override
            public void onSkippedVideo() {
                Logger.info(TAG,"onSkippedVideo:");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG,"initAdv","onSkippedVideo", getAdUnitId()));
            }

            @Override
            public void onVideoComplete() {
                Logger.info(TAG,"onVideoComplete:");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG,"initAdv","onVideoComplete", getAdUnitId()));
                // A finished video counts as rewarded even when onRewardVerify never arrives.
                rewardVerified = true;
            }

            @Override
            public void onVideoError() {
                // 此回调表示激励视频广告视频播放出现错误
                Logger.warn(TAG,"onVideoError:");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG,"initAdv","onVideoError", getAdUnitId()));
                // Same teardown as a show failure: ends the show, reports "play error" and marks
                // state 3.
                AdvEvents.onShowEnded();
                setShowing(false);
                sendEvent("eventShowToutiaoAdvCallBack", "play error");
                // The same fixed "play error" text goes to sendEvent, onShowFailed and
                // errorMessage, so a later showAdv in state 3 reports it too.
                onShowFailed(getShowParams(), "play error");
                errorMessage = "play error";
                setAdvState(3);
                onLoadFailed();
            }

        };

        // The first load is requested only after all three callbacks exist, because loadRewardAd
        // and registerConfigCallback both pass them on.
        requestLoad();
    }

    @Override
    protected void doLoadAdv() {
        // Without a loaded mediation config the ad cannot be requested yet. The state goes to 3
        // and configCallback's configLoad calls requestLoad again once the config arrives.
        if (GMMediationAdSdk.configLoadSuccess()) {
            Logger.warn(TAG, "load ad 当前config配置存在，直接加载广告");
            //配置已存在，直接加载广告
            loadRewardAd();
        } else {
            Logger.warn(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            setAdvState(3);
            //设置config请求完成的回调，在回调中进行广告加载
            GMMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    @Override
    protected void resetAdv() {

    }

    @Override
    protected void reinitAdv() {
        initAdv();
    }

    @Override
    public String getAdvValue(String key) {
        // No keyed values are exposed; this returns null for every key.
        return null;
    }

    /**
     * Shows the loaded video. The reward (or its failure) and the close are reported by
     * rewardListener when the video is closed; the per-show flags are cleared here, so each show
     * reports one click and one close, and its close loads the next video.
     */
    @Override
    public void showAdv(JsonObject params) {
        // Checks run in order: initialized, state 2, state 3, then the SDK's isReady; only the
        // last one requests a new load.
        if (!initialized) {
            Logger.warn(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            sendEvent("eventShowToutiaoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            onShowFailed(params, "adv not init");
            return;
        }
        if (advState == 2) {
            Logger.warn(TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", "adv is loading");
            onShowFailed(params, "adv is loading");
            return;
        }
        if (advState == 3) {
            Logger.warn(TAG, "广告未加载就绪,直接跳过当前广告展示");
            // errorMessage holds the last recorded load or playback error; doLoadAdv sets state 3
            // without touching it, so after a config wait the message may be left from an earlier
            // error.
            sendEvent("eventShowToutiaoAdvCallBack", errorMessage);
            onShowFailed(params, errorMessage);
            return;
        }
        AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG,"showAdv", getAdUnitId()));
        // Set before the SDK's show, because the listener callbacks read getShowParams.
        setShowing(true);
        setShowParams(params);
        rewardVerified = false;
        clickRecorded = false;
        closeRecorded = false;
        // Any state other than 2 or 3 reaches here, so isReady is the final check. On failure the
        // showing flag set above is cleared again and requestLoad is called.
        if (rewardAd != null && rewardAd.isReady()) {
            // The outcome of this show arrives only through rewardListener's callbacks.
            rewardAd.showRewardAd(NorroViaManager.getActivity());
        } else {
            Logger.warn(TAG, "广告未加载就绪,直接跳过当前广告展示");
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
    public void setEnabled(boolean enable) {
        this.enabled = enable;
        // Enabling triggers initAdv, which itself returns early while disabled.
        if (enable) {
            // Passing false only clears the flag; a loaded ad and its callbacks stay in place.
            initAdv();
        }
    }

    @Override
    public void destroyAdv() {
        // Unregistering stops a pending config load from calling requestLoad after this object is
        // destroyed.
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
        // Neither initialized nor the state is reset here, so a later initAdv returns early, and a
        // showAdv in state 1 finds rewardAd null and calls requestLoad.
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
        }
    }

    @Override
    public JsonObject getAdvInfo(JsonObject jsonParams) {
        return null;
    }

    @Override
    public void closeAdv(JsonValue jsonParams) {
    }

    @Override
    public String getModuleName() {
        // Uses the same class whose ADV_TYPE the constructor sets as the SDK name.
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public String getAdvParam(String key) {
        return null;
    }
}
