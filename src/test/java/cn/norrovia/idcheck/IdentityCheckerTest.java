/*
 * Unit checks of IdentityChecker's static helpers, with no stub servers: ID number validation, the
 * input checks that toast the first problem, and holiday-date parsing. Toasts are posted to the
 * main looper, so the helper idles it before reading the latest one.
 */
package cn.norrovia.idcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.eclipsesource.json.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Runs under Robolectric because the input checks need an Activity and a main looper for their
 * toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityCheckerTest {

    @Test
    public void idNumberNeedsChecksumUppercaseXAndAPastBirthDate() {
        // 18 characters with a matching check character pass, and changing only the last digit
        // fails. An uppercase X check character passes but a lowercase x does not, and 17
        // characters fail.
        assertTrue(IdentityChecker.isValidIdNumber("110105199003071239"));
        assertFalse(IdentityChecker.isValidIdNumber("110105199003071238"));
        assertTrue(IdentityChecker.isValidIdNumber("11010519900307101X"));
        assertFalse(IdentityChecker.isValidIdNumber("11010519900307101x"));
        assertFalse(IdentityChecker.isValidIdNumber("11010519900307123"));
        // 2099-01-01, with its right check character
        assertFalse(IdentityChecker.isValidIdNumber("110105209901010012"));
    }

    private String firstMessage(Activity activity, String name, String idNumber) {
        ShadowToast.reset();
        boolean valid = IdentityChecker.validateIdentityInput(activity, name, idNumber);
        shadowOf(Looper.getMainLooper()).idle();
        // A valid pair must show no toast and an invalid one must show some toast, which ties the
        // return value to the message.
        assertEquals(valid, ShadowToast.getTextOfLatestToast() == null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void inputCheckToastsOnlyTheFirstFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The checks run in a fixed order: both empty, name empty, ID empty, name format, then ID
        // format; only the first failure is toasted. "Tom" is rejected as a name, while a name
        // with a middle dot passes on to the ID check.
        assertEquals(IdentityCheckManager.nameAndIdEmptyMessage, firstMessage(activity, "", ""));
        assertEquals(IdentityCheckManager.nameEmptyMessage, firstMessage(activity, "", "12x"));
        assertEquals(IdentityCheckManager.idNumberEmptyMessage, firstMessage(activity, "张三", ""));
        assertEquals(IdentityCheckManager.nameInputHintMessage, firstMessage(activity, "Tom", "12x"));
        assertEquals(IdentityCheckManager.idNumberInputHintMessage, firstMessage(activity, "阿依·买买提", "12x"));
        assertNull(firstMessage(activity, "张三", "110105199003071239"));
    }

    @Test
    public void holidayDatesSkipBadEntriesAndKnowLeapYears() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int leap = year;
        // Steps to the first leap year at or after the current year by the Gregorian rule:
        // divisible by 4, and not by 100 unless also by 400.
        while (leap % 4 != 0 || (leap % 100 == 0 && leap % 400 != 0)) {
            leap++;
        }
        int common = leap + 1;
        // "abc" is not a year and the previous year is past, so both are skipped. Month 13, "x"
        // and an empty month add nothing. February 30, "a", April 31, February 29 of a common
        // year, day 32 and day 0 are all dropped.
        String json = "{\"abc\":{\"1\":[1]}, \"" + (year - 1) + "\":{\"1\":[1]},"
                + "\"" + leap + "\":{\"13\":[1], \"x\":[1], \"3\":[], \"2\":[29, 30, \"a\"], \"4\":[30, 31]},"
                + "\"" + common + "\":{\"2\":[28, 29], \"12\":[31, 32, 0]}}";
        List<String> days = new ArrayList<>();
        // The list comparison requires exactly the four valid dates, in this order.
        for (Calendar c : IdentityChecker.parseHolidayDates(Json.parse(json).asObject())) {
            days.add(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
        }
        List<String> expected = new ArrayList<>();
        expected.add(leap + "-2-29");
        expected.add(leap + "-4-30");
        expected.add(common + "-2-28");
        expected.add(common + "-12-31");
        assertEquals(expected, days);
        // A null object gives an empty list rather than an exception.
        assertTrue(IdentityChecker.parseHolidayDates(null).isEmpty());
    }
}
