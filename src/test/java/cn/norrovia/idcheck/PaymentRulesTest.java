/*
 * Checks payment limits through the manager by switching the verified identity between ID numbers
 * of chosen ages at the fixed test clock. Each become call verifies a new identity and drains the
 * main looper once. After that, checkPayment applies that identity's age band and month total.
 */
package cn.norrovia.idcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Payment limits by age band, per month and per identity. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest extends IdCheckTestBase {

    private void become(String idNumber) {
        manager.verifyIdentity(activity, "周八", idNumber);
        // waitFor(() -> true) only runs the main-thread tasks already due, so anything
        // verifyIdentity posted is delivered before the checks.
        waitFor(() -> true);
    }

    @Test
    public void singleLimitsChangeAtTheBandEdges() {
        start(config().maxAttempts(2).build());
        // Ages are counted to the day, so one day before a birthday still falls in the younger
        // band.
        become("110105200812180027"); // 18 today: no limit
        assertTrue(manager.checkPayment(1000000));
        // Under 8, any amount is refused.
        become("110105201901010032"); // 7
        assertFalse(manager.checkPayment(1));
        become("110105201012190010"); // 15 until tomorrow
        assertTrue(manager.checkPayment(5000));
        assertFalse(manager.checkPayment(5001));
        // From 16 the single-payment limit rises to 10000, and it still stops at 10000 at 17.
        become("110105201012180015"); // 16 today
        assertTrue(manager.checkPayment(10000));
        assertFalse(manager.checkPayment(10001));
        become("110105200812190022"); // 17 until tomorrow
        assertFalse(manager.checkPayment(10001));
    }

    @Test
    public void monthTotalStartsAgainInANewMonth() {
        // Set one minute before the month ends, so two minutes of game time cross into a new
        // month.
        setClock(2026, Calendar.DECEMBER, 31, 23, 59);
        start(config().maxAttempts(2).build());
        become("110105201012180015"); // 16
        // After 40000 in this month even 1 is refused, until game time moves into the next month.
        manager.pay(40000);
        assertFalse(manager.checkPayment(1));
        manager.setGameTime(manager.getGameTime() + 2 * 60 * 1000);
        assertTrue(manager.checkPayment(10000));
        manager.pay(10000);
        assertTrue(manager.checkPayment(10000));
        // Only the new month's 10000 is stored for the current identity in the countMap group.
        assertEquals(10000, ConsumptionStore.getInstance().getValue(activity, ConsumptionCheck.MONTH_LIMIT_KEY, "countMap"));
    }

    @Test
    public void eachIdentityKeepsItsOwnMonthTotal() {
        start(config().maxAttempts(2).build());
        become("110105201012190010"); // 15
        manager.pay(20000);
        assertFalse(manager.checkPayment(1));
        // Each ID keeps its own total: the 16-year-old starts from zero, and switching back to the
        // 15-year-old brings back its full total.
        become("110105201012180015"); // 16, new
        assertTrue(manager.checkPayment(10000));
        manager.pay(100);
        become("110105201012190010");
        assertFalse(manager.checkPayment(1));
        become("110105201012180015");
        // The store reads the current identity's total, here the 100 paid as the 16-year-old.
        assertEquals(100, ConsumptionStore.getInstance().getValue(activity, ConsumptionCheck.MONTH_LIMIT_KEY, "countMap"));
    }
}
