/*
 * Runs an age gate and play-time control flow on Android. A caller runs init2 once with an
 * Activity and a DialogConfig. init2 validates the config, initialises OfficialAuthentication,
 * builds the list of allowed hours and then fetches a server time over HTTP before anything is
 * timed. Identity data enters through verifyIdentity, which checks the input locally and then
 * either reuses the stored record, accepts a format-only check, or asks OfficialAuthentication and
 * acts on its result code. Once an IdentityInfo is known, updateAntiAddiction stores it; for
 * minors it shows a remaining-time notice and starts a one-second Timer that advances
 * gameTimeMillis and asks the TimeCallback whether play must stop. All these paths share the
 * singleton's fields (gameTimeMillis, antiAddictionInfo, config, activity and the static
 * timePointList), and listeners registered through addCallback hear about ages, failures and the
 * end of play.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.norrovia.idcheck.utils.HttpUtils;
import cn.norrovia.idcheck.utils.JsonUtils;
import cn.norrovia.idcheck.utils.Logger;
import cn.norrovia.idcheck.utils.ResUtils;
import cn.norrovia.idcheck.ui.DialogUtils;
import cn.norrovia.idcheck.ui.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One shared instance is reached through getInstance. Nearly every public method logs an error and
 * returns early until init2 has set initialized, so init2 must run before verifyIdentity,
 * checkPayment, pay, uploadData, isRealNameVerified or finishOnUiThread do anything.
 */
public class IdentityCheckManager {

    /**
     * The game timer polls this on each one-second tick. isTimeUp is asked first, and onTick runs
     * only when it returned false and gameTimeMillis has already been advanced by 1000.
     */
    public interface TimeCallback {
        void onTick();

        boolean isTimeUp();
    }

    static final String logTag = "ULIdentityCheckManager";

    /**
     * The notify methods deliver these events to every registered listener in registration order,
     * so a listener added twice is called twice.
     */
    public interface CheckCallback {
        void onAgeReported(int age);

        void onFailed(String message);

        void onPlayTimeEnded();

        void onPlayStateChanged(boolean canPlay);
    }

    /**
     * Age is worked out once, in the two-argument constructor, from digits of the number and the
     * current game time. An IdentityInfo built before the server time arrives therefore measures
     * age against a gameTimeMillis of 0.
     */
    public static class IdentityInfo {
        /**
         * These empty strings and the -1 age are what the no-argument constructor leaves, so
         * getIdentityType reports 0 for such an object.
         */
        private String identityNumber = "";
        private String name = "";
        private int age = -1;

        public IdentityInfo() {

        }

        public IdentityInfo(String identityNumber, String name) {
            this.identityNumber = identityNumber;
            this.name = name;
            this.age = calculateAgeFromId(identityNumber);
        }

        /**
         * Reads the birth date from fixed positions: characters 6-9 give the year, 10-11 the month
         * and 12-13 the day. It expects at least 14 characters with digits in those places;
         * shorter or non-numeric input throws from substring or parseInt, while null or empty
         * input returns -1.
         */
        public static int calculateAgeFromId(String idNumber) {
            if (idNumber == null || "".equals(idNumber)) {
                return -1;
            }
            int year = Integer.parseInt(idNumber.substring(6, 10));
            int month = Integer.parseInt(idNumber.substring(10, 12));
            int day = Integer.parseInt(idNumber.substring(12, 14));

            // Calendar.getInstance starts at the current moment and set overrides the listed
            // fields; the month is passed exactly as read from the number, and milliseconds keep
            // their current value.
            Calendar birthday = Calendar.getInstance();
            birthday.set(year, month, day, 0, 0, 0);

            Calendar now = Calendar.getInstance();
            // The reference moment comes from the server-based game time held by the singleton,
            // not from the device clock.
            now.setTimeInMillis(IdentityCheckManager.getInstance().getGameTime());
            // A birth moment later than the game time gives age 0 rather than a negative age.
            if (now.before(birthday)) { // 判断生日
                return 0;
            }

            int nowYear = now.get(Calendar.YEAR);
            int nowMonth = now.get(Calendar.MONTH) + 1; // 从0开始
            // Holds a day-of-month difference, not a day; a negative value means the birth day has
            // not yet been reached within the month.
            int nowDay = now.get(Calendar.DATE) - day;

            // Example: birth month 5, day 20, and a game time in month 5 (Calendar.MONTH 4, plus
            // 1), day 10, sixteen years later. This gives monthDiff 0, nowDay -10 and yearDiff 16,
            // so 15 is returned. On day 20 nowDay is 0 and 16 is returned.
            int monthDiff = nowMonth - month;
            int yearDiff = nowYear - year;

            if (monthDiff < 0 || (monthDiff == 0 && nowDay < 0)) { // 没过生日
                return yearDiff - 1;
            }
            return yearDiff;
        }

        public int getAge() {
            return age;
        }

        public String getIdentityNumber() {
            return identityNumber;
        }

