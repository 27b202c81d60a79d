/*
 * Keeps per-key consumption counts and limits in PreferenceStore, using the manager's game time as
 * its clock. setLimit stores a limit, addCount adds to the count of the current period, and
 * exceedsLimit tells whether a further amount would go over. Both addCount and exceedsLimit use
 * isSamePeriod to decide whether the stored count still applies. getInstance creates the one
 * instance on first call.
 */
package cn.norrovia.idcheck;

import android.content.Context;

import java.util.Calendar;

import cn.norrovia.idcheck.utils.PreferenceStore;

/**
 * Consumption counts per limit key, kept as strings in the PreferenceStore groups countMap,
 * countMaxMap, countTimeMap, countIntervalModeMap and countIntervalMap. Interval mode 3 counts
 * per calendar month, 6 per single payment, 0 sets no limit. The clock is the game time.
 */
class ConsumptionStore {

    static final int MODE_NO_LIMIT = 0;
    static final int MODE_MONTH = 3;
    static final int MODE_ONCE = 6;
    private static ConsumptionStore instance;

    static ConsumptionStore getInstance() {
        if (instance == null) {
            instance = new ConsumptionStore();
        }
        return instance;
    }

    /**
     * @return Integer, or Long for countTimeMap; 0 when missing
     */
    Object getValue(Context context, String key, String field) {
        // The field name is the PreferenceStore group and the key the entry in it; a stored string
        // that is not a number throws NumberFormatException.
        String value = PreferenceStore.getInstance().getString(context, field, key, null);
        if ("countTimeMap".equals(field)) {
            return value == null ? 0L : Long.valueOf(value);
        }
        return value == null ? 0 : Integer.valueOf(value);
    }

    private void put(Context context, String key, String field, long value) {
        PreferenceStore.getInstance().putString(context, field, key, String.valueOf(value));
    }

    private long now() {
        return IdentityCheckManager.getInstance().getGameTime();
    }

    /**
     * Sets the limit and keeps the count; a key without a period start gets one now.
     */
    void setLimit(Context context, String key, int max, int intervalMode, int interval) {
        put(context, key, "countMaxMap", max);
        put(context, key, "countIntervalModeMap", intervalMode);
        put(context, key, "countIntervalMap", interval);
        // Writing the count back unchanged turns a missing count into a stored "0".
        put(context, key, "countMap", (Integer) getValue(context, key, "countMap"));
        // A stored start of 0, or none, means the key has no period start yet.
        if ((Long) getValue(context, key, "countTimeMap") == 0L) {
            put(context, key, "countTimeMap", now());
        }
    }

    /**
     * The count of a period that has ended starts again from 0.
     */
    void addCount(Context context, String key, int amount) {
        int count = 0;
        // isSamePeriod is false for every non-monthly key, so there each call stores just the
        // amount: a count of 5 with amount 2 becomes 2.
        if (isSamePeriod(context, key)) {
            count = (Integer) getValue(context, key, "countMap");
        } else {
            put(context, key, "countTimeMap", now());
        }
        put(context, key, "countMap", count + amount);
    }

    boolean exceedsLimit(Context context, String key, int increment) {
        int mode = (Integer) getValue(context, key, "countIntervalModeMap");
        if (mode == MODE_NO_LIMIT) {
            return false;
        }
        // Monthly with max 10: a count of 8 this month plus 3 gives 11 > 10, true; in a later
        // month the count is taken as 0, so 3 is false. In mode 6 only the increment counts, so
        // with max 5 an increment of 6 is true.
        int count = mode == MODE_ONCE || !isSamePeriod(context, key) ? 0 : (Integer) getValue(context, key, "countMap");
        return count + increment > (Integer) getValue(context, key, "countMaxMap");
    }

    /**
     * Only a monthly key has a period: the calendar month of its period start.
     */
    boolean isSamePeriod(Context context, String key) {
        if ((Integer) getValue(context, key, "countIntervalModeMap") != MODE_MONTH) {
            return false;
        }
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis((Long) getValue(context, key, "countTimeMap"));
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(now());
        // Both calendars use the default time zone, and the year is compared too, so the same
        // month of another year is a new period.
        return start.get(Calendar.YEAR) == now.get(Calendar.YEAR) && start.get(Calendar.MONTH) == now.get(Calendar.MONTH);
    }
}
