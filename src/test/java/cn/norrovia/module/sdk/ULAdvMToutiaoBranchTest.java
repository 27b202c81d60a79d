package cn.norrovia.module.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norrovia.launch.ULSplashActivity;

import com.bytedance.msdk.api.v2.ad.StandInAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The branches the jobs rest on: the show refused while a load runs or after one failed, the retry
 * after a failed load, one click per show, and the splashes' 3-second load time-out.
 */
public class ULAdvMToutiaoBranchTest extends AdsTestBase {

    @Test
    public void aShowIsRefusedWhileTheAdLoads() {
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
        idleFor(5000);
        take();
        for (String[] ad : ads) {
            show(ad[0], ad[1]);
            assertTrue(take().contains("reportShowSuccess " + ad[0] + "_" + ad[1]));
        }
    }

    @Test
    public void aFailedLoadRefusesTheShowAndIsRetried() {
        StandInAd.failNextLoad = "no fill";
        new ULAdvMToutiaoInter("f1");
        start();
        show("Inter", "f1");
        assertEquals(asList("reportShowFail Inter_f1"), take());
        assertEquals("AdError:no fill", taken.get(0).getString("msg", ""));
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
    public void aSplashLoadThatTakesThreeSecondsTimesOut() throws InterruptedException {
        new ULAdvMToutiaoSplash("t1");
        new ULAdvMToutiaoNativeSplash("t2");
        start();
        JsonObject params = new JsonObject().add("param", "t1");
        Robolectric.buildActivity(ULSplashActivity.class).setup();
        StandInAd.loadDelayMs = 3000;
        host("ULAdvMToutiaoSplash_t1").showAdv(params);
        take();
        idleFor(3000);
        assertEquals(asList("reportShowFail Splash_t1"), take());
        assertEquals("onAdLoadTimeout", taken.get(0).getString("msg", ""));

        // The native splash's deadline is a real 3-second timer, not the looper's clock.
        StandInAd.loadDelayMs = 10000;
        host("ULAdvMToutiaoNativeSplash_t2").showAdv(params);
        List<String> outcomes = take();
        for (int i = 0; i < 100 && outcomes.isEmpty(); i++) {
            Thread.sleep(50);
            outcomes = take();
        }
        assertEquals(asList("reportShowFail NativeSplash_t2"), outcomes);
        assertEquals("request time is too lang", taken.get(0).getString("msg", ""));
        // The ad that comes too late is not shown.
        idleFor(10000);
        assertEquals(asList(), take());
    }
}