        /**
         * @return 0.年龄未知; 1.未成年; 2.已成年;
         */
        public int getIdentityType() {
            // A negative age, whether from the defaults or from an empty number, gives 0. An age
            // of exactly 18 falls on the adult side and gives 2.
            if (age < 0) {
                return 0;
            }
            return age < 18 ? 1 : 2;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            // The string carries the full number and name, and performCheck writes it to the log.
            return "identityNumber=" + getIdentityNumber()
                    + ";" + "name=" + getName()
                    + ";" + "age=" + getAge()
                    + ";" + "identityType=" + getIdentityType()
                    + ".";
        }
    }

    /**
     * Single allowed hour used by init2 when the config supplies no hours. An hour h is allowed
     * when HOUR_OF_DAY equals h, so 20 covers 20:00 to 20:59.
     */
    private static final int defaultTimePoint = 20;
    /**
     * 每次查询的时间间隔(单位:ms)<br>
     * 10分钟=600000ms
     */
    private static final int defaultQueryDelayMs = 10 * 60 * 1000;
    private static final String sdkVersion = "1.9.1";
    /**
     * Created lazily on the first getInstance call and kept from then on.
     */
    private static IdentityCheckManager instance;

    //========================================================
    protected static String confirmButtonText = "确认";
    /**
     * These strings start as built-in defaults. init2 replaces dialogTitle,
     * networkUnavailableMessage, noticeTitle, exitButtonText and confirmButtonText with app
     * resources; the others keep their defaults.
     */
    protected static String exitButtonText = "退出";
    protected static String verificationErrorMessage = "身份信息验证出错";
    /** 不支持15位身份证号 */
    protected static String unsupported15DigitIdMessage = "不支持15位身份证号";
    /** 实名认证成功 */
    protected static String verificationSuccessMessage = "实名认证成功";
    /** 身份证号码格式错误 */
    protected static String idFormatErrorMessage = "身份证号码格式错误";
    /** 防沉迷提示标题 */
    protected static String noticeTitle = "防沉迷提示";
    protected static String preliminaryCheckPassedMessage = "您的身份信息成功通过初步校验，但仍处于认证状态中，后续将对您的身份信息重新进行认证";
    protected static String chineseCharInputMessage = "请输入中文字符";
    /** 姓名输入错误提示 */
    protected static String nameInputHintMessage = "姓名请输入有效字符，中文字符或间隔符·";
    protected static String networkUnavailableMessage = "网络无连接，请检查网络设置";
    /** 姓名和身份证号码不能为空 */
    protected static String nameAndIdEmptyMessage = "姓名与身份证号不能为空";
    protected static String dialogTitle = "提示";
    /** 姓名不能为空 */
    protected static String nameEmptyMessage = "姓名不能为空";
    protected static String nameIdMismatchMessage = "姓名与身份证号不匹配";
    protected static String idNumberEmptyMessage = "身份证号不能为空";
    protected static String idNumberInputHintMessage = "身份证号请输入有效字符，阿拉伯数字0-9或大写字母X";
    protected static String alreadyVerifiedMessage = "您已实名";
    //========================================================
    private TimeCallback timeCallback;
    /**
     * 当前游戏时间(ms)<br>
     * 计时器每秒递增1000ms
     */
    long gameTimeMillis;
    /**
     * Static, so it belongs to the class rather than to an instance; each successful init2 adds to
     * it. isPlayAllowed and getRemainingMinutes read it as hours of the day.
     */
    private static final List<Integer> timePointList = new ArrayList<Integer>();

    /**
     * One Timer is kept for the manager's lifetime. Only its task is cancelled and replaced: in
     * startGameTimer, in onPause, and when the task stops itself.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Filled by addCallback, which never adds null, and shrunk by removeCallback.
     */
    private List<CheckCallback> callbacks = new ArrayList<CheckCallback>();
    /**
     * The identity that currently governs limits, set only by updateAntiAddiction. While it is
     * null, isPlayAllowed applies no limits.
     */
    private IdentityInfo antiAddictionInfo;
    private boolean resumed;
    /**
     * When true, isPlayAllowed treats every day as allowed and only the hour check remains; it
     * changes only through setInPlayPeriod.
     */
    private boolean inPlayPeriod = false;
    private boolean initialized = false;
    /**
     * Stored by init2 and used by dismiss listeners, timer notices and onResume. It can differ
     * from the Activity passed into a single call.
     */
    private Activity activity;

    /**
     * Cleared on the main thread by dismissPopupController; configuration changes are forwarded to
     * it while it is set.
     */
    IdentityDialog popupController;
    RulesDialog secondaryDialog;
    RulesDialog primaryDialog;
    /**
     * Set only by init2 after validation, so getConfig returns null before then. The methods that
     * call getConfig rely on the initialized checks to avoid that case.
     */
    DialogConfig config;

    /**
     * Runs on the caller's thread; here that is a dialog button listener just before the app
     * exits.
     */
    private void notifyPlayTimeEnded() {
        for (CheckCallback cb : callbacks) {
            cb.onPlayTimeEnded();
        }
    }

