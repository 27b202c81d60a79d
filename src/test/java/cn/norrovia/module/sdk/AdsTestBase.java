/*
 * Shared setup for the ad plug-in tests. Each test gets a plain Activity as the game, an emptied
 * ad-object map, and a RESULT_EVENT listener that collects every outcome into results. A test
 * creates its ad objects, calls start(), fires show events, and drains the outcomes with take().
 * Outcomes that travel through the main looper appear only once show, idleFor or take has idled
 * it.
 */
package cn.norrovia.module.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.adv.AdvEvents;
import cn.norrovia.base.adv.ULAdvObjectBase;

import com.bytedance.msdk.api.v2.ad.StandInAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import event.bus.core.Event;
import event.bus.core.EventCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host and the game around the ad plug-in: the game's Activity, the host creating the ad
 * objects (in each test) and starting the module, the game's show events, and the outcomes the game
 * gets on the bus. The SDK stand-in plays the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ULApplication.class)
public abstract class AdsTestBase {
    protected Activity game;
    /**
     * The outcomes of the last take(), for their messages and data.
     */
    protected List<JsonObject> taken = new ArrayList<>();
    /**
     * Filled by the bus listener and emptied by take(). It is kept apart from taken, so a test can
     * inspect the last batch while new outcomes build up.
     */
    private final List<JsonObject> results = new ArrayList<>();

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh host: no ad objects left from other tests in this JVM.
        AdvEvents.advObjectMap.clear();
        EventCenter.getInstance().addListener(AdvEvents.RESULT_EVENT, 0, new Event.EventListener() {
            @Override
            public void onEvent(Event event) {
                results.add((JsonObject) event.data);
            }
        });
    }

    @After
    public void tearDown() {
        // Resets the static StandInAd settings that tests change, so a delay or forced failure
        // does not carry into the next test in the same JVM.
        StandInAd.failNextLoad = null;
        StandInAd.loadDelayMs = 0;
    }

    /**
     * The host starts the module once it has created the ad objects; the loads' outcomes are
     * dropped.
     */
    protected void start() {
        // A new module instance each time; the take() right after drops the start-up onLoadSuccess
        // outcomes.
        new ULAdvMToutiao().onInitModule();
        take();
    }

    /**
     * The game asks for an ad of a type with its param; the SDK answers on the main looper.
     */
    protected void show(String type, String param) {
        show(type, new JsonObject().add("param", param));
    }

    protected void show(String type, JsonObject data) {
        // For example, type Inter fires eventShowMToutiaoInterAdv.
        EventCenter.getInstance().fireEvent("eventShowMToutiao" + type + "Adv", data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ULAdvObjectBase host(String key) {
        // Keys have the form ULAdvMToutiao + type + "_" + param, e.g. ULAdvMToutiaoSplash_t1.
        return (ULAdvObjectBase) AdvEvents.findAdvObject(key);
    }

    protected static void idleFor(long ms) {
        // Advances the looper clock by ms and runs the posts that fall due, so load delays and
        // retries play out without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper, then gives the outcomes since the last call as "event key", the key
     * without "ULAdvMToutiao" (just "event" for results without a key).
     */
    protected List<String> take() {
        // Idled first so that outcomes still queued on the looper join this batch.
        shadowOf(Looper.getMainLooper()).idle();
        taken = new ArrayList<>(results);
        results.clear();
        List<String> names = new ArrayList<>();
        for (JsonObject result : taken) {
            JsonValue key = result.get("key");
            // For example, event reportShowFail with key ULAdvMToutiaoInter_f1 becomes
            // "reportShowFail Inter_f1"; a key that is not a string adds nothing.
            names.add(result.getString("event", "") + (key.isString() ? " " + key.asString().substring("ULAdvMToutiao".length()) : ""));
        }
        return names;
    }
}
