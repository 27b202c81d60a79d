/*
 * Runs the ad module end to end on Robolectric's paused main looper. A bus listener plays the game
 * and prints every result event. The test body creates the module and its ad objects, fires show
 * events, and drives the SDK ad objects through StandInAd to click, close, skip or complete. The
 * steps then advance the looper's clock so posted work and timers run. Ad objects are reached by
 * keys of the form type name, underscore, param, such as ULAdvMToutiaoBanner_1001. The static
 * switches StandInAd.failNextLoad, StandInAd.loadDelayMs and GMUnifiedNativeAd.nextAd shape the
 * next load, so each must be set before the step that loads.
 */
package cn.norrovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.msdk.api.v2.ad.StandInAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.adv.AdvEvents;
import cn.norrovia.base.adv.ULAdvNativeObjectBase;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.sdk.ULAdvMToutiao;
import cn.norrovia.module.sdk.ULAdvMToutiaoBanner;
import cn.norrovia.module.sdk.ULAdvMToutiaoBanner300_150;
import cn.norrovia.module.sdk.ULAdvMToutiaoInter;
import cn.norrovia.module.sdk.ULAdvMToutiaoInterFull;
import cn.norrovia.module.sdk.ULAdvMToutiaoInterVideo;
import cn.norrovia.module.sdk.ULAdvMToutiaoNativeBase;
import cn.norrovia.module.sdk.ULAdvMToutiaoNativeSplash;
import cn.norrovia.module.sdk.ULAdvMToutiaoSplash;
import cn.norrovia.module.sdk.ULAdvMToutiaoVideo;
import event.bus.core.Event;
import event.bus.core.EventCenter;

