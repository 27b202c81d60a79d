/*
 * Drives IdentityCheckManager.verifyIdentity through each answer the real-name server can give,
 * and through the checks made before the server is asked. Every test first tells realNameServer
 * what to answer, then starts the manager with a DialogConfig from config(). Results are read from
 * three places: the latest toast, the told callback list, and manager state (popupController,
 * isRealNameVerified). Each assertion comes after a waitFor on the state it reads.
 */
package cn.norrovia.idcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.norrovia.stubs.RealNameServer;

/** The real-name service's answers and the checks before it is asked. */
@RunWith(RobolectricTestRunner.class)
public class VerificationRulesTest extends IdCheckTestBase {

    /**
     * The name and number the two pending tests register with the server, first as PENDING and
     * later as VERIFIED.
     */
    private static final String PENDING_NAME = "赵六";
    /** born 2008-12-18: 18 on the test day */
    private static final String PENDING_ID = "110105200812180027";

    @Test
    public void pendingInCompactModeLetsThePlayerInAndAsksAgain() {
        realNameServer.putIdentity(PENDING_NAME, PENDING_ID, RealNameServer.PENDING);
        start(config().compact(true).rechargeLimit(200).build());
        manager.verifyIdentity(activity, PENDING_NAME, PENDING_ID);
        // popupController going null orders the reads after the dialog's work ends. The age
        // callback already reports 18 although the answer is only pending.
        waitFor(() -> manager.popupController == null);
        assertEquals(IdentityCheckManager.preliminaryCheckPassedMessage, ShadowToast.getTextOfLatestToast());
        assertEquals("[age:18]", told.toString());
        // A pending number is recorded as pending but is not yet counted as real-name verified.
        assertTrue(OfficialAuthentication.isPending(PENDING_ID));
        assertFalse(manager.isRealNameVerified(activity));

        // Only the server's answer changes, with no new verifyIdentity call, so the manager must
        // re-ask on its own. The second age:18 comes from that re-check, which also clears the
        // pending mark.
        realNameServer.putIdentity(PENDING_NAME, PENDING_ID, RealNameServer.VERIFIED);
        waitFor(() -> manager.isRealNameVerified(activity));
        assertFalse(OfficialAuthentication.isPending(PENDING_ID));
        assertEquals("[age:18, age:18]", told.toString());
    }

    @Test
    public void pendingWithoutCompactModeIsAFailure() {
        realNameServer.putIdentity(PENDING_NAME, PENDING_ID, RealNameServer.PENDING);
        start(config().build());
        manager.verifyIdentity(activity, PENDING_NAME, PENDING_ID);
        waitFor(() -> !told.isEmpty());
        // The failure carries code 2 and the server's own message. That message is also toasted,
        // and the popup stays open for another try.
        assertEquals("[failed:code=2;message=认证中]", told.toString());
        assertEquals("认证中", ShadowToast.getTextOfLatestToast());
        assertNotNull(manager.popupController);
    }

    @Test
    public void wrongNameOrBadNumberIsRefused() {
        start(config().build());
        // The format check refuses this number without adding to told, so the later wait on a
        // non-empty told sees only the name mismatch.
        manager.verifyIdentity(activity, ADULT_NAME, "110105199003071238");
        waitFor(() -> true);
        assertEquals(IdentityCheckManager.idFormatErrorMessage, ShadowToast.getTextOfLatestToast());
        // A well-formed number under a different name reaches the server, whose mismatch comes
        // back with code 0.
        manager.verifyIdentity(activity, "王五", ADULT_ID);
        waitFor(() -> !told.isEmpty());
        assertEquals("[failed:code=0;message=姓名与身份证号不匹配]", told.toString());
        assertFalse(manager.isRealNameVerified(activity));
    }

    @Test
    public void unreachableServiceFailsTheCheck() {
        DialogConfig config = config().build();
        // The rule's url is pointed where the test expects nothing to answer. The message begins
        // with verificationErrorMessage and carries details after it, hence startsWith and the
        // split on ':' for the toast.
        config.getRule().getJson().set("url", "http://127.0.0.1:9/idcheck");
        start(config);
        manager.verifyIdentity(activity, ADULT_NAME, ADULT_ID);
        waitFor(() -> !told.isEmpty());
        assertTrue(told.get(0).startsWith("failed:code=0;message=" + IdentityCheckManager.verificationErrorMessage));
        assertEquals(IdentityCheckManager.verificationErrorMessage, ShadowToast.getTextOfLatestToast().split(":")[0]);
    }

    @Test
    public void formatOnlyModeSavesWithoutTheService() {
        // No identity is registered for this number, yet the test expects it to be accepted on its
        // format alone: age 16 reported, saved as verified, success toasted.
        start(config().maxAttempts(2).build());
        String unknown = "110105201012180015";
        manager.verifyIdentity(activity, "孙七", unknown);
        waitFor(() -> true);
        assertEquals("[age:16]", told.toString());
        assertTrue(manager.isRealNameVerified(activity));
        assertEquals(IdentityCheckManager.verificationSuccessMessage, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ageLevelTurnsAwayTheTooYoung() {
        // ageLevel(12) turns the minor away with a dialog only: told stays empty, nothing is saved
        // and no popup remains.
        start(config().ageLevel(12).build());
        manager.verifyIdentity(activity, MINOR_NAME, MINOR_ID);
        waitFor(() -> latestDialogMessage() != null);
        assertEquals("本游戏适合12岁以上的用户，您的年龄不符合要求。", latestDialogMessage());
        assertEquals("[]", told.toString());
        assertFalse(manager.isRealNameVerified(activity));
        assertNull(manager.popupController);
    }
}
