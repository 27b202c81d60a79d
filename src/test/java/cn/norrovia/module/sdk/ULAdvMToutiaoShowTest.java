/*
 * Walks each ad kind through a full show cycle and checks the exact, ordered outcomes take()
 * returns. The test acts as the player by calling click, close, skip, verifyReward or
 * completeVideo on the ad that StandInAd.last returns for a param. The keyless
 * onShowStarted/onShowEnded events sit in a different place relative to reportShowSuccess for each
 * kind, so the lists compare whole sequences. Doubled clicks and closes check that each is
 * reported once per show.
 */
package cn.norrovia.module.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.norrovia.base.adv.ULAdvNativeObjectBase;
import cn.norrovia.launch.ULSplashActivity;

import com.bytedance.msdk.api.v2.ad.StandInAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Each kind of ad, from the game's show event (or, for the splash, the host's show on the splash
 * Activity) to the outcomes the game gets.
 */
public class ULAdvMToutiaoShowTest extends AdsTestBase {

    @Test
    public void bannersShowAndCloseByTheGameOrByTheAd() {
        new ULAdvMToutiaoBanner("b1");
        new ULAdvMToutiaoBanner("b2");
        new ULAdvMToutiaoBanner300_150("b3");
        new ULAdvMToutiaoBanner300_250("b4");
        start();
        // b1 and b2 are both plain Banners, checking that two params keep separate ads.
        for (String[] banner : new String[][]{{"Banner", "b1"}, {"Banner", "b2"}, {"Banner300_150", "b3"}, {"Banner300_250", "b4"}}) {
            String key = " " + banner[0] + "_" + banner[1];
            // The ad is fetched before the show. The same instance serves the second show, because
            // the game's close does not reload.
            GMBannerAd ad = StandInAd.last(GMBannerAd.class, banner[1]);
            show(banner[0], banner[1]);
            ad.click();
            ad.click();
            // The game's close reports reportClose, then the keyless reportCloseEvent, and does
            // not reload.
            host("ULAdvMToutiao" + banner[0] + "_" + banner[1]).closeAdv(new JsonObject().add("param", banner[1]));
            assertEquals(asList("reportShowSuccess" + key, "reportShowData" + key, "reportClick" + key,
                    "reportClose" + key, "reportCloseEvent"), take());
            // The same ad again, closed this time by its own close button: a new one loads.
            show(banner[0], banner[1]);
            ad.click();
            ad.close();
            assertEquals(asList("reportShowSuccess" + key, "reportShowData" + key, "reportClick" + key,
                    "reportClose" + key, "onLoadSuccess" + key), take());
            // The ad's own close triggered a reload, so StandInAd.last now returns a new instance.
            assertNotSame(ad, StandInAd.last(GMBannerAd.class, banner[1]));
        }
    }

    @Test
    public void interstitialsShowClickCloseAndReload() {
        new ULAdvMToutiaoInter("i1");
        new ULAdvMToutiaoInter("i2");
        new ULAdvMToutiaoInterFull("f1");
        new ULAdvMToutiaoInterVideo("v1");
        start();
        show("Inter", "i1");
        GMInterstitialAd inter = StandInAd.last(GMInterstitialAd.class, "i1");
        inter.click();
        inter.click();
        inter.close();
        assertEquals(asList("reportShowSuccess Inter_i1", "reportShowData Inter_i1", "onShowStarted",
                "reportClick Inter_i1", "onShowEnded", "reportClose Inter_i1", "onLoadSuccess Inter_i1"), take());
        // Index 5 is reportClose, whose params carry the show's param back: i1.
        assertEquals("i1", taken.get(5).get("params").asObject().getString("param", ""));

        // Shown and not closed: a second show finds no ready ad, fails and reloads.
        show("Inter", "i2");
        // Drops the first show's outcomes, leaving i2 shown and open.
        take();
        show("Inter", "i2");
        assertEquals(asList("reportShowFail Inter_i2", "onLoadSuccess Inter_i2"), take());
        assertEquals("adv not ready", taken.get(0).getString("msg", ""));

        show("InterFull", "f1");
        GMInterstitialFullAd full = StandInAd.last(GMInterstitialFullAd.class, "f1");
        full.click();
        full.click();
        full.close();
        assertEquals(asList("reportShowSuccess InterFull_f1", "reportShowData InterFull_f1", "onShowStarted",
                "reportClick InterFull_f1", "onShowEnded", "reportClose InterFull_f1", "onLoadSuccess InterFull_f1"), take());

        show("InterVideo", "v1");
        GMFullVideoAd video = StandInAd.last(GMFullVideoAd.class, "v1");
        video.click();
        video.click();
        video.close();
        // InterVideo reports onShowStarted before reportShowSuccess, the reverse of Inter and
        // InterFull.
        assertEquals(asList("onShowStarted", "reportShowSuccess InterVideo_v1", "reportShowData InterVideo_v1",
                "reportClick InterVideo_v1", "onShowEnded", "reportClose InterVideo_v1", "onLoadSuccess InterVideo_v1"), take());
    }