/**
 * The ad plug-in as a game runs it. The host (the SDK core) creates the module and its ad objects,
 * starts it, and shows the splash ads on the splash Activity; the game asks for ads with show
 * events and prints each outcome it gets on the bus; the SDK stand-in plays the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ULApplication.class)
public class AdsExample {

    @Test
    public void run() {
        // The game: every ad outcome comes as one bus event.
        EventCenter.getInstance().addListener(AdvEvents.RESULT_EVENT, 0, new Event.EventListener() {
            @Override
            public void onEvent(Event event) {
                // The event data is cast to JsonObject, so any other payload on this event throws
                // ClassCastException inside the listener.
                JsonObject result = (JsonObject) event.data;
                StringBuilder line = new StringBuilder("game is told: ").append(result.getString("event", ""));
                // Only these four fields are printed, in this order, and a field that is missing
                // or JSON null is left out.
                for (String name : new String[]{"key", "msg", "code", "data"}) {
                    JsonValue value = result.get(name);
                    if (value != null && !value.isNull()) {
                        // String values print without quotes and other values as JSON text, so a
                        // code of 0 prints code=0 and an object prints as data={...}.
                        line.append(' ').append(name).append('=').append(value.isString() ? value.asString() : value.toString());
                    }
                }
                System.out.println(line);
            }
        });
        // From here on a resumed Activity exists, before any ad object is created.
        Robolectric.buildActivity(Activity.class).setup();

        System.out.println("== the host creates the module and its ad objects and starts it; the ads load");
        // The ad objects are not kept in variables; later steps reach them only through
        // AdvEvents.findAdvObject by key.
        ULAdvMToutiao module = new ULAdvMToutiao();
        new ULAdvMToutiaoBanner("1001");
        new ULAdvMToutiaoBanner("1002");
        new ULAdvMToutiaoBanner300_150("1003");
        new ULAdvMToutiaoInter("2001");
        new ULAdvMToutiaoInterFull("2002");
        new ULAdvMToutiaoInterVideo("2003");
        new ULAdvMToutiaoVideo("3001");
        new ULAdvMToutiaoVideo("3002");
        new ULAdvMToutiaoSplash("4001");
        new ULAdvMToutiaoNativeSplash("4002");
        new ULAdvMToutiaoNativeBase("5001", "NativeInter", "ULAdvMToutiaoNativeInter_5001");
        new ULAdvMToutiaoNativeBase("5002", "NativeBanner", "ULAdvMToutiaoNativeBanner_5002");
        // onInitModule comes after every ad object exists, and idle(0) then runs the loads it
        // posted.
        module.onInitModule();
        idle(0);

        System.out.println("== banner 1001: the player clicks it twice, then the game closes it");
        show("Banner", new JsonObject().add("param", "1001"));
        StandInAd.last(GMBannerAd.class, "1001").click();
        StandInAd.last(GMBannerAd.class, "1001").click();
        // Unlike 1002, this banner is closed by the host's closeAdv with the same param JSON, not
        // by the player.
        host("ULAdvMToutiaoBanner_1001").closeAdv(new JsonObject().add("param", "1001"));
        System.out.println("== banner 1002 and the 300x150 banner 1003: the player closes them with their close buttons");
        show("Banner", new JsonObject().add("param", "1002"));
        StandInAd.last(GMBannerAd.class, "1002").close();
        // Without this idle, the result events the close posts would print only after the next
        // show.
        idle(0);
        show("Banner300_150", new JsonObject().add("param", "1003"));
        StandInAd.last(GMBannerAd.class, "1003").close();
        idle(0);

        System.out.println("== interstitial 2001: shown, clicked, closed");
        show("Inter", new JsonObject().add("param", "2001"));
        StandInAd.last(GMInterstitialAd.class, "2001").click();
        StandInAd.last(GMInterstitialAd.class, "2001").close();
        idle(0);
        System.out.println("== full-screen interstitial 2002, asked for twice while the first one shows");
        show("InterFull", new JsonObject().add("param", "2002"));
        // No close comes between the two shows, so the second one reaches an ad that is still
        // showing.
        show("InterFull", new JsonObject().add("param", "2002"));
        System.out.println("== interstitial video 2003: closed, its next load fails, and is retried 10 s later");
        show("InterVideo", new JsonObject().add("param", "2003"));
        // The flag is set before the close because the close starts the reload that must fail.
        StandInAd.failNextLoad = "no fill";
        StandInAd.last(GMFullVideoAd.class, "2003").close();
        idle(0);
        // This show comes after the failed load but before the retry is due.
        show("InterVideo", new JsonObject().add("param", "2003"));
        // Advancing the clock by 10 000 ms makes the 10-second retry due, so the show that follows
        // meets the reloaded ad.
        idle(10000);
        show("InterVideo", new JsonObject().add("param", "2003"));

        System.out.println("== rewarded video 3001 watched to the end; 3002 skipped");
        show("Video", new JsonObject().add("param", "3001"));
        StandInAd.last(GMRewardAd.class, "3001").completeVideo();
        StandInAd.last(GMRewardAd.class, "3001").close();
        show("Video", new JsonObject().add("param", "3002"));
        StandInAd.last(GMRewardAd.class, "3002").skip();
        StandInAd.last(GMRewardAd.class, "3002").close();
        idle(0);

        System.out.println("== the host shows splash 4001 on the splash Activity; the player clicks, then skips");
        startSplash("ULAdvMToutiaoSplash_4001");
        StandInAd.last(GMSplashAd.class, "4001").click();
        StandInAd.last(GMSplashAd.class, "4001").skip();
        System.out.println("splash finished: " + ULSplashActivity.isSplashFinished());
        System.out.println("== splash 4001 again, its load takes 3 s: it times out and the host finishes the splash");
        // The delay must be set before startSplash, whose show starts the load.
        StandInAd.loadDelayMs = 3000;
        startSplash("ULAdvMToutiaoSplash_4001");
        // The clock moves the full 3 s of the load delay, so the splash timeout fires while the
        // load is still pending.
        idle(3000);
        // The delay is reset before any later load, and the host then ends the splash itself with
        // finishSplash(false).
        StandInAd.loadDelayMs = 0;
        ULSplashActivity.finishSplash(false);
        System.out.println("splash finished: " + ULSplashActivity.isSplashFinished());
        System.out.println("== native splash 4002: its 5-second countdown ends the splash");
        // nextAd must be filled before startSplash so that the native splash loads this data.
        GMUnifiedNativeAd.nextAd = new GMNativeAd();
        GMUnifiedNativeAd.nextAd.title = "开心消消乐";
        startSplash("ULAdvMToutiaoNativeSplash_4002");
        // 6000 ms covers the 5-second countdown with a margin, so the splash has ended before
        // isSplashFinished is read.
        idle(6000);
        System.out.println("splash finished: " + ULSplashActivity.isSplashFinished());

        System.out.println("== native 5001: the game draws the data, the player clicks, the game closes it");
        GMUnifiedNativeAd.nextAd = new GMNativeAd();
        GMUnifiedNativeAd.nextAd.title = "三国志";
        GMUnifiedNativeAd.nextAd.interactionType = 4;
        // The advId "a1" given here is the one that clickNativeAdv and closeNativeAdv pass next,
        // so all three calls name the same ad.
        show("NativeInter", new JsonObject().add("param", "5001").add("advId", "a1").add("tag", "level-end"));
        ((ULAdvNativeObjectBase) host("ULAdvMToutiaoNativeInter_5001")).clickNativeAdv(new JsonObject().add("advId", "a1"));
        ((ULAdvNativeObjectBase) host("ULAdvMToutiaoNativeInter_5001")).closeNativeAdv(new JsonObject().add("advId", "a1"));
        System.out.println("== native banner 5002: shown and closed without a click");
        show("NativeBanner", new JsonObject().add("param", "5002").add("advId", "a2"));
        ((ULAdvNativeObjectBase) host("ULAdvMToutiaoNativeBanner_5002")).closeNativeAdv(new JsonObject().add("advId", "a2"));

        System.out.println("== the game asks for an interstitial whose param has no ad object");
        // No ad object was created for param 9999, so this show meets none and the player's answer
        // is read from the latest toast.
        show("Inter", new JsonObject().add("param", "9999"));
        System.out.println("player sees a toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** The game's show event; the SDK answers on the main looper. */
    private static void show(String type, JsonObject data) {
        // The event name is built from the type, e.g. "Banner300_150" gives
        // eventShowMToutiaoBanner300_150Adv.
        EventCenter.getInstance().fireEvent("eventShowMToutiao" + type + "Adv", data);
        idle(0);
    }

    /** The host's splash side: the splash Activity, then the splash ad's show on it. */
    private static void startSplash(String key) {
        Robolectric.buildActivity(ULSplashActivity.class).setup();
        // The param is the text after the first underscore, so "ULAdvMToutiaoSplash_4001" gives
        // "4001"; a key without one gives indexOf -1 and the whole key.
        host(key).showAdv(new JsonObject().add("param", key.substring(key.indexOf('_') + 1)));
        idle(0);
    }

    private static ULAdvObjectBase host(String key) {
        // An object that is not a ULAdvObjectBase throws ClassCastException, and a key with no
        // object returns null, which fails only at the caller's method call.
        return (ULAdvObjectBase) AdvEvents.findAdvObject(key);
    }

    private static void idle(long millis) {
        // idleFor moves the main looper's clock forward by millis and runs every task due by then;
        // 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
