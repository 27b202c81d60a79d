/*
 * Shared Robolectric fixture for the library tests. Two stub servers live for the whole test class
 * and are seeded with two verified identities. Before each test the manager and consumption
 * singletons and the static time-point list are reset by reflection, a new Activity is built, and
 * a recording callback is registered. Tests then drive the manager, pump the main looper with
 * waitFor while worker threads answer, and compare the events collected in told.
 */
package cn.norrovia.idcheck;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.norrovia.stubs.RealNameServer;
import cn.norrovia.stubs.TimeServer;

/**
 * Starts the time server (on the test proxy port) and the real-name service, and gives each test
 * a fresh library and game Activity.
 */
public abstract class IdCheckTestBase {

    static final String ADULT_NAME = "张三";
    static final String ADULT_ID = "110105199003071239";
    static final String MINOR_NAME = "李四";
    /** born 2015-01-01: 11 in December 2026 */
    static final String MINOR_ID = "110105201501010025";
    static TimeServer timeServer;
    static RealNameServer realNameServer;

    Activity activity;
    IdentityCheckManager manager;
    /**
     * Holds every manager event as text, for example "age:11", "canPlay:true", or "init:" plus the
     * init2 result. Tests compare its toString.
     */
    final List<String> told = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        // The http.proxyPort system property must be set when the tests run; without it parseInt
        // throws and the whole class fails to start.
        timeServer = new TimeServer(Integer.parseInt(System.getProperty("http.proxyPort")));
        realNameServer = new RealNameServer();
        realNameServer.putIdentity(ADULT_NAME, ADULT_ID, RealNameServer.VERIFIED);
        realNameServer.putIdentity(MINOR_NAME, MINOR_ID, RealNameServer.VERIFIED);
    }

    @AfterClass
    public static void stopServers() {
        timeServer.stop();
        realNameServer.stop();
    }

    @Before
    public void newGame() throws Exception {
        // These singletons and timePointList are static, so without this reset the state left by
        // one test would carry into the next. The list is cleared rather than replaced because the
        // class itself holds it.
        setStatic(IdentityCheckManager.class, "instance", null);
        setStatic(ConsumptionCheck.class, "instance", null);
        ((List<?>) getStatic(IdentityCheckManager.class, "timePointList")).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = IdentityCheckManager.getInstance();
        manager.addCallback(new IdentityCheckManager.CheckCallback() {
            public void onAgeReported(int age) { told.add("age:" + age); }
            public void onFailed(String message) { told.add("failed:" + message); }
            public void onPlayTimeEnded() { told.add("ended"); }
            public void onPlayStateChanged(boolean canPlay) { told.add("canPlay:" + canPlay); }
        });
        setClock(2026, Calendar.DECEMBER, 18, 20, 10); // a Friday, in the allowed hour
    }

    @After
    public void stopTimer() {
        // onPause stops game time from advancing (as the pause check in IdentityCheckManagerTest
        // shows), so no timer keeps ticking into the next test.
        manager.onPause();
    }

    /**
     * month is zero-based, as Calendar expects, hence constants like Calendar.DECEMBER. The local
     * time zone decides which instant is sent to the time server.
     */
    static void setClock(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute, 0);
        timeServer.setClock(c.getTimeInMillis());
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, and setAccessible lets the
     * test reach private statics.
     */
    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Returns the builder rather than a built config so tests can chain maxAttempts, view or
     * rule(null) before build. The rule's json points the library at the stub real-name server.
     */
    DialogConfig.ConfigBuilder config() {
        DialogConfig.RuleData rule = new DialogConfig.RuleData();
        rule.setTitle("app-1");
        rule.setContent("biz-1");
        rule.setJson(new JsonObject().add("url", realNameServer.getUrl()));
        return new DialogConfig.ConfigBuilder().rule(rule);
    }

    /** init2 as a game calls it, then waits for the server time to arrive. */
    void start(DialogConfig config) {
        manager.init2(activity, config, new IdentityCheckCallback() {
            public void onResult(String result) { told.add("init:" + result); }
        });
        waitFor(() -> manager.getGameTime() != 0);
    }

    /**
     * Each round first runs main-looper tasks due within 10 ms, then tests the condition, then
     * sleeps so worker threads such as HttpUtils requests can progress. It fails once 10 seconds
     * have passed. Because the check follows an idle, waitFor(() -> true) just drains the due
     * main-thread tasks once.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Looks the id up by name and searches the whole Activity. It returns null when no attached
     * view has that id, which is how tests tell whether a dialog is showing.
     */
    View view(String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** The open real-name dialog's field, or null. */
    View dialogView(String name) {
        // Returns null whenever popupController is null, even if a view with that name is still
        // attached.
        return manager.popupController == null ? null : view(name);
    }

    static String latestDialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a dialog without a message into the text "null", so only a missing
        // dialog gives null.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
