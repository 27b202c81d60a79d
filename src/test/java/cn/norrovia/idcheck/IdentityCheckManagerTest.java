/*
 * End-to-end scenarios of the identity and anti-addiction flow, each run against the stub servers
 * from IdCheckTestBase. A test either saves an identity or types one into the real-name dialog,
 * then starts the library through start. It then checks the recorded callbacks, the latest alert
 * message or toast, and which dialog views are attached. Game time, pausing and resuming, payment
 * checks, and the dialog's links and buttons each get one scenario.
 */
package cn.norrovia.idcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.norrovia.R;
import cn.norrovia.idcheck.utils.PreferenceStore;

/** What a game does with the library, each case from init2 as the game starts it. */
@RunWith(RobolectricTestRunner.class)
public class IdentityCheckManagerTest extends IdCheckTestBase {

    /**
     * Stores an identity as if the player had verified earlier, so start opens no real-name
     * dialog. The IdentityInfo constructor takes the ID number before the name.
     */
    private void saveIdentity(String name, String idNumber) {
        IdentityChecker.saveIdentityInfo(activity, new IdentityCheckManager.IdentityInfo(idNumber, name));
    }

    @Test
    public void startChecksArgumentsThenGreetsAVerifiedMinor() {
        // The first call has no Activity and the second has a config whose rule is null. Both fail
        // through the result callback, whose text already begins with "init:", hence the doubled
        // prefix in told.
        manager.init2(null, config().build(), result -> told.add("init:" + result));
        manager.init2(activity, config().rule(null).build(), result -> told.add("init:" + result));
        assertEquals("[init:init:Activity cannot be null, init:init:OfficialAuthenticationConfig cannot be null]", told.toString());
        told.clear();

        saveIdentity(MINOR_NAME, MINOR_ID);
        start(config().build());
        // The server records a minor's report as 1 plus the ID number;
        // uploadVerifiedStateAndCallbacks shows 0 for an adult.
        waitFor(() -> realNameServer.getReports().contains("1:" + MINOR_ID));
        assertEquals("[age:11]", told.toString());
        // The greeting for the 11-year-old joins the remaining-time sentence to the 8-to-15
        // payment notice with a blank line.
        assertEquals("您已被识别为未成年人，今日剩余游戏时间50分钟。\n\n"
                + activity.getString(R.string.ul_identity_check_anti_addiction_8_to_15_years_old_charge_notice), latestDialogMessage());
        assertNull(manager.popupController);

        // Game time must first be seen advancing, so the frozen value below cannot come from a
        // timer that never started.
        long started = manager.getGameTime();
        waitFor(() -> manager.getGameTime() > started);
        manager.onPause();
        // The short sleep lets a tick already under way finish before the paused value is read.
        // The 1100 ms that follow span more than a second in which game time must not move.
        sleep(50);
        long paused = manager.getGameTime();
        sleep(1100);
        assertEquals(paused, manager.getGameTime());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void newPlayerVerifiesInTheDialog() {
        // No saved identity, so start opens the real-name dialog.
        start(config().build());
        ((EditText) dialogView("ul_et_identity_name")).setText(ADULT_NAME);
        ((EditText) dialogView("ul_et_identity_number")).setText(ADULT_ID);
        dialogView("ul_btn_identity_check_submit").performClick();
        // The dialog closes only after the stub server's answer comes back, hence the wait before
        // the checks.
        waitFor(() -> manager.popupController == null);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        // The adult's age is reported as 36 at the fixed test clock.
        assertEquals("[age:36]", told.toString());
        assertTrue(manager.isRealNameVerified(activity));
        assertNull(view("ul_et_identity_name"));
    }

    @Test
    public void playTimeEndsWithTheHourAndResumeChecksTheTimeAgain() {
        saveIdentity(MINOR_NAME, MINOR_ID);
        Calendar c = Calendar.getInstance();
        // Two seconds before the allowed hour that newGame's clock falls in comes to an end.
        c.set(2026, Calendar.DECEMBER, 18, 20, 59, 58);
        timeServer.setClock(c.getTimeInMillis());
        start(config().build());
        String playTimeEnd = activity.getString(R.string.ul_identity_check_anti_addiction_play_time_end_notice);
        waitFor(() -> playTimeEnd.equals(latestDialogMessage()));
        // The negative button of the play-time-end alert leads back to the real-name dialog,
        // prefilled with the saved ID number.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> dialogView("ul_et_identity_number") != null);
        assertEquals(MINOR_ID, ((EditText) dialogView("ul_et_identity_number")).getText().toString());

        manager.onPause();
        // Weekday noon lies outside the allowed play times, so the time check on onResume shows
        // the forbidden-time notice and play is no longer allowed.
        setClock(2026, Calendar.DECEMBER, 16, 12, 0); // a Wednesday
        manager.onResume();
        String forbidden = activity.getString(R.string.ul_identity_check_anti_addiction_forbidden_time_notice);
        waitFor(() -> forbidden.equals(latestDialogMessage()));
        assertFalse(manager.isPlayAllowed());
    }

    @Test
    public void paymentsOfAMinorStayWithinTheLimits() {
        saveIdentity(MINOR_NAME, MINOR_ID);
        start(config().build());
        // An 11-year-old may spend up to 5000 in one payment; 5001 is refused with the
        // out-of-charge notice.
        assertTrue(manager.checkPayment(5000));
        assertFalse(manager.checkPayment(5001));
        assertEquals(activity.getString(R.string.ul_identity_check_anti_addiction_8_to_15_years_old_out_of_charge_notice),
                latestDialogMessage());
        // pay records amounts without checking them, so 15000 is stored even though it is over the
        // single limit. After 20000 in total, even 1 is refused.
        manager.pay(15000);
        manager.pay(5000);
        assertFalse(manager.checkPayment(1));
        // The month total is kept in the preferences group "history_countMap" plus the ID number,
        // under MONTH_LIMIT_KEY.
        assertEquals(20000, PreferenceStore.getInstance().getInt(activity, "history_countMap" + MINOR_ID,
                ConsumptionCheck.MONTH_LIMIT_KEY, 0));
    }

    @Test
    public void dialogLinksButtonsPrefillHostedViewAndRotation() {
        // A name saved in the identityInputHistory group is prefilled into the dialog.
        PreferenceStore.getInstance().putString(activity, "identityInputHistory", "name", "王五");
        TextView hosted = new TextView(activity);
        // hosted is a game-supplied view that the dialog must attach.
        start(config().maxAttempts(1).view(hosted).build());
        EditText name = (EditText) dialogView("ul_et_identity_name");
        assertEquals("王五", name.getText().toString());
        assertNotNull(hosted.getParent());
        dialogView("ul_et_identity_name_clear").performClick();
        assertEquals("", name.getText().toString());
        ((EditText) dialogView("ul_et_identity_number")).setText("1101");

        // Across a configuration change, the typed ID number and the hosted view must both stay in
        // place.
        manager.onConfigurationChanged(new Configuration());
        assertEquals("1101", ((EditText) dialogView("ul_et_identity_number")).getText().toString());
        assertNotNull(hosted.getParent());

        // The rules link swaps the real-name dialog for the rules dialog held in primaryDialog;
        // confirming swaps back and clears it.
        dialogView("ul_btn_identity_check_anti_addiction_rule_click").performClick();
        waitFor(() -> view("ul_identity_check_anti_addiction_rules_dialog_confirm") != null);
        assertNull(view("ul_et_identity_name"));
        assertNotNull(manager.primaryDialog);
        view("ul_identity_check_anti_addiction_rules_dialog_confirm").performClick();
        waitFor(() -> view("ul_et_identity_name") != null);
        assertNull(view("ul_identity_check_anti_addiction_rules_dialog_confirm"));
        assertNull(manager.primaryDialog);

        // The question link opens secondaryDialog with a visible confirm button, and confirming
        // returns to the real-name dialog.
        dialogView("ul_btn_identity_check_anti_addiction_question_click").performClick();
        waitFor(() -> manager.secondaryDialog != null);
        assertEquals(View.VISIBLE, view("ul_identity_check_anti_addiction_rules_dialog_confirm").getVisibility());
        view("ul_identity_check_anti_addiction_rules_dialog_confirm").performClick();
        waitFor(() -> view("ul_et_identity_name") != null);
        // By this point two onPlayStateChanged(true) calls have been recorded.
        assertEquals("[canPlay:true, canPlay:true]", told.toString());

        // The close button dismisses the dialog and clears popupController.
        dialogView("ul_btn_identity_check_close").performClick();
        waitFor(() -> manager.popupController == null);
        assertNull(view("ul_et_identity_name"));
    }

    @Test
    public void uploadVerifiedStateAndCallbacks() {
        start(config().build());
        // isRealNameVerified reads the saved identity on every call, so saving one changes the
        // answer without restarting.
        assertFalse(manager.isRealNameVerified(activity));
        saveIdentity(ADULT_NAME, ADULT_ID);
        assertTrue(manager.isRealNameVerified(activity));
        // uploadData reports the adult to the server as 0 plus the ID number.
        manager.uploadData();
        waitFor(() -> realNameServer.getReports().contains("0:" + ADULT_ID));

        IdentityCheckManager.CheckCallback extra = new IdentityCheckManager.CheckCallback() {
            public void onAgeReported(int age) { told.add("extra:" + age); }
            public void onFailed(String message) { }
            public void onPlayTimeEnded() { }
            public void onPlayStateChanged(boolean canPlay) { }
        };
        manager.addCallback(extra);
        // No waitFor follows verifyIdentity, so the age callbacks arrive within the call. The
        // extra callback hears only the first call, which shows that removeCallback takes effect
        // at once.
        manager.verifyIdentity(activity, ADULT_NAME, ADULT_ID);
        manager.removeCallback(extra);
        manager.verifyIdentity(activity, ADULT_NAME, ADULT_ID);
        assertEquals("[age:36, extra:36, age:36]", told.toString());
    }
}