    @Test
    public void rewardedVideoRewardsOnlyAVerifiedOrCompletedVideo() {
        new ULAdvMToutiaoVideo("r1");
        new ULAdvMToutiaoVideo("r2");
        start();
        show("Video", "r1");
        StandInAd.last(GMRewardAd.class, "r1").verifyReward();
        StandInAd.last(GMRewardAd.class, "r1").close();
        // verifyReward and completeVideo each lead to reportRewarded, which comes before
        // onShowEnded.
        assertEquals(asList("onShowStarted", "reportShowSuccess Video_r1", "reportRewarded Video_r1", "onShowEnded",
                "reportClose Video_r1", "onLoadSuccess Video_r1"), take());
        show("Video", "r1");
        StandInAd.last(GMRewardAd.class, "r1").completeVideo();
        StandInAd.last(GMRewardAd.class, "r1").close();
        assertEquals(asList("onShowStarted", "reportShowSuccess Video_r1", "reportRewarded Video_r1", "onShowEnded",
                "reportClose Video_r1", "onLoadSuccess Video_r1"), take());

        // r2 is left open, so the second show fails and reloads; the third show uses the reloaded
        // ad.
        show("Video", "r2");
        take();
        show("Video", "r2");
        assertEquals(asList("reportShowFail Video_r2", "onLoadSuccess Video_r2"), take());
        show("Video", "r2");
        // A skipped video reports reportRewardFailed in the same slot where a reward would appear.
        StandInAd.last(GMRewardAd.class, "r2").skip();
        StandInAd.last(GMRewardAd.class, "r2").close();
        assertEquals(asList("onShowStarted", "reportShowSuccess Video_r2", "reportRewardFailed Video_r2", "onShowEnded",
                "reportClose Video_r2", "onLoadSuccess Video_r2"), take());
    }

    @Test
    public void splashesShowOnTheSplashActivityAndFinishIt() {
        new ULAdvMToutiaoSplash("s1");
        new ULAdvMToutiaoSplash("s2");
        new ULAdvMToutiaoNativeSplash("s3");
        start();
        // The splash Activity must exist before showAdv. The splash loads at show time, giving
        // reportLoadStart and onLoadSuccess before the show outcomes.
        Activity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        host("ULAdvMToutiaoSplash_s1").showAdv(new JsonObject().add("param", "s1"));
        assertEquals(asList("reportLoadStart Splash_s1", "onLoadSuccess Splash_s1", "reportShowSuccess Splash_s1",
                "reportShowData Splash_s1"), take());
        StandInAd.last(GMSplashAd.class, "s1").click();
        StandInAd.last(GMSplashAd.class, "s1").click();
        // Two clicks give one reportClick, and skip gives reportClose and finishes the splash
        // Activity.
        StandInAd.last(GMSplashAd.class, "s1").skip();
        assertEquals(asList("reportClick Splash_s1", "reportClose Splash_s1"), take());
        assertTrue(ULSplashActivity.isSplashFinished() && splash.isFinishing());

        // Its time runs out (the ad dismisses itself).
        splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        host("ULAdvMToutiaoSplash_s2").showAdv(new JsonObject().add("param", "s2"));
        take();
        // A close with no skip ends the same way, with reportClose alone.
        StandInAd.last(GMSplashAd.class, "s2").close();
        assertEquals(asList("reportClose Splash_s2"), take());
        assertTrue(ULSplashActivity.isSplashFinished() && splash.isFinishing());

        // The native splash: the player clicks it, then its 5-second countdown finishes the splash.
        splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        // nextAd is what the native load hands back. Its title reaches the game in
        // reportShowData's data at index 2, after sendNativeResult and reportShowSuccess.
        GMUnifiedNativeAd.nextAd = new GMNativeAd();
        GMUnifiedNativeAd.nextAd.title = "开心消消乐";
        host("ULAdvMToutiaoNativeSplash_s3").showAdv(new JsonObject().add("param", "s3"));
        assertEquals(asList("sendNativeResult", "reportShowSuccess NativeSplash_s3", "reportShowData NativeSplash_s3"), take());
        assertEquals("开心消消乐", taken.get(2).get("data").asObject().getString("title", ""));
        // The title view is found by resource name. Clicking its grandparent gives
        // sendClickCallback and reportClick.
        View title = splash.findViewById(splash.getResources().getIdentifier("ul_native_title", "id", splash.getPackageName()));
        ((View) title.getParent().getParent()).performClick();
        assertEquals(asList("sendClickCallback", "reportClick NativeSplash_s3"), take());
        // Five ticks of about a second each (the views' frames add a little under Robolectric).
        idleFor(4000);
        // After 4000 ms the countdown is still running; the further 1500 ms, 5500 ms in all,
        // finishes the splash.
        assertFalse(ULSplashActivity.isSplashFinished());
        idleFor(1500);
        assertTrue(ULSplashActivity.isSplashFinished() && splash.isFinishing());
    }

