/*
 * Runs the real-name check against two local HTTP servers on Robolectric. TimeServer answers the
 * game time and RealNameServer holds identities and records reports. The test sets the clock,
 * starts GameActivity with the service url and drives the dialog's fields and buttons by resource
 * name. After each step waitAndShow advances the main looper while sleeping in real time, so
 * answers from server threads can arrive, and prints each new dialog and toast once.
 */
package cn.norrovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import cn.norrovia.idcheck.IdentityCheckManager;
import cn.norrovia.stubs.RealNameServer;
import cn.norrovia.stubs.TimeServer;

/**
 * The real-name check as a game runs it: the time server and the real-name service stand-ins on
 * this machine, a game Activity, and a player who types into the dialog. Prints what the player
 * sees and what the game is told.
 */
@RunWith(RobolectricTestRunner.class)
public class IdCheckExample {

    private Activity activity;
    /**
     * lastDialog and toastCount persist across waitAndShow calls, so a dialog or toast seen once
     * is not printed again.
     */
    private AlertDialog lastDialog;
    private int toastCount;

    @Test
    public void run() throws Exception {
        // The time server listens on the port in the http.proxyPort system property; without that
        // property parseInt throws NumberFormatException and the run stops.
        TimeServer timeServer = new TimeServer(Integer.parseInt(System.getProperty("http.proxyPort")));
        RealNameServer realNameServer = new RealNameServer();
        realNameServer.putIdentity("李四", "110105201501010025", RealNameServer.VERIFIED);
        realNameServer.putIdentity("张三", "110105199003071239", RealNameServer.VERIFIED);
        Calendar friday = Calendar.getInstance();
        // Calendar.set with year through minute keeps the seconds and milliseconds of the current
        // time, so the clock is only minute-exact.
        friday.set(2026, Calendar.DECEMBER, 18, 20, 10);
        timeServer.setClock(friday.getTimeInMillis());

        System.out.println("== a new player starts the game (Friday 20:10)");
        Intent intent = new Intent().putExtra("authUrl", realNameServer.getUrl());
        // setup() runs onCreate, so init2 starts here with the service url taken from the Intent.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        activity = game.get();
        waitAndShow(2000);
        System.out.println("== the player types a wrong ID number");
        submit("李四", "110105201501010024");
        System.out.println("== the player types a minor's identity");
        submit("李四", "110105201501010025");

        System.out.println("== payments: 30 yuan, then 60 yuan");
        // Each limit is queried with checkPayment before pay records the amount, so the second
        // query sees the first payment.
        System.out.println("checkPayment(3000) = " + IdentityCheckManager.getInstance().checkPayment(3000));
        IdentityCheckManager.getInstance().pay(3000);
        System.out.println("checkPayment(6000) = " + IdentityCheckManager.getInstance().checkPayment(6000));
        waitAndShow(200);

        System.out.println("== the game comes back on a Wednesday at noon");
        Calendar wednesday = Calendar.getInstance();
        wednesday.set(2026, Calendar.DECEMBER, 16, 12, 0);
        timeServer.setClock(wednesday.getTimeInMillis());
        // pause then resume drives onPause and onResume through the manager, as a player leaving
        // and returning would.
        game.pause().resume();
        waitAndShow(2000);
        System.out.println("== the player taps the second button and types an adult's identity");
        // The second button is the negative button, because DialogUtils.showChoiceDialog maps its
        // second button to BUTTON_NEGATIVE.
        lastDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitAndShow(500);
        submit("张三", "110105199003071239");
        IdentityCheckManager.getInstance().uploadData();
        // The wait lets the reports from uploadData reach the server before getReports is read.
        waitAndShow(1000);
        System.out.println("reports the real-name service received: " + realNameServer.getReports());
        // The game is paused before the servers stop, so the pause still finds them running.
        game.pause();
        timeServer.stop();
        realNameServer.stop();
    }

    private void submit(String name, String idNumber) {
        EditText nameField = activity.findViewById(id("ul_et_identity_name"));
        System.out.println("player sees the real-name dialog, prefilled: " + nameField.getText()
                + " / " + ((EditText) activity.findViewById(id("ul_et_identity_number"))).getText());
        nameField.setText(name);
        ((EditText) activity.findViewById(id("ul_et_identity_number"))).setText(idNumber);
        activity.findViewById(id("ul_btn_identity_check_submit")).performClick();
        waitAndShow(2000);
    }

    private int id(String name) {
        // getIdentifier returns 0 for an unknown name, and the findViewById that follows then
        // gives no view.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** Runs the main loop for a while and prints each new dialog and toast. */
    private void waitAndShow(long millis) {
        // The end is in real time, and each round advances the looper 10 ms and sleeps at least 10
        // ms, so the looper's clock moves about as far as the real time waited.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only the latest dialog is visible here, so two dialogs opened within one 10 ms round
            // print only the second.
            if (dialog != null && dialog != lastDialog) {
                lastDialog = dialog;
                System.out.println("player sees a dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            }
            // The count, not the text, detects a new toast, so several toasts in one round print
            // once, with the latest text.
            if (ShadowToast.shownToastCount() != toastCount) {
                toastCount = ShadowToast.shownToastCount();
                System.out.println("player sees a toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early.
                return;
            }
        }
    }
}
