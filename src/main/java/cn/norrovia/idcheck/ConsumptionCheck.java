/*
 * Keeps per-user spending limits and decides whether a charge needs an anti-addiction notice.
 * updateLimits must run first: it stores the identity in the singleton's userInfo, restores that
 * person's saved counts for the once and month keys, and sets both limits in ConsumptionStore by
 * age band. Until then, showAntiAddictionNotice returns false and the add methods record nothing.
 * showAntiAddictionNotice builds maps with "key" and "increment" and passes them with this
 * singleton to LimitChecker. checkConsumption reads a map of that shape and asks
 * ConsumptionStore.exceedsLimit. addConsumption adds to a stored count and then backs it up for
 * the current identity.
 */
package cn.norrovia.idcheck;

import android.app.Activity;

import cn.norrovia.idcheck.ui.DialogUtils;
import cn.norrovia.idcheck.utils.Logger;
import cn.norrovia.idcheck.utils.ResUtils;

import java.util.HashMap;
import java.util.Map;

public class ConsumptionCheck implements Checker {

    private static final String LOG_TAG = "ULConsumptionCheck";
    /**
     * Single shared instance, created on the first getInstance call; userInfo lives on it.
     */
    private static ConsumptionCheck instance;
    /**
     * Set only by updateLimits; while null, the notice and add methods do nothing.
     */
    private IdentityCheckManager.IdentityInfo userInfo;
    /**
     * The value 0 is passed as the limit amount for under-8s and also as the mode and last
     * setLimit argument.
     */
    private static final int NO_LIMIT = 0;
    /**
     * Amounts are in the same units as the stored counts, which the month log divides by 100, so
     * 5000 prints as 50.0.
     */
    private static final int ONCE_LIMIT_8_TO_15 = 5000;
    private static final int MONTH_LIMIT_8_TO_15 = 20000;
    private static final int ONCE_LIMIT_16_TO_17 = 10000;
    private static final int MONTH_LIMIT_16_TO_17 = 40000;
    /**
     * These strings serve both as ConsumptionStore keys and as the "key" value in the maps given
     * to checkConsumption.
     */
    public static final String ONCE_LIMIT_KEY = "consumption_limit_by_once";
    public static final String MONTH_LIMIT_KEY = "consumption_limit_by_month";


    private ConsumptionCheck() {
    }

    protected static ConsumptionCheck getInstance() {
        if (instance == null) {
            instance = new ConsumptionCheck();
        }
        return instance;
    }

    @Override
    public boolean checkConsumption(Object obj) {
        // obj must be a Map whose "key" is a String and whose "increment" is an Integer. A non-Map
        // throws ClassCastException, and a missing increment throws NullPointerException when it
        // is unboxed to int.
        Map<String, Object> consumption = (Map) obj;
        String key = (String) consumption.get("key");
        int increment = (int) consumption.get("increment");
        // 查看余额
        ConsumptionStore consumptionStore = ConsumptionStore.getInstance();
        Activity activity = IdentityCheckManager.getInstance().getActivity();
        return consumptionStore.exceedsLimit(activity, key, increment);
    }