    @Test
    public void nativeDataGoesToTheGameWhichClicksAndCloses() {
        // The three native kinds share ULAdvMToutiaoNativeBase, built from param, type and key.
        new ULAdvMToutiaoNativeBase("n1", "NativeInter", "ULAdvMToutiaoNativeInter_n1");
        new ULAdvMToutiaoNativeBase("n2", "NativeInter", "ULAdvMToutiaoNativeInter_n2");
        new ULAdvMToutiaoNativeBase("n3", "NativeBanner", "ULAdvMToutiaoNativeBanner_n3");
        new ULAdvMToutiaoNativeBase("n4", "NativeEmbed", "ULAdvMToutiaoNativeEmbed_n4");
        start();
        String[][] natives = {{"NativeInter", "n1"}, {"NativeInter", "n2"}, {"NativeBanner", "n3"}, {"NativeEmbed", "n4"}};
        for (String[] n : natives) {
            String key = " " + n[0] + "_" + n[1];
            GMUnifiedNativeAd.nextAd = new GMNativeAd();
            GMUnifiedNativeAd.nextAd.title = "title " + n[1];
            // advId and tag travel with the show. The game later uses advId to click and close,
            // and tag comes back in the click's params.
            JsonObject params = new JsonObject().add("param", n[1]).add("advId", "a" + n[1]).add("tag", "t" + n[1]);
            show(n[0], params);
            // Index 2, sendNativeData, carries the ad's title; index 3, sendNativeResult, carries
            // advType.
            assertEquals(asList("reportShowSuccess" + key, "reportShowData" + key, "sendNativeData" + key, "sendNativeResult"), take());
            assertEquals("title " + n[1], taken.get(2).get("data").asObject().getString("title", ""));
            assertEquals(n[0], taken.get(3).getString("advType", ""));
        }
        // The game clicks n1 (its tag comes back from the show) and closes it; it closes n3 unclicked.
        ULAdvNativeObjectBase n1 = (ULAdvNativeObjectBase) host("ULAdvMToutiaoNativeInter_n1");
        // The second click reports nothing. The close after the click sends sendNativeData.
        n1.clickNativeAdv(new JsonObject().add("advId", "an1"));
        n1.clickNativeAdv(new JsonObject().add("advId", "an1"));
        n1.closeNativeAdv(new JsonObject().add("advId", "an1"));
        assertEquals(asList("reportClick NativeInter_n1", "sendNativeData NativeInter_n1"), take());
        assertEquals("tn1", taken.get(0).get("params").asObject().getString("tag", ""));
        // The default "-" tells an empty title from a missing one: the close after a click sends a
        // title that is present but empty.
        assertEquals("", taken.get(1).get("data").asObject().getString("title", "-"));
        ULAdvNativeObjectBase n3 = (ULAdvNativeObjectBase) host("ULAdvMToutiaoNativeBanner_n3");
        // n3 is closed without a click, so its sendNativeData still carries its title; the second
        // close reports nothing.
        n3.closeNativeAdv(new JsonObject().add("advId", "an3"));
        n3.closeNativeAdv(new JsonObject().add("advId", "an3"));
        assertEquals(asList("sendNativeData NativeBanner_n3"), take());
        assertEquals("title n3", taken.get(0).get("data").asObject().getString("title", ""));
    }

    @Test
    public void aParamWithNoAdObjectShowsTheTip() {
        new ULAdvMToutiaoInter("i1");
        start();
        // i9 names no ad object, so nothing reaches the bus and only the tip toast appears.
        show("Inter", "i9");
        assertEquals(Collections.emptyList(), take());
        assertEquals("该参数无对应的广告对象，请检查是否与cop配置的参数一致相响应模板是否有正常使用", ShadowToast.getTextOfLatestToast());
    }
}
