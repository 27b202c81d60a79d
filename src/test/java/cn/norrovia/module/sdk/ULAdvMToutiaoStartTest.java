/*
 * Starts the module the way the host does and checks what follows. It constructs the module,
 * creates every ad kind and calls onInitModule. It then checks the SDK config built from the app
 * config file, which ads report onLoadSuccess, and that every show event type has a listener. It
 * does not extend AdsTestBase, so it sets up its own result listener and clears the map itself.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.adv.AdvEvents;
import cn.norrovia.utils.ULUserId;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.eclipsesource.json.JsonObject;

import event.bus.core.Event;
import event.bus.core.EventCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The host creates the module and its ad objects and calls onInitModule; the SDK starts from the
 * app config (src/test/resources/ul_config.json) and the ad objects get ready and load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ULApplication.class)
public class ULAdvMToutiaoStartTest {

    @Test
    public void onInitModuleStartsTheSdkAndTheAdsLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> loaded = new ArrayList<>();
        // Collects only the keys of onLoadSuccess outcomes.
        EventCenter.getInstance().addListener(AdvEvents.RESULT_EVENT, 0, new Event.EventListener() {
            @Override
            public void onEvent(Event event) {
                JsonObject result = (JsonObject) event.data;
                if ("onLoadSuccess".equals(result.getString("event", ""))) {
                    loaded.add(result.getString("key", ""));
                }
            }
        });

        // A fresh host: no ad objects left from other tests in this JVM.
        AdvEvents.advObjectMap.clear();
        ULAdvMToutiao module = new ULAdvMToutiao();
        new ULAdvMToutiaoBanner("b1");
        new ULAdvMToutiaoBanner300_150("b2");
        new ULAdvMToutiaoBanner300_250("b3");
        new ULAdvMToutiaoInter("i1");
        new ULAdvMToutiaoInterFull("i2");
        new ULAdvMToutiaoInterVideo("i3");
        new ULAdvMToutiaoVideo("v1");
        new ULAdvMToutiaoNativeBase("n1", "NativeInter", "ULAdvMToutiaoNativeInter_n1");
        new ULAdvMToutiaoSplash("s1");
        new ULAdvMToutiaoNativeSplash("s2");
        module.onInitModule();
        // Idled so that the loads started by onInitModule complete before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Each value asserted here comes from the test's ul_config.json, except two. The segment
        // user id must match ULUserId for the Activity, and the emulator custom info is the string
        // "0".
        GMAdConfig config = GMMediationAdSdk.getAdConfig();
        assertEquals("5001121", config.appId);
        assertEquals("诺维亚演示", config.appName);
        assertTrue(config.privacyConfig.isCanUseLocation());
        assertFalse(config.privacyConfig.isCanUsePhoneState());
        assertFalse(config.privacyConfig.isCanUseMacAddress());
        assertTrue(config.privacyConfig.isLimitPersonalAds());
        assertEquals(ULUserId.get(activity), config.userInfoForSegment.userId);
        assertEquals("0", config.userInfoForSegment.customInfos.get("emulator"));
        assertTrue(GMMediationAdSdk.configLoadSuccess());

        // Sorted because load order is not checked. In plain string order Banner300_150 precedes
        // Banner_, because '3' sorts before '_'.
        Collections.sort(loaded);
        assertEquals(Arrays.asList("ULAdvMToutiaoBanner300_150_b2", "ULAdvMToutiaoBanner300_250_b3",
                "ULAdvMToutiaoBanner_b1", "ULAdvMToutiaoInterFull_i2", "ULAdvMToutiaoInterVideo_i3",
                "ULAdvMToutiaoInter_i1", "ULAdvMToutiaoVideo_v1"), loaded);
        // The native and splash objects report no onLoadSuccess at start; a factory registered
        // under their key is checked instead.
        assertNotNull(ULAdvMToutiao.getAdvManager().getFactory("ULAdvMToutiaoNativeInter_n1"));
        assertNotNull(ULAdvMToutiao.getAdvManager().getFactory("ULAdvMToutiaoNativeSplash_s2"));

        // Every type has its show listener: a param that names no ad object gets the tip.
        String[] types = {"Inter", "Video", "Banner", "Banner300_250", "Banner300_150", "InterVideo",
                "InterFull", "NativeInter", "NativeBanner", "NativeEmbed"};
        // Ten types fired with param "none", which names no object. Each must raise one tip toast,
        // so the count is 10. Splash types are left out because the host shows them directly.
        for (String type : types) {
            EventCenter.getInstance().fireEvent("eventShowMToutiao" + type + "Adv", new JsonObject().add("param", "none"));
        }
        assertEquals(types.length, ShadowToast.shownToastCount());
    }
}