    /**
     * Returns true only when the over-limit or under-8 notice dialog is shown. Identity type 0
     * shows a choice dialog but still returns false. Any other identity type, adults, and 8-to-17s
     * under both limits all return false without a dialog.
     */
    protected boolean showAntiAddictionNotice(int increment) {
        Activity activity = IdentityCheckManager.getInstance().getActivity();
        if (userInfo != null) {
            switch (userInfo.getIdentityType()) {
                case 0:
                    String touristNotice = activity.getResources().getString(ResUtils.getStringId(activity, "ul_identity_check_anti_addiction_tourist_charge_notice"));
                    // The listener given here finishes the activity through finishOnUiThread.
                    DialogUtils.showChoiceDialog(
                            activity, IdentityCheckManager.noticeTitle, touristNotice, "确定", "实名认证", null,
                            new DialogUtils.DialogClickListener() {
                                @Override
                                public void onClick() {
                                    IdentityCheckManager.getInstance().finishOnUiThread(activity);
                                }
                            }, -1);
                    return false;
                case 1:
                    String noticeContent = "";
                    // 单次限额
                    Map<String, Object> onceLimited = new HashMap<>();
                    onceLimited.put("key", ONCE_LIMIT_KEY);
                    onceLimited.put("increment", increment);
                    // 月份限额
                    Map<String, Object> monthLimited = new HashMap<>();
                    monthLimited.put("key", MONTH_LIMIT_KEY);
                    monthLimited.put("increment", increment);
                    // Logs the month total divided by 100, so a stored 2550 logs as 25.5.
                    Logger.info(LOG_TAG, String.format("本月已消费%s元", ((Integer) ConsumptionStore.getInstance().getValue(activity, MONTH_LIMIT_KEY, "countMap")).intValue() / 100.0F));
                    if (userInfo.getAge() < 8) {
                        noticeContent = activity.getResources().getString(ResUtils.getStringId(activity, "ul_identity_check_anti_addiction_below_8_years_old_charge_notice"));
                    } else if (userInfo.getAge() >= 8 && userInfo.getAge() < 18) {
                        // The OR short-circuits, so the month map is not checked once the once map
                        // reports true. Either result being true selects the over-limit text for
                        // the user's band.
                        if (LimitChecker.getInstance().check(onceLimited, getInstance())
                                || LimitChecker.getInstance().check(monthLimited, getInstance())) {
                            // Splits the 8-to-17 range into 8–15 and 16–17. For example, a
                            // 12-year-old gets the 8-to-15 text.
                            if (userInfo.getAge() >= 8 && userInfo.getAge() < 16) {
                                noticeContent = activity.getResources().getString(ResUtils.getStringId(activity, "ul_identity_check_anti_addiction_8_to_15_years_old_out_of_charge_notice"));
                            } else if (userInfo.getAge() >= 16 && userInfo.getAge() < 18) {
                                noticeContent = activity.getResources().getString(ResUtils.getStringId(activity, "ul_identity_check_anti_addiction_16_to_17_years_old_out_of_charge_notice"));
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                    DialogUtils.showNoticeDialog(activity, IdentityCheckManager.noticeTitle, noticeContent, null, -1);
                    return true;
            }
        }
        return false;
    }

    /**
     * Adds only to the month count; the once count is left unchanged.
     */
    protected void addMonthConsumption(int amount) {
        if (userInfo == null) {
            return;
        }
        addConsumption(MONTH_LIMIT_KEY, amount);
    }

    protected void addConsumption(String key, int amount) {
        if (userInfo == null) {
            return;
        }
        // The backup runs after the add, for the same key.
        ConsumptionStore.getInstance().addCount(IdentityCheckManager.getInstance().getActivity(), key, amount);
        IdentityChecker.backupCountData(IdentityCheckManager.getInstance().getActivity(), userInfo, key);
    }

    /**
     * A null argument is ignored. An identity with the same number as the current one also returns
     * early, so that person's counts are not restored again and the limits are not reset. A
     * different identity replaces userInfo and reloads everything.
     */
    protected void updateLimits(IdentityCheckManager.IdentityInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (this.userInfo != null
                && userInfo != null
                && this.userInfo.getIdentityNumber().equals(userInfo.getIdentityNumber())) {
            return;
        }
        this.userInfo = userInfo;
        Activity activity = IdentityCheckManager.getInstance().getActivity();
        // Saved counts for both keys are restored before any limit is set.
        IdentityChecker.restoreCountData(activity, userInfo, ONCE_LIMIT_KEY);
        IdentityChecker.restoreCountData(activity, userInfo, MONTH_LIMIT_KEY);
        Logger.info(LOG_TAG, "最近一月消费:" + ConsumptionStore.getInstance().getValue(activity, MONTH_LIMIT_KEY, "countMap"));
        // Age bands: under 8 gets 0 for both limits; 8–15 gets 5000 once and 20000 per month;
        // 16–17 gets 10000 and 40000. Each minor band passes MODE_ONCE or MODE_MONTH.
        if (this.userInfo.getAge() < 8) {
            Logger.info(LOG_TAG, "当前用户单次消费额度为0");
            Logger.info(LOG_TAG, "当前用户月消费额度为0");
            ConsumptionStore.getInstance().setLimit(activity, ONCE_LIMIT_KEY, NO_LIMIT, ConsumptionStore.MODE_ONCE, NO_LIMIT);
            ConsumptionStore.getInstance().setLimit(activity, MONTH_LIMIT_KEY, NO_LIMIT, ConsumptionStore.MODE_MONTH, NO_LIMIT);
        } else if (this.userInfo.getAge() >= 8 && this.userInfo.getAge() < 16) {
            Logger.info(LOG_TAG, "当前用户单次消费额度为" + ONCE_LIMIT_8_TO_15);
            Logger.info(LOG_TAG, "当前用户月消费额度为" + MONTH_LIMIT_8_TO_15);
            ConsumptionStore.getInstance().setLimit(activity, ONCE_LIMIT_KEY, ONCE_LIMIT_8_TO_15, ConsumptionStore.MODE_ONCE, NO_LIMIT);
            ConsumptionStore.getInstance().setLimit(activity, MONTH_LIMIT_KEY, MONTH_LIMIT_8_TO_15, ConsumptionStore.MODE_MONTH, NO_LIMIT);
        } else if (this.userInfo.getAge() >= 16 && this.userInfo.getAge() < 18) {
            Logger.info(LOG_TAG, "当前用户单次消费额度为" + ONCE_LIMIT_16_TO_17);
            Logger.info(LOG_TAG, "当前用户月消费额度为" + MONTH_LIMIT_16_TO_17);
            ConsumptionStore.getInstance().setLimit(activity, ONCE_LIMIT_KEY, ONCE_LIMIT_16_TO_17, ConsumptionStore.MODE_ONCE, NO_LIMIT);
            ConsumptionStore.getInstance().setLimit(activity, MONTH_LIMIT_KEY, MONTH_LIMIT_16_TO_17, ConsumptionStore.MODE_MONTH, NO_LIMIT);
        } else {
            Logger.info(LOG_TAG, "当前用户消费不受限");
            // Adults are given the 16–17 amounts, but with NO_LIMIT in the third argument where
            // the minor bands pass MODE_ONCE and MODE_MONTH.
            ConsumptionStore.getInstance().setLimit(activity, ONCE_LIMIT_KEY, ONCE_LIMIT_16_TO_17, NO_LIMIT, NO_LIMIT);
            ConsumptionStore.getInstance().setLimit(activity, MONTH_LIMIT_KEY, MONTH_LIMIT_16_TO_17, NO_LIMIT, NO_LIMIT);
        }
    }
}
