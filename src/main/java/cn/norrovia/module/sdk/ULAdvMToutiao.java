/*
 * Sets up the mediation ad SDK for this module and routes show events to the ad objects registered
 * with it. onInitModule first registers one show listener per ad type and creates the shared
 * static AdvManager. It then reads the app id, app name and privacy settings from config, builds
 * the SDK config through buildAdConfig and initializes the SDK. Last, it tells every ad object
 * registered under this class's simple name that the SDK is ready. A show event's JSON "param",
 * joined with the class name and the ad type, selects the ad object whose showAdv runs, and ad
 * objects such as the banner use describeError to turn SDK errors into text.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.Logger;
import cn.norrovia.base.adv.AdvEvents;
import cn.norrovia.base.adv.AdvManager;
import cn.norrovia.base.adv.AdvObject;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.utils.ScreenUtils;
import cn.norrovia.utils.ULUserId;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.eclipsesource.json.JsonObject;

import event.bus.core.Event;
import event.bus.core.EventCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ULAdvMToutiao extends ULAdvBase {
    private static final String LOG_TAG = "ULAdvMToutiao";
    public static final String ADV_TYPE = "ULMToutiaoAdv";
    public static final String NATIVE_ADV_TYPE = "ULMToutiaoNativeAdv";
    /**
     * Static and replaced by a fresh instance on every onInitModule, so getAdvManager returns null
     * until the module has been initialized once.
     */
    private static AdvManager advManager;

    private void initAdvManager() {
        advManager = new AdvManager();
    }

    /**
     * privacyConfig stays null when forbid_user_info is absent, and that null is what reaches
     * setPrivacyConfig. Each key is read as an int, and only the exact value 1 grants the
     * permission.
     */
    private static GMAdConfig buildAdConfig(String appId, String appName, JsonObject forbid_user_info, boolean debug_mode) {
        GMPrivacyConfig privacyConfig = null;
        if (forbid_user_info != null) {
            // 1-允许，0-不允许
            final int useLocation = ScreenUtils.optInt(forbid_user_info, "useLocation", 0);
            final int usePhoneState = ScreenUtils.optInt(forbid_user_info, "usePhoneState", 0);
            final int useWifiState = ScreenUtils.optInt(forbid_user_info, "useWifiState", 0);
            final int useAppList = ScreenUtils.optInt(forbid_user_info, "useAppList", 0);
            // From here on the default is 1, so these six are allowed unless config sets another
            // value, while the four above are denied when missing; {"useLocation":1} allows
            // location, denies phone state and allows the Android id.
            final int useAndroidId = ScreenUtils.optInt(forbid_user_info, "useAndroidId", 1);
            final int useMacAddress = ScreenUtils.optInt(forbid_user_info, "useMacAddress", 1);
            final int useOaid = ScreenUtils.optInt(forbid_user_info, "useOaid", 1);
            final int useWriteExternal = ScreenUtils.optInt(forbid_user_info, "useWriteExternal", 1);
            final int usePersonalAds = ScreenUtils.optInt(forbid_user_info, "usePersonalAds", 1);
            final int useProgrammaticRecommend = ScreenUtils.optInt(forbid_user_info, "useProgrammaticRecommend", 1);
            privacyConfig = new GMPrivacyConfig() {
                @Override
                public boolean isCanUseLocation() {
                    return useLocation == 1;
                }

                @Override
                public boolean isCanUsePhoneState() {
                    return usePhoneState == 1;
                }

                @Override
                public boolean isCanUseWifiState() {
                    return useWifiState == 1;
                }

                @Override
                public boolean appList() {
                    return useAppList == 1;
                }

                @Override
                public boolean isCanUseAndroidId() {
                    return useAndroidId == 1;
                }

                @Override
                public boolean isCanUseMacAddress() {
                    return useMacAddress == 1;
                }

                @Override
                public boolean isCanUseOaid() {
                    return useOaid == 1;
                }

                @Override
                public boolean isCanUseWriteExternal() {
                    return useWriteExternal == 1;
                }

                @Override
                public boolean isLimitPersonalAds() {
                    // Inverted on purpose: usePersonalAds of 1 gives false (ads not limited), and
                    // 0 or any other value such as 2 limits personal ads.
                    return usePersonalAds != 1;
                }

                @Override
                public boolean isProgrammaticRecommend() {
                    return useProgrammaticRecommend == 1;
                }
            };
        }
        // 动态配置用户分群
        GMConfigUserInfoForSegment userInfoForSegment = new GMConfigUserInfoForSegment();
        // 透传应用内部用户id
        userInfoForSegment.setUserId(ULUserId.get(ULApplication.getContext()));
        // The segment info carries the app's own user id, a fixed value group and an "emulator"
        // custom flag of "1" or "0" taken from ScreenUtils.isEmulator.
        userInfoForSegment.setUserValueGroup("valid-user");
        Map<String, String> segmentCustomMap = new HashMap<>();
        segmentCustomMap.put("emulator", ScreenUtils.isEmulator() ? "1" : "0");
        userInfoForSegment.setCustomInfos(segmentCustomMap);
        return new GMAdConfig.Builder()
                .setAppId(appId)
                .setAppName(appName)
                .setDebug(debug_mode)
                .setConfigUserInfoForSegment(userInfoForSegment)
                .setPrivacyConfig(privacyConfig)
                .build();
    }

    /**
     * Never returns null, so callers can put the text straight into logs and events; a null error
     * yields the fixed fallback message.
     */
    public static String describeError(AdError adError) {
        return adError != null ? adError.toString() : "未知错误";
    }

    public static AdvManager getAdvManager() {
        return advManager;
    }

    @Override
    public void onInitModule() {
        Logger.info(LOG_TAG, "onInitModule!");
        registerListeners();
        initAdvManager();
        // A missing app id or name falls back to an empty string and the SDK is still initialized
        // with it; debug mode is always passed as false here.
        String appId = ScreenUtils.getConfigString("s_sdk_adv_toutiao_appid", "");
        String appName = ScreenUtils.getConfigString("app_name", "");
        JsonObject forbid_user_info = ScreenUtils.getConfigObject("o_sdk_adv_mtoutiao_forbid_user_info", null);
        GMMediationAdSdk.initialize(ULApplication.getContext(), buildAdConfig(appId, appName, forbid_user_info, false));
        // Readiness goes out as soon as initialize returns, without waiting for the mediation
        // config. Banner doLoadAdv checks configLoadSuccess itself and marks the load failed while
        // the config is absent.
        dispatchSdkReady(true);
        Logger.info(LOG_TAG, "onInitModule:当前穿山甲聚合sdk版本号为：" + GMMediationAdSdk.getSdkVersion());
        Logger.info(LOG_TAG, "onInitModule:当前穿山甲sdk版本号为：" + TTAdSdk.getAdManager().getSDKVersion());
    }

    @Override
    public void registerListeners() {
        // 为每种广告类型注册展示事件
        String[] types = new String[]{
                "Inter",
                "Video",
                "Banner",
                "Banner300_250",
                "Banner300_150",
                "InterVideo",
                "InterFull",
                "NativeInter",
                "NativeBanner",
                "NativeEmbed",
        };
        for (final String adType : types) {
            // Builds one event name per type, for example "eventShowMToutiaoBannerAdv". The
            // listener consumes the event before handling it.
            EventCenter.getInstance().addListener("eventShowMToutiao" + adType + "Adv", -1, new Event.EventListener() {
                @Override
                public void onEvent(Event event) {
                    event.consume();

                    // event.data must be a JsonObject or the cast throws. A missing "param"
                    // becomes "", which gives a key such as "ULAdvMToutiaoBanner_".
                    JsonObject data = (JsonObject) event.data;
                    String param = ScreenUtils.getString(data, "param", "");
                    // Example: adType "Banner" with param "home" looks up
                    // "ULAdvMToutiaoBanner_home", the key the banner constructor builds for advId
                    // "home".
                    AdvObject advObject = AdvEvents.findAdvObject(ULAdvMToutiao.class.getSimpleName() + adType + "_" + param);
                    if (advObject == null) {
                        // With no matching object the only feedback is an on-screen tip on the
                        // current activity; no show-failure event is sent.
                        ScreenUtils.showTip(NorroViaManager.getActivity(), "该参数无对应的广告对象，请检查是否与cop配置的参数一致相响应模板是否有正常使用");
                        return;
                    }
                    advObject.showAdv(data);
                }
            });
        }
    }

    @Override
    public String getPlatformData(String platformDataId) {
        return null;
    }

    @Override
    public String getAdvInfo(String adId) {
        return null;
    }

    @Override
    public JsonObject handleRequest(JsonObject data) {
        return null;
    }

    /**
     * Nothing is released at module level.
     */
    @Override
    public void onDestroy() {}

    @Override
    public void dispatchSdkReady(boolean init) {
        // Objects are found in AdvEvents.advObjectMap under "ULAdvMToutiao". A null list means
        // none are registered yet, so the call does nothing, and objects added later never receive
        // this call.
        ArrayList<ULAdvObjectBase> list = AdvEvents.advObjectMap.get(ULAdvMToutiao.class.getSimpleName());
        if (list == null) {
            return;
        }
        for (ULAdvObjectBase advObject : list) {
            advObject.onSdkReady(init);
        }
    }
}
