/*
 * Shows a mediation banner ad at the bottom centre of the current activity. initAdv runs once per
 * instance: it attaches a full-screen overlay (shared by all instances and remade when the
 * activity changes), adds this instance's container, builds the config, load and interaction
 * callbacks, and then requests a load. doLoadAdv loads a banner at once when the mediation config
 * is present, and otherwise marks the load failed and registers configCallback to request again. A
 * loaded view is parked in the hidden container, and showAdv only reveals it when advState is
 * neither 2 (loading) nor 3 (failed). The ad's own close button destroys the view and loads a new
 * one, while closeAdv only hides the container.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.AdvEventReporter;
import cn.norrovia.base.adv.AdvEvents;
import cn.norrovia.base.adv.ULAdvObjectBase;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULAdvMToutiaoBanner extends ULAdvObjectBase {
    private static final String LOG_TAG = ULAdvMToutiaoBanner.class.getSimpleName();
    /**
     * This is static: one full-screen overlay per activity, created on the first initAdv in that
     * activity. Every banner instance shares it, and each adds its own container.
     */
    private static RelativeLayout rootLayout;
    /**
     * One per instance; destroyBanner empties it, but the container itself stays in rootLayout for
     * the next loaded view.
     */
    private FrameLayout bannerContainer;
    /**
     * Created anew by each doLoadAdv that finds the config present, and cleared by destroyBanner
     * on the UI thread.
     */
    private GMBannerAd bannerAd;
    private GMSettingConfigCallback configCallback;
    private GMBannerAdLoadCallback loadCallback;
    private GMBannerAdListener adListener;
    /**
     * Limits click reporting to one report per show; showAdv resets it.
     */
    private boolean clicked = false;

    public ULAdvMToutiaoBanner(String advId) {
        // The third argument is built as "ULAdvMToutiaoBanner_" + advId, for example
        // "ULAdvMToutiaoBanner_home" for advId "home".
        super(advId, AdvEvents.AdvType.banner.name(), String.format("%s%s%s", ULAdvMToutiaoBanner.class.getSimpleName(), "_", advId));
        setSdkName(ULAdvMToutiao.ADV_TYPE);
    }

    /**
     * 创建放置Banner的容器，添加到根布局底部居中，由{@link #showBanner()}控制其展示
     */
    private void addBannerContainer(Context context) {
        // rootLayout must already exist because the container is added to it; initAdv creates
        // rootLayout before calling this.
        bannerContainer = new FrameLayout(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        //设置banner展示在底部
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerContainer.setVisibility(View.VISIBLE);
        rootLayout.addView(bannerContainer, layoutParams);
    }

    /**
     * Keeps the loaded view and leaves advState as it is, so a later showAdv can reveal the same
     * ad again.
     */
    private void hideBanner() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 在UI线程移除并销毁当前广告
     */
    private void destroyBanner() {
        // getActivity must return an activity here. Off the UI thread the work runs later, so
        // bannerAd can still be set briefly after this returns.
        NorroViaManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.removeAllViewsInLayout();
                }
                if (bannerAd != null) {
                    bannerAd.destroy();
                    bannerAd = null;
                }
            }
        });
    }

    private void showBanner() {
        // Raises the shared overlay above content views the activity added after it.
        rootLayout.bringToFront();
        bannerContainer.setVisibility(View.VISIBLE);
        setShowing(true);
        AdvEvents.reportShowSuccess(getAdvKey(), "展示广告成功", getShowParams());
        AdvEvents.reportShowData(getAdvKey(), "展示广告成功", null, getShowParams());
    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getActivity();
        if (activity == null) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (initialized) {
            return;
        }
        // The flag is set before any setup, so later calls from setEnabled or reinitAdv return
        // early and never add a second container.
        initialized = true;

        // A new overlay is made when none exists or the previous one belongs to another activity;
        // the old overlay stays in its old activity.
        if (rootLayout == null || rootLayout.getContext() != activity) {
            rootLayout = new RelativeLayout(activity);

            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            activity.addContentView(rootLayout, rootParams);
        }

        addBannerContainer(activity);

        configCallback = new GMSettingConfigCallback() {
            @Override
            public void configLoad() {
                Logger.info(LOG_TAG, "configLoad");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(LOG_TAG, "initAdv", "configLoad", getAdUnitId()));
                // Runs once the mediation config arrives, so a load that failed only for lack of
                // config is retried.
                requestLoad();
            }
        };

        loadCallback = new GMBannerAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(AdError adError) {
                String errMsg = ULAdvMToutiao.describeError(adError);
                // errorMessage is set only on this path, and showAdv reports it while advState is
                // 3.
                errorMessage = errMsg;
                Logger.debug(LOG_TAG, "onAdFailedToLoad:" + errMsg);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(LOG_TAG, "showAdv", "onAdFailedToLoad", getAdUnitId()));
                setAdvState(3);
                destroyBanner();
                sendEvent("eventShowToutiaoAdvCallBack", errMsg);
                AdvEvents.reportLoadFail(getAdvKey(), errMsg);

                onLoadFailed();
            }

            @Override
            public void onAdLoaded() {
                Logger.info(LOG_TAG, "onAdLoaded");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(LOG_TAG, "showAdv", "onAdLoaded", getAdUnitId()));

                // Load success is reported before the view is checked, so a null view still ends
                // in state 3 and onLoadFailed.
                AdvEvents.onLoadSuccess(getAdvKey());
                View view = bannerAd.getBannerView();
                if (view != null) {
                    setAdvState(1);

                    bannerContainer.addView(view);
                    // The view is parked hidden; showBanner makes the container visible.
                    bannerContainer.setVisibility(View.GONE);
                    return;
                }
                destroyBanner();
                setAdvState(3);

                onLoadFailed();
            }
        };

        adListener = new GMBannerAdListener() {

            @Override
            public void onAdClicked() {
                Logger.info(LOG_TAG, "onAdClicked");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(LOG_TAG, "showAdv", "onAdClicked", getAdUnitId()));
                if (!clicked) {
                    clicked = true;
                    AdvEvents.reportClick(getAdvKey(), "点击广告", null, getShowParams());
                }
            }

            @Override
            public void onAdClosed() {
                Logger.info(LOG_TAG, "onAdClosed");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(LOG_TAG, "showAdv", "onAdClosed", getAdUnitId()));
                setShowing(false);
                AdvEvents.reportClose(getAdvKey(), getShowParams());
                destroyBanner();
                // After the close button the old view is destroyed and a new ad is requested at
                // once.
                requestLoad();
            }

            @Override
            public void onAdLeftApplication() {
                Logger.info(LOG_TAG, "onAdLeftApplication");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(LOG_TAG, "showAdv", "onAdLeftApplication", getAdUnitId()));
            }

            @Override
            public void onAdOpened() {
                Logger.info(LOG_TAG, "onAdOpened");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(LOG_TAG, "showAdv", "onAdOpened", getAdUnitId()));
            }

            @Override
            public void onAdShow() {
                Logger.info(LOG_TAG, "onAdShow");
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(LOG_TAG, "showAdv", "onAdShow", getAdUnitId()));
            }

            // A show failure is only logged and reported; advState and the showing flag are left
            // unchanged.
            @Override
            public void onAdShowFail(AdError adError) {
                String errMsg = ULAdvMToutiao.describeError(adError);
                Logger.info(LOG_TAG, "onAdShowFail:" + errMsg);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(LOG_TAG, "showAdv", "onAdShowFail", getAdUnitId(), errMsg));
            }
        };

        requestLoad();
    }


    @Override
    protected void doLoadAdv() {
        if (GMMediationAdSdk.configLoadSuccess()) {
            Logger.debug(LOG_TAG, "load ad 当前config配置存在，直接加载广告");
            //创建Banner广告
            bannerAd = new GMBannerAd(NorroViaManager.getActivity(), getAdUnitId());
            // 设置Banner广告的交互回调
            bannerAd.setAdBannerListener(adListener);
            // Uses banner size 1 and a 320x150 image, and allows the close button, which is what
            // leads to onAdClosed.
            GMAdSlotBanner adSlot = new GMAdSlotBanner.Builder()
                    .setBannerSize(1)
                    .setImageAdSize(320, 150)
                    //是否展示关闭按钮
                    .setAllowShowCloseBtn(true)
                    .build();
            bannerAd.loadAd(adSlot, loadCallback);
        } else {
            Logger.debug(LOG_TAG, "load ad 当前config配置不存在，正在请求config配置....");
            // The load counts as failed while the config is missing. configCallback loads again
            // when the config arrives.
            setAdvState(3);
            // 如果config配置不存在，注册config回调
            GMMediationAdSdk.registerConfigCallback(configCallback);
            sendEvent("eventShowToutiaoAdvCallBack", "config not exists");
        }
    }

    @Override
    protected void resetAdv() {
    }

    @Override
    protected void reinitAdv() {
        // initAdv returns at once when initialized is already set, so after the first run this
        // rebuilds nothing.
        initAdv();
    }

    @Override
    public String getAdvParam(String adId) {
        return null;
    }

    /**
     * Checks run in this order: not initialized, then loading (2), then failed (3); any other
     * state shows the ad. A failure caused by missing config or a null view reports whatever
     * errorMessage already held.
     */
    @Override
    public void showAdv(JsonObject data) {
        if (!initialized) {
            Logger.debug(LOG_TAG, "sdk初始化失败或未初始化");
            sendEvent("eventShowToutiaoAdvCallBack", "sdk初始化失败或未初始化");
            onShowFailed(data, "adv not init");
            return;
        }
        if (advState == 2) {
            Logger.debug(LOG_TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", "adv is loading");
            onShowFailed(data, "adv is loading");
            return;
        }
        if (advState == 3) {
            Logger.debug(LOG_TAG, "广告未加载就绪,直接跳过当前广告展示");
            sendEvent("eventShowToutiaoAdvCallBack", errorMessage);
            onShowFailed(data, errorMessage);
            return;
        }
        setShowParams(data);
        clicked = false;
        setShowing(true);
        AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(LOG_TAG, "showAdv", getAdUnitId()));
        showBanner();
    }

    @Override
    public void hideAdv() {
    }

    @Override
    public void setEnabled(boolean enable) {
        // Disabling only clears the flag and leaves a loaded or showing banner in place; enabling
        // runs initAdv, which does nothing once initialized.
        enabled = enable;
        if (enable) {
            initAdv();
        }
    }

    @Override
    public void destroyAdv() {
        // 移除 config 回调
        GMMediationAdSdk.unregisterConfigCallback(configCallback);
        if (bannerAd != null) {
            //销毁广告
            bannerAd.destroy();
        }
    }

    @Override
    public JsonObject getAdvInfo(JsonObject data) {
        return null;
    }

    @Override
    public void closeAdv(JsonValue instance) {
        // Hides without destroying, so the same loaded ad can be shown again. The close is
        // reported twice: once with the show params, and once for the caller's instance with code
        // 1.
        AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(LOG_TAG, "closeAdv", getAdUnitId()));
        hideBanner();
        setShowing(false);
        AdvEvents.reportClose(getAdvKey(), getShowParams());
        AdvEvents.reportCloseEvent(instance, 1, "关闭广告");
    }

    @Override
    public String getModuleName() {
        // This is the same simple name that ULAdvMToutiao.dispatchSdkReady uses as its key.
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public String getAdvValue(String adId) {
        return null;
    }
}
