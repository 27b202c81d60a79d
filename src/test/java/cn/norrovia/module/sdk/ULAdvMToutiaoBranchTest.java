/*
 * Covers the branches around a show in the ULAdvMToutiao ad objects. It steers StandInAd's static
 * loadDelayMs and failNextLoad to put each load into the state a branch needs, and reads outcomes
 * through take(). Most delays run on the looper clock, so idleFor plays them out at once. The
 * native splash's deadline is checked in wall time with Thread.sleep polling. Each test creates
 * its ad objects before start(), so their loads begin with the module.
 */
package cn.norrovia.module.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.norrovia.base.adv.AdvEvents;
import cn.norrovia.launch.ULSplashActivity;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.StandInAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The branches the shows rest on: the show refused while a load runs or after one failed, the retry
 * after a failed load, one click per show, the banners' wait for the mediation config and their
 * container in a recreated Activity, and the splashes' 3-second load time-out.
 */
public class ULAdvMToutiaoBranchTest extends AdsTestBase {

    @Test
    public void aShowIsRefusedWhileTheAdLoads() {
        // A 5000 ms delay keeps every load running during the first round. Each refused show
        // yields exactly one reportShowFail with msg "adv is loading".
        StandInAd.loadDelayMs = 5000;
        String[][] ads = {{"Banner", "p1"}, {"Inter", "p2"}, {"InterFull", "p3"}, {"InterVideo", "p4"}, {"Video", "p5"}};
        new ULAdvMToutiaoBanner("p1");
        new ULAdvMToutiaoInter("p2");
        new ULAdvMToutiaoInterFull("p3");
        new ULAdvMToutiaoInterVideo("p4");
        new ULAdvMToutiaoVideo("p5");
        start();
        for (String[] ad : ads) {
            show(ad[0], ad[1]);
            assertEquals(asList("reportShowFail " + ad[0] + "_" + ad[1]), take());
            assertEquals("adv is loading", taken.get(0).getString("msg", ""));
        }
        // 5000 ms of looper time finishes the loads, and take() drops their onLoadSuccess. The
        // second round uses contains because a successful show brings more than one outcome.
        idleFor(5000);
        take();
        for (String[] ad : ads) {
            show(ad[0], ad[1]);
            assertTrue(take().contains("reportShowSuccess " + ad[0] + "_" + ad[1]));
        }
    }

    @Test
    public void aFailedLoadRefusesTheShowAndIsRetried() {
        // The first load fails with "no fill", and the refused show passes it on as "AdError:no
        // fill".
        StandInAd.failNextLoad = "no fill";
        new ULAdvMToutiaoInter("f1");
        start();
        show("Inter", "f1");
        assertEquals(asList("reportShowFail Inter_f1"), take());
        assertEquals("AdError:no fill", taken.get(0).getString("msg", ""));
        // Within 10000 ms of looper time exactly one retry succeeds, and the next show then runs
        // in full.
        idleFor(10000);
        assertEquals(asList("onLoadSuccess Inter_f1"), take());
        show("Inter", "f1");
        assertEquals(asList("reportShowSuccess Inter_f1", "reportShowData Inter_f1", "onShowStarted"), take());
    }

    @Test
    public void eachShowReportsOneClickAndOneClose() {
        new ULAdvMToutiaoVideo("c1");
        start();
        List<String> outcomes = new ArrayList<>();
        // Two rounds on one object check that the click and close guards reset for each show.
        // Doubled clicks and closes report once per round, and each close reloads the ad
        // (onLoadSuccess) for the next round.
        for (int i = 0; i < 2; i++) {
            show("Video", "c1");
            GMRewardAd ad = StandInAd.last(GMRewardAd.class, "c1");
            ad.click();
            ad.click();
            ad.verifyReward();
            ad.close();
            ad.close();
            outcomes.addAll(take());
        }
        List<String> once = asList("onShowStarted", "reportShowSuccess Video_c1", "reportClick Video_c1", "reportRewarded Video_c1",
                "onShowEnded", "reportClose Video_c1", "onLoadSuccess Video_c1");
        List<String> twice = new ArrayList<>(once);
        twice.addAll(once);
        assertEquals(twice, outcomes);
    }

