/*
 * Links one native-ad slot to a shared NativeAdManager and turns each loaded GMNativeAd into a
 * JSON record of title, description, image URL, action label and source. initAdv marks the slot as
 * loaded and registers a factory for ToutiaoNativeAdView under the slot's key. Each showAdv call
 * loads through the manager; on success the listener builds the record, reports it and either
 * sends it as a module-check event or as a native result. onAdvClick and onAdvClose look up the
 * item by the advId in their payload, and the tag saved by showAdv fills in a click's missing tag.
 * The static helpers replace empty SDK fields with fixed fallback texts.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.text.TextUtils;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvNativeObjectBase;
import cn.norrovia.base.adv.NativeAdView;
import cn.norrovia.base.adv.AdvEvents;
import cn.norrovia.base.adv.NativeAdManager;
import cn.norrovia.base.adv.NativeAdItem;
import cn.norrovia.base.adv.AdvEventReporter;
import cn.norrovia.base.adv.NativeAdViewFactory;
import cn.norrovia.base.adv.AdvCallback;
import cn.norrovia.base.Logger;
import cn.norrovia.utils.ScreenUtils;

import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.List;

public class ULAdvMToutiaoNativeBase extends ULAdvNativeObjectBase {

    /**
     * Fallback texts used when the SDK gives a null or empty title, description or action label.
     */
    private static final String defaultTitle = "广告";
    private static final String defaultDescription = "哇!这个实在太棒啦!";
    private static final String defaultActionText = "查看广告";

    private NativeAdManager nativeAdManager;
    /**
     * Maps advId to the tag given at show time, so a click payload without a tag can get it back;
     * a second show with the same advId replaces the earlier tag.
     */
    private HashMap<String, String> adTagMap = new HashMap<>();

    public ULAdvMToutiaoNativeBase(String advId, String advType, String advKey) {
        super(advId, advType, advKey);
        setSdkName(ULAdvMToutiao.NATIVE_ADV_TYPE);
    }

    /**
     * Returns "" instead of null, so the adSource field of the record always holds a string.
     */
    public static String getAdSource(GMNativeAd ad) {
        String adSource = ad.getSource();
        if (adSource == null) adSource = "";
        return adSource;
    }

    /**
     * A null or empty description becomes defaultDescription.
     */
    public static String getDescriptionText(GMNativeAd ad) {
        String descText = ad.getDescription();
        if (descText == null || "".equals(descText)) {
            descText = defaultDescription;
        }
        return descText;
    }

    /**
     * 获取广告操作标题(引导文案)
     */
    public static String getActionLabel(GMNativeAd ad) {
        String targetTitle;
        // Case 5 and case 4 each give a fixed label; cases 2 and 3 use the ad's own action text,
        // or a fixed label if it is empty; any other value gives "" and then the fallback below.
        switch (ad.getInteractionType()) {
            case 5:
                targetTitle = "立即拨打";
                break;
            case 2:
            case 3:
                if (TextUtils.isEmpty(ad.getActionText())) {
                    targetTitle = "查看详情";
                } else {
                    targetTitle = ad.getActionText();
                }
                break;
            case 4:
                targetTitle = "立即下载";
                break;
            default:
                targetTitle = "";
                break;
        }
        // Any empty result, such as the default case, becomes defaultActionText; for 2 and 3 this
        // also covers a null action text.
        if (targetTitle == null || "".equals(targetTitle)) targetTitle = defaultActionText;
        return targetTitle;
    }

    public static String getTitleText(GMNativeAd ad) {
        String titleText = ad.getTitle();
        if (titleText == null || "".equals(titleText)) {
            titleText = defaultTitle;
        }
        return titleText;
    }

    /**
     * Picks the image URL in order: the image URL, then the first entry of the image list, then
     * the icon URL. With an empty image URL and a list ["a","b"], the result is "a".
     */
    public static String getImageUrlOf(GMNativeAd ad) {
        String imgUrl = ad.getImageUrl();
        if (imgUrl == null || "".equals(imgUrl)) {
            List<String> list = ad.getImageList();
            if (list != null && list.size() > 0) {
                imgUrl = list.get(0);
            } else {
                imgUrl = ad.getIconUrl();
            }
        }
        // The icon URL can still be null, so the result is "" in that case and never null.
        if (imgUrl == null) {
            imgUrl = "";
        }
        return imgUrl;
    }

    @Override
    public String getAdvParam(String target) {
        return null;
    }

    @Override
    public void closeAdv(JsonValue config) {

    }

    @Override
    protected void initAdv() {
        if (NorroViaManager.getActivity() == null) return;
        if (!enabled) return;
        if (initialized) return;

        initialized = true;
        AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "initAdv", getAdvType(), getAdUnitId()));
        // Loading happens per showAdv through the shared manager, so the state is set to loaded at
        // init and doLoadAdv does nothing.
        setAdvState(1);
        // The manager is shared across native slots, and each slot registers under its own advKey.
        nativeAdManager = ULAdvMToutiao.getAdvManager();

        // Registers only if no factory is present for this key yet, so repeated init keeps the
        // existing factory.
        if (null == nativeAdManager.getFactory(getAdvKey())) {// 将包装类工厂注册给管理器
            nativeAdManager.registerFactory(getAdvKey(), new NativeAdViewFactory() {
                @Override
                public NativeAdView create(Activity activity, String sdkName, String sdkSlotId, AdvCallback advCallback) {
                    return new ToutiaoNativeAdView(activity, sdkName, sdkSlotId, advCallback);
                }
            });
        }
    }

    @Override
    protected void doLoadAdv() { // 加载
    }

    @Override
    protected void resetAdv() {
    }

    @Override
    protected void reinitAdv() {
        initAdv();
    }

    @Override
    public void setEnabled(boolean enable) {
        enabled = enable;
        if (enabled) initAdv();
    }

    @Override
    public void destroyAdv() {
        // Destroys only the view the manager holds for this key; the manager itself stays in use.
        if (nativeAdManager != null) {
            NativeAdView adView = nativeAdManager.getAdView(getAdvKey());
            if (adView != null) {
                adView.destroy();
            }
        }
    }

    @Override
    public void hideAdv() {
    }

    @Override
    public void showAdv(JsonObject config) {
        String errMsg;
        if (!initialized) {
            errMsg = "初始化还未完成,无法展示广告";
            Logger.debug(getLogTag(), errMsg);
            sendEvent("eventShowToutiaoAdvCallBack", errMsg);
            onShowFailed(config, errMsg);
            return;
        }

        // A missing advId or tag is stored as "", so a show without advId saves its tag under the
        // key "".
        String advId = ScreenUtils.getString(config, "advId", "");
        String tag = ScreenUtils.getString(config, "tag", "");
        adTagMap.put(advId, tag);

        setShowParams(config);
        AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "showAdv", getAdvType(), getAdUnitId()));

        Activity activity = NorroViaManager.getActivity();
        // Each show triggers a new load; success or failure comes back through the listener, not
        // through advState.
        nativeAdManager.load(activity, getAdvKey(), getAdUnitId(), config, new NativeAdManager.Listener() {
            @Override
            public void onLoadFailed(JsonObject openParameter, String sdkName, String sdkSlotId, String errMsg) {
                Logger.debug(getLogTag(), "onLoadFailed: arg = " + sdkSlotId + "; errMsg = " + errMsg);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "showAdv", "onLoadFailed", getAdvType(), sdkSlotId, errMsg));
                AdvEvents.onNativeLoadFailed(getAdvKey(), errMsg, openParameter);
            }

            @Override
            public void onLoadSuccess(JsonObject openParameter, String sdkName, String sdkSlotId, NativeAdItem adItem) {
                Logger.info(getLogTag(), "onLoadSuccess:" + sdkSlotId);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(getLogTag(), "showAdv", "onLoadSuccess", getAdvType(), sdkSlotId));
                // showing is true only while the show events below are sent and is cleared at the
                // end, but nativeShown stays true until onAdvClose.
                setShowing(true);
                setNativeShown(true);

                GMNativeAd ad = (GMNativeAd) adItem.getNativeAd();

                // 广告组件信息
                JsonObject nativeData = new JsonObject();
                nativeData.set("title", getTitleText(ad));// 标题
                nativeData.set("desc", getDescriptionText(ad));// 描述
                nativeData.set("url", getImageUrlOf(ad));// 图片Url
                nativeData.set("targetTitle", getActionLabel(ad));// 行动文本
                nativeData.set("adSource", getAdSource(ad));
                setNativeData(nativeData);

                AdvEvents.reportShowSuccess(getAdvKey(), "展示广告成功", openParameter);
                AdvEvents.reportShowData(getAdvKey(), "展示广告成功", nativeData, openParameter);
                // Native data goes to AdvEvents and then to exactly one further target, chosen by
                // isModuleCheck in the open parameter.
                setShowing(false);

                AdvEvents.sendNativeData(getAdvKey(), nativeData, openParameter);

                // With isModuleCheck true the record goes out as a JSON string event; otherwise it
                // is sent as a native result with code 1.
                if (ScreenUtils.getBoolean(openParameter, "isModuleCheck", false)) {
                    sendEvent("eventShowToutiaoAdvCallBack", nativeData.toString());
                } else {
                    AdvEvents.sendNativeResult(openParameter, getAdvType(), 1, "加载原生广告数据成功", nativeData);
                }
            }
        });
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
    public String getAdvValue(String target) {
        return null;
    }

    @Override
    protected void onAdvClick(JsonValue extendData) {
        // The click payload must be a JSON object; advId selects the loaded item and tag is filled
        // in if the payload lacks one.
        JsonObject config = extendData.asObject();
        String advId = ScreenUtils.getString(config, "advId", "");

        String tag = ScreenUtils.getString(config, "tag", "");
        // Only an empty tag with a non-empty advId is filled in, from the tag saved by showAdv or
        // else with "".
        if ("".equals(tag) && ScreenUtils.isNotEmpty(advId)) {
            tag = adTagMap.get(advId);
            if (tag == null) tag = "";
            config.add("tag", tag);
        }

        // If no item is held for this advId, the click is not reported.
        NativeAdItem adItem = nativeAdManager.getAdItem(advId);
        if (adItem != null) {
            adItem.onClicked();
            GMNativeAd ad = (GMNativeAd) adItem.getNativeAd();

            // 广告组件
            JsonObject nativeData = new JsonObject();
            // This uses the raw SDK title, not getTitleText, so no default title is added here.
            nativeData.set("title", ad.getTitle());

            AdvEvents.reportClick(getAdvKey(), "点击", nativeData, config);

            // The item is released and removed after its first click, so a second click with the
            // same advId finds nothing and reports nothing.
            nativeAdManager.releaseAdItem(adItem);
            nativeAdManager.removeAdItem(advId);
        }
    }

    @Override
    protected void onAdvClose(JsonValue extendData) {
        // The close is handled even when no item is found; the title is then sent as "".
        setShowing(false);
        JsonObject config = extendData.asObject();
        final String advId = ScreenUtils.getString(config, "advId", "");
        NativeAdItem adItem = nativeAdManager.getAdItem(advId);
        JsonObject nativeData = new JsonObject();
        if (adItem == null) {
            nativeData.set("title", "");
        } else {
            GMNativeAd ad = (GMNativeAd) adItem.getNativeAd();
            nativeData.set("title", getTitleText(ad));
        }
        // The flag set on load success makes sure only one close per loaded ad sends native data;
        // repeated closes send nothing.
        if (isNativeShown()) {
            setNativeShown(false);
            AdvEvents.sendNativeData(getAdvKey(), nativeData, getShowParams());
        }
    }

}