    final void notifyPlayStateChanged(boolean canPlay) {
        for (CheckCallback cb : callbacks) {
            cb.onPlayStateChanged(canPlay);
        }
    }

    private void notifyFailed(String result) {
        for (CheckCallback cb : callbacks) {
            cb.onFailed(result);
        }
    }

    /**
     * Listeners receive only the age, which is -1 when the stored number was empty.
     */
    private void notifyAgeReported(IdentityInfo antiAddictionInfo) {
        for (CheckCallback cb : callbacks) {
            cb.onAgeReported(antiAddictionInfo.getAge());
        }
    }

    /**
     * A verified user's stored identity is reloaded. When the config shows questions the flow
     * finishes at once; otherwise the age gate applies, then listeners hear the age, limits start
     * and a report of type 1 is sent. An unverified user goes straight to finishOnUiThread.
     */
    final void performCheck(Activity activity) {
        Logger.info(logTag, "check");
        // isRealNameVerified also clears the stored identity when the record is incomplete, so a
        // false result here wipes bad data as well.
        if (isRealNameVerified(this.activity)) {
            IdentityInfo actInfo = IdentityChecker.loadIdentityInfo(activity);
            Logger.info(logTag, "已实名:" + "\n" + actInfo.toString());
            if (config.isShowQuestion()) {
                finishOnUiThread(activity);
            } else {
                int ageLevel = getConfig().getAgeLevel();
                // Only 8, 12 and 16 act as age levels; any other value turns this gate off.
                // Example: at level 12, age 11 shows the formatted notice and finishes when it is
                // dismissed, while age 12 passes.
                if (ageLevel == 8 || ageLevel == 12 || ageLevel == 16) {
                    if (actInfo.getAge() < ageLevel) {
                        String message = String.format(
                                activity.getResources().getString(ResUtils.getStringId(activity, "ul_identity_check_game_age_level_notice")),
                                ageLevel);
                        // The identity popup is dismissed first. The notice's dismiss listener
                        // then finishes through the stored activity field, not the parameter.
                        dismissPopupController();
                        DialogUtils.showNoticeDialog(activity, noticeTitle, message,
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finishOnUiThread(IdentityCheckManager.this.activity);
                                    }
                                }, -1);

                        // Returning here skips the age report, the limits and the data report for
                        // users below the level.
                        return;
                    }
                }
                // Listeners hear the age before updateAntiAddiction may show the minor notice and
                // start the timer.
                notifyAgeReported(actInfo);
                updateAntiAddiction(activity, actInfo);
                OfficialAuthentication.report(1, new OfficialAuthentication.ResultCallback() {
                    @Override
                    public void onResult(OfficialAuthentication.Result result) {
                        Logger.info(logTag, "数据上报结果:" + result);
                    }
                });
            }
        } else {
            Logger.error(logTag, "未实名");
            finishOnUiThread(activity);
        }
    }

    /**
     * If the current hour is allowed, starts or restarts the one-second timer; otherwise shows the
     * forbidden-time choice dialog instead.
     */
    final void checkUpdate(Activity activity) {
        Logger.info(logTag, "checkUpdate");
        if (isPlayAllowed()) {
            startGameTimer();
        } else {
            showForbiddenTimeNotice(activity);
        }
    }

    /**
     * Loops until the network is available: each dismissal of the notice runs this check again,
     * and only a connected state moves on to initGameTime.
     */
    private void checkNetworkBeforeInit(final Activity activity) {
        if (!JsonUtils.isNetworkAvailable(activity)) {
            String title = activity.getString(ResUtils.getStringId(activity, "ul_identity_check_warm_prompt"));

            String message = activity.getString(ResUtils.getStringId(activity, "ul_identity_check_network_required_by_anti_addiction"));

            DialogUtils.showNoticeDialog(activity, title, message,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            checkNetworkBeforeInit(activity);
                        }
                    }, -1);
        } else {
            initGameTime(activity);
        }
    }

    /**
     * The same retry loop, used from onResume, except that it ends in updateGameTime and uses a
     * different message resource.
     */
    private void checkNetworkBeforeUpdate(final Activity activity) {
        if (!JsonUtils.isNetworkAvailable(activity)) {
            String title = activity.getString(ResUtils.getStringId(activity, "ul_identity_check_warm_prompt"));
            String message = activity.getString(ResUtils.getStringId(activity, "ul_identity_check_network_required_by_anti_addiction2"));

            DialogUtils.showNoticeDialog(activity, title, message,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            checkNetworkBeforeUpdate(activity);
                        }
                    }, -1);
        } else {
            updateGameTime(activity);
        }
    }

    /**
     * Lazy creation; every caller after the first gets the same object and therefore the same
     * shared state.
     */
    public static IdentityCheckManager getInstance() {
        if (instance == null) {
            instance = new IdentityCheckManager();
        }
        return instance;
    }

    /**
     * 获取SDK版本号
     */
    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Requests the server time, and GameTimeInitCallback receives the response together with this
     * manager and the Activity. gameTimeMillis stays 0 until setGameTime is called.
     */
    private void initGameTime(Activity activity) {
        String url = "http://timeserver.example/returntime";
        Logger.info(logTag, "initGameTime");
        HttpUtils.get(url, new GameTimeInitCallback(this, activity));
    }

    /**
     * The callback reads gameTimeMillis and activity from the enclosing instance, which init2 has
     * stored before calling this.
     */
    private void createTimeCallback() {
        timeCallback = new TimeCallback() {

            @Override
            public void onTick() {
                Calendar calendarNow = Calendar.getInstance();
                calendarNow.setTimeInMillis(gameTimeMillis);

                // Logs only when the whole seconds of gameTimeMillis are a multiple of 10. With
                // one-second steps from a whole-second start, that is every tenth tick.
                if ((gameTimeMillis / 1000) % 10 == 0) {
                    Logger.info(logTag, "当前时间:" + gameTimeMillis);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    Logger.info(logTag, "当前时间format:" + sdf.format(calendarNow.getTime()));
                }
            }

            @Override
            public boolean isTimeUp() {
                // The timer never stops here for an unverified user.
                if (!isRealNameVerified(activity)) {
                    return false;
                }
                // Stopping also shows the end-of-time dialog on the stored activity; the timer
                // task then cancels itself.
                if (!isPlayAllowed()) {
                    showPlayTimeEndNotice(IdentityCheckManager.this.activity);
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * 设置是否打印日志
     */
    public static void setLogEnabled(boolean simple) {
        // Both Logger flags receive the same value.
        Logger.setLogEnabled(simple, simple);
    }

    /**
     * The first button reports the end of play to listeners and exits the app. The second button
     * finishes through finishOnUiThread, which offers a way to change the identity. The last
     * argument passed here is 0.
     */
    private void showForbiddenTimeNotice(final Activity activity) {
        Logger.info(logTag, "showForbiddenTimeNotice");
        String message = activity.getResources().getString(ResUtils.getStringId(activity, "ul_identity_check_anti_addiction_forbidden_time_notice"));
        DialogUtils.showChoiceDialog(activity, noticeTitle, message,
                "确定", "修改实名信息",
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        notifyPlayTimeEnded();
                        IdentityChecker.exitApp();
                    }
                },
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        finishOnUiThread(activity);
                    }
                }, 0);
    }

    /**
     * Same layout as showForbiddenTimeNotice but reached from isTimeUp when an allowed window
     * ends; the last argument passed here is 1.
     */
    private void showPlayTimeEndNotice(final Activity activity) {
        Logger.info(logTag, "showPlayTimeEndNotice");
        String message = activity.getResources().getString(ResUtils.getStringId(activity, "ul_identity_check_anti_addiction_play_time_end_notice"));
        DialogUtils.showChoiceDialog(activity, noticeTitle, message,
                "确定", "修改实名信息",
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        notifyPlayTimeEnded();
                        IdentityChecker.exitApp();
                    }
                },
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        finishOnUiThread(activity);
                    }
                }, 1);
    }

    /**
     * Dismissing this notice calls initGameTime directly, without the network check that
     * checkNetworkBeforeInit performs.
     */
    final void showServerUnavailableNotice(final Activity activity) {
        String forceTitle = activity.getString(ResUtils.getStringId(activity, "ul_identity_check_warm_prompt"));
        String forceMessage = activity.getString(ResUtils.getStringId(activity, "ul_identity_check_server_unavailable"));
        DialogUtils.showNoticeDialog(activity, forceTitle, forceMessage,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        initGameTime(activity);
                    }
                }, -1);
    }

    /**
     * Reached only for identity type 1. Consumption limits are updated first; then the user gets
     * either the remaining-minutes notice with a running timer or the forbidden-time dialog.
     */
    private void showUnderAgeNotice(Activity activity) {
        Logger.info(logTag, "showUnderAgeAntiAddictionNotice");
        ConsumptionCheck.getInstance().updateLimits(antiAddictionInfo);
        if (isPlayAllowed()) {
            String startGameNoticeMessage = activity.getResources()
                    .getString(ResUtils.getStringId(activity, "ul_identity_check_anti_addiction_remain_game_time_notice"));
            // The resource string is a format pattern that takes the minute count from
            // getRemainingMinutes.
            startGameNoticeMessage = String.format(startGameNoticeMessage, getRemainingMinutes());

            String preFillNoticeMessage = "";

            // Example: age 10 with recharge shown picks the 8-to-15 text, and age 17 picks the
            // 16-to-17 text. When recharge is hidden, the second part stays empty and the message
            // ends with two newlines.
            if (getConfig().isShowRecharge()) {
                if (antiAddictionInfo.getAge() < 8) {
                    preFillNoticeMessage = activity.getResources()
                            .getString(ResUtils.getStringId(activity, "ul_identity_check_anti_addiction_below_8_years_old_charge_notice"));
                } else if (antiAddictionInfo.getAge() >= 8 && antiAddictionInfo.getAge() < 16) {
                    preFillNoticeMessage = activity.getResources()
                            .getString(ResUtils.getStringId(activity, "ul_identity_check_anti_addiction_8_to_15_years_old_charge_notice"));
                } else if (antiAddictionInfo.getAge() >= 16 && antiAddictionInfo.getAge() < 18) {
                    preFillNoticeMessage = activity.getResources()
                            .getString(ResUtils.getStringId(activity, "ul_identity_check_anti_addiction_16_to_17_years_old_charge_notice"));
                }
            }

            final String message = String.format("%s\n\n%s", startGameNoticeMessage, preFillNoticeMessage);
            // The timer starts before the dialog appears, so game time runs while the notice is
            // open; the dismiss listener does nothing.
            startGameTimer();

            DialogUtils.showNoticeDialog(activity, noticeTitle, message,
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    }, -1);
        } else {
            showForbiddenTimeNotice(activity);
        }
    }

    /**
     * Re-queries a pending authentication once after a delay, on the main thread. The delay is
     * getRechargeLimit read as milliseconds and falls back to ten minutes when it is zero or
     * negative. Because verifyIdentity's callback passes itself, each further pending result
     * schedules one more query.
     */
    private void startQueryTimer(final String identityNumber, final OfficialAuthentication.ResultCallback callback) {
        Logger.error(logTag, "startQueryTimer");
        int delayMs = getConfig().getRechargeLimit();
        if (delayMs <= 0) {
            delayMs = defaultQueryDelayMs;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                OfficialAuthentication.query(identityNumber, callback);
            }
        }, delayMs);
    }

    /**
     * Reuses the Timer and cancels any previous task so only one task ticks, then schedules the
     * new task to run after one second and every second after that.
     */
    private void startGameTimer() {
        Logger.info(logTag, "timeRun");

        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                        // The stop check runs before time advances, so a stopping tick does not
                        // add 1000.
                        if (shouldStopTimer()) {
                            Logger.info(logTag, "timer run stop");
                            if (timerTask != null) {
                                timerTask.cancel();
                            }
                            timerTask = null;
                        } else {
                        // Game time grows by exactly 1000 per tick, not by measured elapsed time,
                        // so Timer delays remain until a server update resets the value.
                        gameTimeMillis = (gameTimeMillis + 1000);
                        onTimerTick();
                        }
                    }
            };
        }
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Only identity type 1, a known age under 18, triggers anything. Adults and unknown ages are
     * stored but show nothing.
     */
    private void updateAntiAddiction(Activity activity, IdentityInfo antiAddictionInfo) {
        Logger.info(logTag, "updateAntiAddition");
        this.antiAddictionInfo = antiAddictionInfo;
        switch (antiAddictionInfo.getIdentityType()) {
            case 1:
                showUnderAgeNotice(activity);
                break;
            case 2:
                break;
            case 0:
            default:
                break;
        }
    }

    /**
     * Sends the same time request as initGameTime, but GameTimeUpdateCallback handles the
     * response.
     */
    private void updateGameTime(Activity activity) {
        String url = "http://timeserver.example/returntime";
        Logger.info(logTag, "updateGameTime");
        HttpUtils.get(url, new GameTimeUpdateCallback(this, activity));
    }

    /**
     * Both hooks do nothing until createTimeCallback has run in init2.
     */
    protected void onTimerTick() {
        if (timeCallback != null) {
            timeCallback.onTick();
        }
    }

    /**
     * Runs on the Timer thread. With no callback it returns false, which keeps the timer running.
     */
    protected boolean shouldStopTimer() {
        if (timeCallback != null) {
            return timeCallback.isTimeUp();
        }
        return false;
    }

    /**
     * 提交姓名和身份证进行实名
     *
     * @param activity 上下文;
     * @param name 姓名;
     * @param identityNumber 身份证号码;
     */
    public void verifyIdentity(final Activity activity, final String name, final String identityNumber) {
        if (!initialized) {
            Logger.error(logTag, "call init() first");
            return;
        }
        // validateIdentityInput decides what to tell the user about bad input; here a false result
        // only stops the call.
        if (!IdentityChecker.validateIdentityInput(activity, name, identityNumber)) {
            return;
        }

        if (!IdentityChecker.isValidIdNumber(identityNumber)) {
            ToastUtils.show(activity, idFormatErrorMessage, Toast.LENGTH_SHORT);
            return;
        }

        // Age is computed now from the game time, and the age gate below uses it before any server
        // check.
        IdentityInfo inputIdentityInfo = new IdentityInfo(identityNumber, name);
        int ageLevel = getConfig().getAgeLevel();
        if (ageLevel == 8 || ageLevel == 12 || ageLevel == 16) {
            if (inputIdentityInfo.getAge() < ageLevel) {
                String message = String.format(
                        activity.getResources().getString(ResUtils.getStringId(activity, "ul_identity_check_game_age_level_notice")),
                        ageLevel);
                dismissPopupController();
                DialogUtils.showNoticeDialog(activity, noticeTitle, message,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finishOnUiThread(IdentityCheckManager.this.activity);
                            }
                        }, -1);

                return;
            }
        }

        // A stored record that matches both number and name is reused without any network call.
        IdentityInfo actInfo = IdentityChecker.loadIdentityInfo(activity);

        if (actInfo != null && identityNumber.equals(actInfo.getIdentityNumber()) && name.equals(actInfo.getName())) {
            ToastUtils.show(activity, alreadyVerifiedMessage, Toast.LENGTH_SHORT);
            dismissPopupController();
            notifyAgeReported(actInfo);
            updateAntiAddiction(activity, actInfo);
            return;
        } else {
            if (!JsonUtils.isNetworkAvailable(activity)) {
                ToastUtils.show(activity, networkUnavailableMessage, Toast.LENGTH_SHORT);
                Logger.error(logTag, networkUnavailableMessage);
            } else {
                // With maxAttempts 2, the number has passed only the local format checks and is
                // saved as verified without an authentication request.
                if (config.getMaxAttempts() == 2) {
                    Logger.info(logTag, "仅身份证号码校验格式");
                    dismissPopupController();
                    IdentityChecker.saveIdentityInfo(this.activity, inputIdentityInfo);
                    notifyAgeReported(inputIdentityInfo);
                    updateAntiAddiction(activity, inputIdentityInfo);
                    ToastUtils.show(activity, verificationSuccessMessage, Toast.LENGTH_SHORT);
                    return;
                }

                Logger.info(logTag, "使用政府官方实名认证");
                OfficialAuthentication.ResultCallback callback = new OfficialAuthentication.ResultCallback() {
                    @Override
                    public void onResult(OfficialAuthentication.Result result) {
                        Logger.info(logTag, "onResult:" + result.toString());
                        // Code 1 saves and applies the identity, code 0 reports a failure, and
                        // code 2 means accepted but still pending.
                        switch (result.getCode()) {
                            case 1:
                                final IdentityInfo cacheInfo = new IdentityInfo(identityNumber, name);
                                // 实名成功
                                IdentityChecker.saveIdentityInfo(activity, cacheInfo);
                                updateAntiAddiction(activity, cacheInfo);
                                dismissPopupController();
                                ToastUtils.show(activity, result.getMessage(), Toast.LENGTH_SHORT);
                                notifyAgeReported(cacheInfo);
                                break;
                            case 0:
                                // 实名失败
                                notifyFailed(result.toString());
                                ToastUtils.show(activity, result.getMessage(), Toast.LENGTH_SHORT);
                                break;
                            // In compact mode a pending result is treated like success for limits
                            // and listeners, but the identity is not saved and a follow-up query
                            // is scheduled. Otherwise the pending result is reported as a failure.
                            case 2:
                                // 已受理未决
                                if (getConfig().isCompact()) {
                                    dismissPopupController();
                                    ToastUtils.show(activity, preliminaryCheckPassedMessage, Toast.LENGTH_LONG);
                                    IdentityInfo pendingInfo = new IdentityInfo(identityNumber, name);
                                    updateAntiAddiction(activity, pendingInfo);
                                    // Passing this callback routes the later query result back
                                    // here, so a success at that point saves the identity and a
                                    // further pending result schedules another query.
                                    startQueryTimer(identityNumber, this);
                                    notifyAgeReported(pendingInfo);
                                    break;
                                } else {
                                    ToastUtils.show(activity, result.getMessage(), Toast.LENGTH_LONG);
                                    notifyFailed(result.toString());
                                }
                            default:
                                break;
                        }
                    }
                };
                // A number that already has a pending request is queried, not submitted again.
                if (OfficialAuthentication.isPending(identityNumber)) {
                    OfficialAuthentication.query(identityNumber, callback);
                } else {
                    OfficialAuthentication.check(name, identityNumber, callback);
                }
            }
        }
    }

    /**
     * 检查是否允许支付
     *
     * @param price
     *            价格
     * @return true 允许, false 不允许
     */
    public boolean checkPayment(int price) {
        // Returns false before init and true when recharge checks are off. Otherwise it returns
        // the opposite of whether ConsumptionCheck showed a notice for this price.
        if (!initialized) {
            Logger.error(logTag, "call init() first");
            return false;
        }
        if (!getConfig().isShowRecharge()) {
            Logger.error(logTag, "payment is disabled");
            return true;
        }
        return !ConsumptionCheck.getInstance().showAntiAddictionNotice(price);
    }

    /**
     * 关闭实名对话框
     */
    public void dismissPopupController() {
        // Posted to the main looper so it can be called from network or timer threads; the popup
        // is detached and its reference dropped there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (popupController != null) {
                    popupController.detachView();
                    popupController = null;
                }
            }
        });
    }

    protected long getGameTime() {
        return gameTimeMillis;
    }

    public DialogConfig getConfig() {
        return config;
    }

    protected IdentityInfo getAntiAddictionInfo() {
        return antiAddictionInfo;
    }

    /**
     * Adds up the minutes left in allowed hours from the current hour onward: the current hour
     * contributes 60 minus its minutes, and each later hour contributes 60. Example: hours [20,
     * 21] at 20:35 give 25 + 60 = 85, at 19:10 give 120, and at 22:00 give 0. The result is 0
     * while game time is still unknown.
     */
    protected int getRemainingMinutes() {
        if (gameTimeMillis == 0) {
            return 0;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(gameTimeMillis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        int remainingMinutes = 0;
        for (int i = 0; i < timePointList.size(); ++i) {
            int timePointTemp = timePointList.get(i);
            if (hour == timePointTemp) {
                remainingMinutes += (60 - min);
            } else if (timePointTemp > hour) {
                remainingMinutes += 60;
            }
        }
        return remainingMinutes;
    }

    /**
     * @param activity
     *            上下文
     * @param config
     *            防沉迷配置
     * @param idCheckCallback
     *            实名回调
     */
    public void init2(final Activity activity, DialogConfig config, IdentityCheckCallback idCheckCallback) {
        // Guards run in order: already initialized, check closed (maxAttempts 0), null activity,
        // null config, null rule. Each reports its message to idCheckCallback when that is
        // non-null.
        if (initialized) {
            String errorMsg = "init:already init";
            Logger.info(logTag, errorMsg);
            if (idCheckCallback != null) {
                idCheckCallback.onResult(errorMsg);
            }
            return;
        }
        if(config != null && config.getMaxAttempts() == 0){
            Logger.error(logTag, "init:id check is closed");
            if (idCheckCallback != null) {
                idCheckCallback.onResult("id check is closed");
            }
            return;
        }
        if (activity == null) {
            String errorMsg = "init:Activity cannot be null";
            Logger.error(logTag, errorMsg);
            if (idCheckCallback != null) {
                idCheckCallback.onResult(errorMsg);
            }
            return;
        }
        if (config == null) {
            String errorMsg = "init:ULIdCheckConfig cannot be null";
            Logger.error(logTag, errorMsg);
            if (idCheckCallback != null) {
                idCheckCallback.onResult(errorMsg);
            }
            return;
        }
        if (config.getRule() == null) {
            String errorMsg = "init:OfficialAuthenticationConfig cannot be null";
            Logger.error(logTag, errorMsg);
            if (idCheckCallback != null) {
                idCheckCallback.onResult(errorMsg);
            }
            return;
        }
        // Any value outside 0 to 3 becomes 3; 0 has already returned above.
        if ((config.getMaxAttempts() != 0) && (config.getMaxAttempts() != 1) && (config.getMaxAttempts() != 2)
                && (config.getMaxAttempts() != 3)){
            config.setMaxAttempts(3);
        }
        this.activity = activity;
        this.config = config;

        DialogConfig.RuleData rule = config.getRule();
        // If OfficialAuthentication is still not initialized after this call, init2 returns with
        // activity and config stored but initialized still false, so a later init2 call can try
        // again.
        OfficialAuthentication.init(activity, rule.getTitle(), rule.getContent(), rule.getJson(), idCheckCallback);
        if(!OfficialAuthentication.isInitialized()){
            return;
        }
        createTimeCallback();
        List<Integer> amounts = this.config.getAmounts();
        if (amounts != null && amounts.size() > 0) {
            for (int i = 0; i < amounts.size(); ++i) {
                int timePointTemp = amounts.get(i);
                Logger.info(logTag, "timePointTemp:" + timePointTemp);
                // Example: 20 stays 20 and 25 becomes 1. A negative value stays negative under
                // Java's % and can never equal an hour from 0 to 23.
                timePointTemp = timePointTemp%24;
                timePointList.add(timePointTemp);
            }
        } else {
            timePointList.add(defaultTimePoint);
        }
        Logger.info(logTag, "timePointList:" + timePointList);

        // Set before the time fetch starts, so public methods already work while gameTimeMillis is
        // still 0, and isPlayAllowed denies minors until then.
        initialized = true;

        dialogTitle = activity.getString(ResUtils.getStringId(activity, "ul_common_dialog_title"));
        networkUnavailableMessage = activity.getString(ResUtils.getStringId(activity, "ul_network_not_available"));
        noticeTitle = activity.getString(ResUtils.getStringId(activity, "ul_identity_check_notice_title"));

        exitButtonText = activity.getString(ResUtils.getStringId(activity, "ul_btn_exit"));
        confirmButtonText = activity.getString(ResUtils.getStringId(activity, "ul_btn_confirm"));

        // 游戏时间需要从服务器读取。
        checkNetworkBeforeInit(activity);
    }

    /**
     * 判断是否已经实名
     *
     * @param context
     */
    public boolean isRealNameVerified(Context context) {
        if (!initialized) {
            Logger.error(logTag, "call init() first");
            return false;
        }

        // A record counts only if it has a non-empty name and a number that passes
        // isValidIdNumber. Anything else, including no record at all, clears the stored identity
        // before false is returned.
        IdentityInfo actInfo = IdentityChecker.loadIdentityInfo(context);
        if (actInfo != null) {
            String identityNumber = actInfo.getIdentityNumber();
            String name = actInfo.getName();
            if (name != null && !"".equals(name) && IdentityChecker.isValidIdNumber(identityNumber)) {
                return true;
            }
        }
        IdentityChecker.clearSavedIdentity(context);
        return false;
    }

    /**
     * Reads config and time through getInstance, which is this same object when the singleton is
     * used.
     */
    protected boolean isGameTimeAllowed() {
        return IdentityChecker.containsSameDay(IdentityCheckManager.getInstance().getConfig().getDates(),
                IdentityCheckManager.getInstance().getGameTime());
    }

    protected boolean isInPlayPeriod() {
        return inPlayPeriod;
    }

    /**
     * Adults and a missing identity are always allowed. A minor is denied until game time is
     * known; after that, play needs an allowed day (the play-period flag, a configured date, or an
     * allowed weekday from getLevels) and the current hour in timePointList. Example: with list
     * [20] on a configured date, 20:15 is allowed and 21:00 is denied.
     */
    protected boolean isPlayAllowed() {
        if (antiAddictionInfo == null || antiAddictionInfo.getAge() >= 18) {
            return true;
        }

        if (gameTimeMillis == 0) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(gameTimeMillis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        boolean isDateIn = isInPlayPeriod() || IdentityChecker.containsSameDay(config.getDates(), gameTimeMillis)
                || IdentityChecker.isDayOfWeekAllowed(config.getLevels(), gameTimeMillis);

        if (isDateIn && this.timePointList.contains(hour)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forwards the new configuration to whichever of the three dialogs is currently set.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (popupController != null) {
            popupController.onConfigurationChanged(newConfig);
        }
        if (primaryDialog != null) {
            primaryDialog.onConfigurationChanged(newConfig);
        }
        if (secondaryDialog != null) {
            secondaryDialog.onConfigurationChanged(newConfig);
        }
    }

    /**
     * 数据上报
     */
    public void uploadData() {
        if (!initialized) {
            Logger.error(logTag, "call init() first");
            return;
        }

        // This reports type 0, while performCheck reports type 1; the result here is only logged.
        OfficialAuthentication.report(0, new OfficialAuthentication.ResultCallback() {
            @Override
            public void onResult(OfficialAuthentication.Result result) {
                Logger.info(logTag, "数据上报结果:" + result);
            }
        });
    }

    /**
     * Cancelling the task stops game time from advancing while paused; the Timer itself stays
     * alive for the next startGameTimer.
     */
    public void onPause() {
        resumed = false;
        Logger.info(logTag, "onPause");
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
            Logger.info(logTag, "cancel Timer Run Task");
        }
    }

    /**
     * 充值
     *
     * @param price 价格
     */
    public void pay(int price) {
        // Adds the price to the month total, but only after init and only when recharge is shown.
        // No limit is checked here; checkPayment is the gate.
        if (!initialized) {
            Logger.error(logTag, "call init() first");
            return;
        }
        if (!getConfig().isShowRecharge()) {
            Logger.error(logTag, "payment is disabled");
            return;
        }
        ConsumptionCheck.getInstance().addMonthConsumption(price);
    }

    /**
     * Only minors refresh time here, through the network-check loop and updateGameTime; this
     * method does not restart the timer itself.
     */
    public void onResume() {
        resumed = true;
        Logger.info(logTag, "onResume");
        if (antiAddictionInfo != null && antiAddictionInfo.getIdentityType() == 1) {
            checkNetworkBeforeUpdate(activity);
        }
    }

    public void addCallback(CheckCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    /**
     * Sets the time base that every age calculation, allowance check and minute count reads.
     */
    protected void setGameTime(long time) {
        gameTimeMillis = time;
    }

    public Activity getActivity() {
        return activity;
    }

    protected void setInPlayPeriod(boolean inPlayPeriod) {
        this.inPlayPeriod = inPlayPeriod;
    }

    /**
     * Hands the state to a PlayStateRunnable that runs on the Activity's UI thread; the deferred
     * variant below uses DeferredPlayStateRunnable the same way.
     */
    public void applyPlayStateOnUi(final Activity activity, final boolean canPlay) {
        activity.runOnUiThread(new PlayStateRunnable(this, canPlay, activity));
    }

    public void applyPlayStateOnUiDeferred(final Activity activity, final boolean canPlay) {
        activity.runOnUiThread(new DeferredPlayStateRunnable(this, canPlay, activity));
    }

    /**
     * Before init this only logs; after init an ActivityRunnable runs on the Activity's UI thread.
     */
    public void finishOnUiThread(final Activity activity) {
        if (!initialized) {
            Logger.error(logTag, "call init() first");
            return;
        }
        activity.runOnUiThread(new ActivityRunnable(this, activity));
    }

    public void removeCallback(CheckCallback callback) {
        // Removes only the first equal entry, so a listener added twice stays registered once.
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }
}