    @Test
    public void bannersThatWaitedForTheMediationConfigLoadWhenItComes() {
        // The SDK has no mediation config yet when the banners get ready.
        GMMediationAdSdk.initialize(game, new GMAdConfig.Builder().setAppId("").build());
        new ULAdvMToutiaoBanner("w1");
        new ULAdvMToutiaoBanner300_150("w2");
        new ULAdvMToutiaoBanner300_250("w3");
        for (String key : new String[]{"Banner_w1", "Banner300_150_w2", "Banner300_250_w3"}) {
            host("ULAdvMToutiao" + key).onSdkReady(true);
        }
        assertEquals(asList(), take());
        new ULAdvMToutiao().onInitModule();
        // When onInitModule brings the config, the waiting banners load in the order they were
        // created.
        assertEquals(asList("onLoadSuccess Banner_w1", "onLoadSuccess Banner300_150_w2", "onLoadSuccess Banner300_250_w3"), take());
    }

    @Test
    public void bannersSetUpInARecreatedActivityShowInIt() {
        String[][] banners = {{"Banner", "a1"}, {"Banner300_150", "a2"}, {"Banner300_250", "a3"}};
        for (int round = 0; round < 2; round++) {
            // The second round: the game's Activity is recreated and the host creates its ad objects anew.
            Activity activity = round == 0 ? game : Robolectric.buildActivity(Activity.class).setup().get();
            // Cleared so that only the objects created in this round answer the show events.
            AdvEvents.advObjectMap.clear();
            new ULAdvMToutiaoBanner("a1");
            new ULAdvMToutiaoBanner300_150("a2");
            new ULAdvMToutiaoBanner300_250("a3");
            start();
            for (String[] banner : banners) {
                show(banner[0], banner[1]);
                View view = StandInAd.last(GMBannerAd.class, banner[1]).getBannerView();
                assertSame(activity.getWindow().getDecorView(), view.getRootView());
            }
        }
    }

    @Test
    public void aSplashLoadThatTakesThreeSecondsTimesOut() throws InterruptedException {
        new ULAdvMToutiaoSplash("t1");
        new ULAdvMToutiaoNativeSplash("t2");
        start();
        JsonObject params = new JsonObject().add("param", "t1");
        // A live ULSplashActivity gives showAdv somewhere to show. loadDelayMs is set after
        // start(), so the start-up loads are not slowed.
        Robolectric.buildActivity(ULSplashActivity.class).setup();
        StandInAd.loadDelayMs = 3000;
        host("ULAdvMToutiaoSplash_t1").showAdv(params);
        take();
        // The 3000 ms load and the 3-second deadline fall due together; the test expects the
        // timeout to win, with msg onAdLoadTimeout.
        idleFor(3000);
        assertEquals(asList("reportShowFail Splash_t1"), take());
        assertEquals("onAdLoadTimeout", taken.get(0).getString("msg", ""));

        // The native splash's deadline is a real 3-second timer, not the looper's clock.
        StandInAd.loadDelayMs = 10000;
        host("ULAdvMToutiaoNativeSplash_t2").showAdv(params);
        List<String> outcomes = take();
        // Up to 100 passes of 50 ms, about 5 s of real time. Each pass calls take(), which idles
        // the looper, so an outcome posted there is picked up.
        for (int i = 0; i < 100 && outcomes.isEmpty(); i++) {
            Thread.sleep(50);
            outcomes = take();
        }
        assertEquals(asList("reportShowFail NativeSplash_t2"), outcomes);
        assertEquals("request time is too lang", taken.get(0).getString("msg", ""));
        // The ad that comes too late is not shown.
        idleFor(10000);
        assertEquals(asList(), take());

        // The splash Activity is gone before the deadline: the time-out is still reported.
        ActivityController<ULSplashActivity> splash = Robolectric.buildActivity(ULSplashActivity.class).setup();
        host("ULAdvMToutiaoNativeSplash_t2").showAdv(params);
        // loadDelayMs is still 10000 here, so the timer fires before the load can finish.
        splash.pause().stop().destroy();
        outcomes = take();
        for (int i = 0; i < 100 && outcomes.isEmpty(); i++) {
            Thread.sleep(50);
            outcomes = take();
        }
        assertEquals(asList("reportShowFail NativeSplash_t2"), outcomes);
    }
}
