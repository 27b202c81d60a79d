/*
 * Shows a splash ad built from a native ad item, laid over the splash activity. showAdv starts a
 * 3-second deadline and asks the shared native ad manager to load. The first of the load callbacks
 * or the deadline to win cancelRequestTimer decides what happens next: a show, a load-failure
 * report or a timeout report. On success, showNativeAd inflates a layout for the screen
 * orientation and fills it from the ad. It then starts a once-per-second countdown that closes the
 * splash at zero and reports the show. Ad text fields, loadedConfig and reportParams keep the last
 * load's data for click reporting.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.Logger;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.adv.NativeAdView;
import cn.norrovia.base.adv.AdvCallback;
import cn.norrovia.base.adv.AdvEventReporter;
import cn.norrovia.base.adv.AdvEvents;
import cn.norrovia.base.adv.NativeAdViewFactory;
import cn.norrovia.base.adv.NativeAdManager;
import cn.norrovia.base.adv.NativeAdItem;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ResourceUtils;
import cn.norrovia.utils.ScreenUtils;
import cn.norrovia.utils.task.bean.ScheduledTask;
import cn.norrovia.utils.task.bean.TaskEvent;
import cn.norrovia.utils.task.core.TaskCallback;
import cn.norrovia.utils.task.core.TaskScheduler;

import com.bumptech.glide.Glide;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.eclipsesource.json.JsonObject;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import event.bus.core.Event;
import event.bus.core.EventCenter;

public class ULAdvMToutiaoNativeSplash extends ULAdvMToutiaoNativeBase {
    private static final String TAG = "ULAdvMToutiaoNativeSplash";


    /**
     * Set in initAdv from ULAdvMToutiao.getAdvManager(). setEnabled(true) must run before showAdv
     * can load, which the initialized check enforces.
     */
    private NativeAdManager adManager;
    private TextView timeText;
    /**
     * timer and timerTask are the load deadline. They are non-null only while a load started by
     * showAdv is still unsettled, and only cancelRequestTimer clears them.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Assigned on every onLoadSuccess before the activity and deadline checks, so it can hold a
     * config whose ad was never shown.
     */
    private JsonObject loadedConfig;
    private JsonObject reportParams;
    /**
     * Seconds left on the on-screen countdown. It is reset to 5 when it reaches 0 or on a skip, so
     * a later show starts from the full count.
     */
    private int countdown = 5;

    private String title = "";
    private String desc = "";
    private String imageUrl = "";
    private String targetTitle = "";

    public ULAdvMToutiaoNativeSplash(String adSlotId) {
        super(adSlotId, AdvEvents.AdvType.splash.name(), String.format("%s%s%s", ULAdvMToutiaoNativeSplash.class.getSimpleName(), "_", adSlotId));
    }
    /**
     * Marks the ad as not showing at once, then closes the splash 200 ms later on the main thread.
     * Cancelling the task name first means repeated skip taps within those 200 ms leave one
     * pending close, not several.
     */
    private void dismissDelayed(){
        setShowing(false);
        TaskScheduler.getInstance().cancel("onNativeSplashAdDismissedDelay");
        TaskScheduler.getInstance().schedule(new ScheduledTask("onNativeSplashAdDismissedDelay", new Date(System.currentTimeMillis() + 200), new TaskCallback() {
            @Override
            public void onExecute(TaskEvent e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        closeSplash();
                    }
                });

            }
        }));
    }

    /**
     * Schedules a single tick 1000 ms ahead under the name "setTimeName", and each tick schedules
     * the next. Cancelling the name first keeps a second call from running two countdowns at once.
     */
    private void scheduleCountdown() {
        TaskScheduler.getInstance().cancel("setTimeName");
        TaskScheduler.getInstance().schedule(new ScheduledTask("setTimeName", new Date(System.currentTimeMillis() + 1000), new TaskCallback() {
            @Override
            public void onExecute(TaskEvent e) {
                // 这里使用Handler来确保在UI线程中执行任务
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main looper because it writes to timeText. From 5 the label
                        // shows 4s, 3s, 2s, 1s, then 0s, so the splash closes about five seconds
                        // after the view appears.
                        countdown--;
                        timeText.setText(countdown + "s");

                        if (countdown > 0) {
                            scheduleCountdown(); // 重新安排下次任务
                        } else {
                            countdown = 5;
                            // A skip cancels the tick before reaching this point. This check keeps
                            // the countdown from finishing a splash that has already finished some
                            // other way.
                            if (!ULSplashActivity.isSplashFinished()) {
                                closeSplash();
                            }

                        }

                    }
                });
            }
        }));



    }
    private void showNativeAd(Activity activity, NativeAdItem adItem, JsonObject config) {
        // Assumes the loaded item wraps a GMNativeAd, since the cast throws ClassCastException for
        // any other type.
        GMNativeAd ad = (GMNativeAd) adItem.getNativeAd();

        Logger.info(TAG, "native item:"
                + "\ntitle=" + ad.getTitle()
                + "\ndesc=" + ad.getDescription()
                + "\nicon=" + ad.getIconUrl()
                + "\nimage=" + ad.getImageUrl()
                + "\nsource=" + ad.getSource()
                + "\naction=" + ad.getActionText()
                + "\ninterType=" + ad.getInteractionType()
        );
        LayoutInflater inflater = LayoutInflater.from(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final String screenOrientation = ScreenUtils.getString(ULConfig.getConfig(), "screen_orientation", "");
        // Only the exact value "landscape" picks the landscape layout. Any other value, including
        // the "" default when the key is absent, picks portrait.
        final String layoutName = "landscape".equals(screenOrientation) ? "ul_native_splash_layout_landscape" : "ul_native_splash_layout_portrait";
        View nativeView = inflater.inflate(ResourceUtils.getLayout(activity, layoutName), null);
        activity.addContentView(nativeView, layoutParams);
        timeText = nativeView.findViewById(ResourceUtils.getId(activity, "ul_native_time_text"));
        // The label starts at "5s" to match countdown, which both reset points restore to 5 before
        // the next show.
        timeText.setText("5s");
        scheduleCountdown();
        // native skip
        TextView skipView = nativeView.findViewById(ResourceUtils.getId(activity, "ul_native_skip_text"));
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the pending tick before resetting the count, so a late tick cannot
                // decrement the fresh value or close the splash a second time.
                TaskScheduler.getInstance().cancel("setTimeName");
                countdown = 5;
                dismissDelayed();

            }
        });
        // show native splash
        RelativeLayout contentLayout = nativeView.findViewById(ResourceUtils.getId(activity, "ul_native_content_layout"));
        contentLayout.setVisibility(View.VISIBLE);
        ImageView logoView = nativeView.findViewById(ResourceUtils.getId(activity, "ul_native_logo_image"));
        // The URL is stored for reportParams, and getImageUrlOf is called again for the Glide
        // load.
        imageUrl = getImageUrlOf(ad);
        Glide.with(activity)
                .load(getImageUrlOf(ad))
                .into(logoView);
        TextView titleView = nativeView.findViewById(ResourceUtils.getId(activity, "ul_native_title"));
        title=getTitleText(ad);

        titleView.setText(title);
        TextView descView = nativeView.findViewById(ResourceUtils.getId(activity, "ul_native_desc"));
        desc=getDescriptionText(ad);
        descView.setText(desc);
        targetTitle=getActionLabel(ad);
        // ad source
        final String adSource = getAdSource(ad);
        // Looked up through the activity instead of nativeView, which works because nativeView is
        // already part of the activity's content. When adSource is null or empty, the view keeps
        // its layout defaults.
        TextView adSourceView = activity.findViewById(ResourceUtils.getId(activity, "ul_native_ad_source"));
        if (adSource != null && !"".equals(adSource)) {
            adSourceView.setText(adSource);
            adSourceView.setVisibility(View.VISIBLE);
        }
        ULSplashActivity.setAdShowing(true);

        // Rebuilt on every show. Both the view click below and the event-bus click listener report
        // with it.
        reportParams = new JsonObject();
        reportParams.set("title", title);
        reportParams.set("desc", desc);
        reportParams.set("url", imageUrl);
        reportParams.set("targetTitle", targetTitle);
        reportParams.set("adSource", adSource);

        // A click anywhere on the native view forwards to the ad item and reports the click. The
        // skip text has its own listener.
        nativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adItem.onClicked();
                AdvEvents.sendClickCallback(config, 1, "点击成功");
                AdvEvents.reportClick(getAdvKey(), "点击", reportParams, config);
            }
        });
//        用于模块监测
        if (ScreenUtils.getBoolean(config, "isModuleCheck", false)) {
            sendEvent("eventShowToutiaoAdvCallBack", reportParams.toString());
        } else {
            AdvEvents.sendNativeResult(config, getAdvType(), 1, "加载原生广告数据成功", reportParams);
            AdvEvents.reportShowSuccess(getAdvKey(), "展示广告成功", config);
            AdvEvents.reportShowData(getAdvKey(), "展示广告成功", reportParams, config);
        }

    }
    /**
     * The task first runs 3000 ms after scheduling and would then repeat every 1 ms. Its first run
     * calls cancelRequestTimer, which cancels the timer, so the timeout is reported once.
     */
    private void startRequestTimer(JsonObject adConfig) {
        Logger.info(TAG, "startSplashRequestTimer: 启动一个定时");
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Logger.info(TAG, "startSplashRequestTimer: 定时时间到了还未取消");
                // False means a load callback already settled this load, so no timeout is
                // reported.
                if (!cancelRequestTimer()) return;
                // Reported on the main looper, which outlives the splash activity.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdvEvents.reportShowFail(getAdvKey(), "request time is too lang", adConfig);
                    }
                });

            }
        };
        // first run after 3000 ms unless cancelled by a load callback
        timer.schedule(timerTask, 3000, 1);
    }

    /**
     * Settles the deadline once, on the timer thread or the main thread: only the first caller finds
     * the timer, cancels it, nulls both fields and gets true.
     */
    private synchronized boolean cancelRequestTimer( ) {
        if (timer == null) return false;
        timer.cancel();
        timerTask.cancel();
        timer = null;
        timerTask = null;
        return true;
    }

    /**
     * Handles clicks that arrive through the event bus under this event name. It reports with
     * loadedConfig and reportParams from the last successful load and show, so both are null
     * before the first one.
     */
    private void registerClickListener() {
        // 注册广告点击事件
         EventCenter.getInstance().addListener("eventOnToutiaoNativeSplashClick", -1, new Event.EventListener() {
            @Override
            public void onEvent(Event event) {
                event.consume();
                Logger.info(TAG, "点击");
                AdvEvents.sendClickCallback(loadedConfig, 1, "点击成功");
                AdvEvents.reportClick(getAdvKey(),"点击" , reportParams, loadedConfig);
            }
        });
    }

    public void closeSplash() {
        ULSplashActivity.finishSplash(true);
    }

    @Override
    protected void doLoadAdv() {
    }

    @Override
    protected void resetAdv() {
    }

    @Override
    protected void initAdv() {
        setAdvState(1);
        adManager = ULAdvMToutiao.getAdvManager();
        // The factory is registered only once per advKey on the shared manager. Loads under this
        // key then get a ToutiaoNativeAdView.
        if (adManager.getFactory(getAdvKey()) == null) {
            adManager.registerFactory(getAdvKey(), new NativeAdViewFactory() {
                @Override
                public NativeAdView create(Activity activity, String sdkName, String sdkSlotId, AdvCallback advCallback) {
                    return new ToutiaoNativeAdView(activity, sdkName, sdkSlotId, advCallback);
                }
            });
        }

        registerClickListener();
    }

    @Override
    public void showAdv(final JsonObject config) {
        // The activity check comes first, so a released activity is only logged and no show
        // failure is reported.
        if (ULSplashActivity.currentActivity == null) {
            Logger.error(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }
        if (!initialized) {
            Logger.error(TAG, "sdk未初始化，或初始化失败");
            AdvEvents.reportShowFail(getAdvKey(), "sdk未初始化，或初始化失败", config);
            return;
        }

        // Started before the load so that even an immediate callback finds the timer and can
        // settle the deadline.
        startRequestTimer(config);

        AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "showAdv", getAdUnitId()));
        adManager.load(ULSplashActivity.currentActivity, getAdvKey(), getAdUnitId(), config, new NativeAdManager.Listener() {
            @Override
            public void onLoadFailed(JsonObject config, String sdkName, String sdkSlotId, String error) {
                Logger.error(TAG, "onLoadFailed:" + error);
                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "showAdv", "onLoadFailed", getAdUnitId(), error));
                // Returns without touching the timer. For example, a failure that arrives after
                // the activity is released is reported 3000 ms after start as "request time is too
                // lang" by the deadline task.
                if (ULSplashActivity.currentActivity == null) return;
                if (cancelRequestTimer()) {
                    Logger.debug(TAG, "定时任务内有回调，取消定时");
                    AdvEvents.reportShowFail(getAdvKey(), error, config);
                }

            }

            @Override
            public void onLoadSuccess(JsonObject config, String sdkName, String sdkSlotId, NativeAdItem adItem) {
                Logger.info(TAG, "onLoadSuccess:" + sdkSlotId);
                loadedConfig = config;

                AdvEventReporter.getInstance().report(AdvEventReporter.getInstance().createEvent(TAG, "showAdv", "onLoadSuccess", getAdUnitId()));
                if (ULSplashActivity.currentActivity == null) return;
                // A success that arrives after the deadline finds the timer already gone, so the
                // ad is not shown and only the timeout was reported.
                if (cancelRequestTimer()) {
                    Logger.debug(TAG, "定时任务内有回调，取消定时");
                    setShowing(true);
                    showNativeAd(ULSplashActivity.currentActivity, adItem, config);
                }
            }
        });
        return;

    }

    @Override
    public void destroyAdv() {

    }

    @Override
    public void setEnabled(boolean enable) {
        // Initialization work runs only for true; false just records the state.
        initialized = enable;
        if (enable) {
            initAdv();
        }
    }
}
