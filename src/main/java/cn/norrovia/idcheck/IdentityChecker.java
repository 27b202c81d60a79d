/*
 * Static helpers for an identity check: they validate 18-character ID numbers with a weighted
 * mod-11 check character, read the name and number from a layout's text fields, and keep identity
 * and count data in PreferenceStore. The chosen identity lives in the "identityInfo" group, and
 * saveIdentityInfo also writes a copy under "history_identityInfo_" plus the number.
 * backupCountData copies a period's five count values from ConsumptionStore into groups suffixed
 * with the identity number, and restoreCountData later writes them back into the live count
 * groups. parseHolidayDates turns a nested year/month/day JSON config into Calendars for
 * containsSameDay to match.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import cn.norrovia.idcheck.utils.JsonUtils;
import cn.norrovia.idcheck.utils.Logger;
import cn.norrovia.idcheck.utils.PreferenceStore;
import cn.norrovia.idcheck.utils.ResUtils;
import cn.norrovia.idcheck.ui.ToastUtils;

/**
 * Every member is static and protected, so the class holds no state of its own; all shared state
 * sits in PreferenceStore and ConsumptionStore.
 */
public class IdentityChecker {
  public static final String TAG = "ULIdentityChecker";

  /**
   * 验证身份证合法性
   * @param id 待验证的身份证号
   * @return 是否合法
   */
  protected static boolean isValidIdNumber(String id) {
    if (TextUtils.isEmpty(id)) return false;
    // The pattern allows 17 to 19 characters, and the length check below narrows this to exactly
    // 18: seventeen digits followed by a digit or 'X'. A lowercase 'x' fails here, which is why
    // readIdentityNumber upper-cases the input.
    if (!Pattern.matches("^[0-9]{17,18}X?$", id)) return false;
    Calendar calendar = Calendar.getInstance();
    if (id.length() != 18) {
      return false;
    }
    // num is the 17-character body that the check character is computed from, and verify is the
    // final character compared against it.
    String num = id.substring(0, id.length() - 1);
    char[] chars = num.toCharArray();//将字符串转为字符数组
    //判断字符是否为数字
    for (char c : chars) {
      if (!Character.isDigit(c)) {
        return false;
      }
    }
    String verify = id.substring(id.length() - 1, id.length());
    //获取出生日期
    int year = Integer.parseInt(id.substring(6, 10));
    int month = Integer.parseInt(id.substring(10, 12));
    int date = Integer.parseInt(id.substring(12, 14));
    Calendar birthday = Calendar.getInstance();
    // Calendar is lenient by default, so a month of 13 rolls into the next year; a date that
    // rolled over is rejected, and so is a birth date later than now.
    birthday.set(year, month - 1, date);
    if (birthday.get(Calendar.MONTH) != month - 1 || birthday.get(Calendar.DATE) != date) return false;
    if (birthday.after(calendar)) {
      return false;
    }
    // computeCheckCode returns a char, so it is turned into a String before being compared with
    // the one-character verify string.
    if (verify.equals(String.valueOf(computeCheckCode(num)))) {//判断校验位
      return true;
    }
    return false;
  }

  /**
   * The checks run in this order, and only the first failure's message is shown as a short toast
   * before false is returned. The number check covers only the characters allowed, not length,
   * date or check character.
   */
  protected static boolean validateIdentityInput(Activity activity, String name, String identityId) {
    String msg;
    if (TextUtils.isEmpty(name) && TextUtils.isEmpty(identityId)) {
      msg = IdentityCheckManager.nameAndIdEmptyMessage;
    } else if (TextUtils.isEmpty(name)) {
      msg = IdentityCheckManager.nameEmptyMessage;
    } else if (TextUtils.isEmpty(identityId)) {
      msg = IdentityCheckManager.idNumberEmptyMessage;
    } else if (!Pattern.matches("^[\u4E00-\u9FA5·\u3400-\u4DB5]+$", name)) {
      msg = IdentityCheckManager.nameInputHintMessage;
    } else if (!Pattern.matches("^[0-9X]+$", identityId)) {
      msg = IdentityCheckManager.idNumberInputHintMessage;
    } else {
      return true;
    }
    ToastUtils.show(activity, msg, Toast.LENGTH_SHORT);
    return false;
  }

  /**
   * Only the current identity in "identityInfo" is removed; the history copies written by
   * saveIdentityInfo and backupCountData stay in place.
   */
  protected static void clearSavedIdentity(Context context) {
    PreferenceStore.getInstance().remove(context, "identityInfo", "identityNumber");
    PreferenceStore.getInstance().remove(context, "identityInfo", "name");
  }

  /**
   * Ends the whole process with status 0, not just the current Activity.
   */
  protected static void exitApp() {
    System.exit(0);
  }

  protected static String readIdentityNumber(Context context, View layout) {
    // The view id is looked up by resource name at runtime, and the found view is cast to
    // EditText.
    EditText etID = (EditText) layout.findViewById(ResUtils.getViewId(context, "ul_et_identity_number"));
    // 转为大写，去掉前后空字符
    return etID.getText().toString().toUpperCase().trim();
  }

  protected static String readIdentityName(Context context, View layout) {
    EditText etName = (EditText) layout.findViewById(ResUtils.getViewId(context, "ul_et_identity_name"));
    // Unlike the number, the name is only trimmed; its case is kept because the name pattern
    // accepts no Latin letters anyway.
    return etName.getText().toString().trim();
  }

  /**
   * 计算校验位
   * @param num 身份证号去除最后一位后的数值的字符串
   * @return 校验位
   */
  protected static char computeCheckCode(String num) {
    // Each of the 17 body digits is multiplied by its weight, and the sum mod 11 indexes validate.
    // For a body of seventeen '1' digits the weights sum to 100, and 100 % 11 = 1 gives the check
    // character '0'. num must hold only digits and be at most 17 long, or parseInt or the weight
    // index throws.
    int[] weight = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};//十七位数字本体码权重
    char[] validate = new char[]{'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};//mod11,对应校验码字符值
    int sum = 0;//用来保存前17位各自乘以加权因子后的总和
    for (int i = 0; i < num.length(); i++) {
      sum += Integer.parseInt(String.valueOf(num.charAt(i))) * weight[i];
    }
    return validate[sum % 11];
  }

  /**
   * Two instants count as the same day when both year and day-of-year match in the default time
   * zone, so the time of day is ignored. An empty list gives false.
   */
  protected static boolean containsSameDay(List<Calendar> list, long time) {
    Calendar dateCalendar = Calendar.getInstance();
    dateCalendar.setTimeInMillis(time);
    int currentYear = dateCalendar.get(Calendar.YEAR);
    int currentDay = dateCalendar.get(Calendar.DAY_OF_YEAR);
    for (Calendar calendar : list) {
      int c_year = calendar.get(Calendar.YEAR);
      int c_day = calendar.get(Calendar.DAY_OF_YEAR);
      if (currentYear == c_year && currentDay == c_day) {
        return true;
      }
    }
    return false;
  }

  /**
   * Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so days must hold values in that
   * numbering. An empty list always gives false.
   */
  protected static boolean isDayOfWeekAllowed(List<Integer> days, long time) {
    Calendar dateCalendar = Calendar.getInstance();
    dateCalendar.setTimeInMillis(time);
    if (days.contains(dateCalendar.get(Calendar.DAY_OF_WEEK))) {
      return true;
    }
    return false;
  }

  protected static IdentityCheckManager.IdentityInfo loadIdentityInfo(Context context) {
    String identityNumber = PreferenceStore.getInstance().getString(context, "identityInfo", "identityNumber", null);
    String name = PreferenceStore.getInstance().getString(context, "identityInfo", "name", null);
    // Both values must be stored; if either is missing the result holds two empty strings, never
    // null, so callers test for emptiness rather than null.
    if (identityNumber != null && name != null) {
      return new IdentityCheckManager.IdentityInfo(identityNumber, name);
    } else {
      return new IdentityCheckManager.IdentityInfo("", "");
    }
  }

  protected static void backupCountData(Context context, IdentityCheckManager.IdentityInfo identityInfo, String periodId) {
    // The values are unboxed straight from getValue, so a missing value throws
    // NullPointerException and a value of another type throws ClassCastException.
    int countMap = (Integer) ConsumptionStore.getInstance().getValue(context, periodId, "countMap");
    int countMaxMap = (Integer) ConsumptionStore.getInstance().getValue(context, periodId, "countMaxMap");
    long countTimeMap = (Long) ConsumptionStore.getInstance().getValue(context, periodId, "countTimeMap");
    int countIntervalModeMap = (Integer) ConsumptionStore.getInstance().getValue(context, periodId, "countIntervalModeMap");
    int countIntervalMap = (Integer) ConsumptionStore.getInstance().getValue(context, periodId, "countIntervalMap");
    // 保存数据
    PreferenceStore.getInstance().putInt(context, "history_countMap" + identityInfo.getIdentityNumber(), periodId, countMap);
    PreferenceStore.getInstance().putInt(context, "history_countMaxMap" + identityInfo.getIdentityNumber(), periodId, countMaxMap);
    PreferenceStore.getInstance().putLong(context, "history_countTimeMap" + identityInfo.getIdentityNumber(), periodId, countTimeMap);
    PreferenceStore.getInstance().putInt(context, "history_countIntervalModeMap" + identityInfo.getIdentityNumber(), periodId, countIntervalModeMap);
    PreferenceStore.getInstance().putInt(context, "history_countIntervalMap" + identityInfo.getIdentityNumber(), periodId, countIntervalMap);
  }

  /**
   * Writing the history copy under the number lets a later identity switch overwrite
   * "identityInfo" without losing earlier names.
   */
  protected static void saveIdentityInfo(Context context, IdentityCheckManager.IdentityInfo identityInfo) {
    // 保存身份信息 同时保存一份历史记录
    PreferenceStore.getInstance().putString(context, "identityInfo", "name", identityInfo.getName());
    PreferenceStore.getInstance().putString(context, "identityInfo", "identityNumber", identityInfo.getIdentityNumber());
    PreferenceStore.getInstance().putString(context, "history_identityInfo_" + identityInfo.getIdentityNumber(), "name", identityInfo.getName());
    PreferenceStore.getInstance().putString(context, "history_identityInfo_" + identityInfo.getIdentityNumber(), "identityNumber", identityInfo.getIdentityNumber());
  }

  protected static List<Calendar> parseHolidayDates(JsonObject jsonObject) {
    // A null config is treated as an empty object, giving an empty list.
    if (jsonObject == null) {
      jsonObject = new JsonObject();
    }
    List<Calendar> list = new ArrayList<>();
    Calendar dateCalendar = Calendar.getInstance();
    // 解析年
    for (JsonObject.Member yearJnot : jsonObject) {
      String year_s = yearJnot.getName();
      int year_i;
      try {
        year_i = Integer.parseInt(year_s);
      } catch (Exception e) {
        e.printStackTrace();
        Logger.warn(TAG, String.format("【%s】是非年份请检查配置", year_s));
        continue;
      }
      if (year_i < dateCalendar.get(Calendar.YEAR)) {
        Logger.warn(TAG, String.format("【%s】年小于当前年份【%s】，跳过", year_i, dateCalendar.get(Calendar.YEAR)));
        continue;
      }
      // 解析月
      JsonValue jv_month = yearJnot.getValue();
      JsonObject jobj_month = JsonUtils.toJsonObject(jv_month, null);
      if (jobj_month == null || jobj_month.size() == 0) {
        Logger.warn(TAG, String.format("【%s】年配置为【%s】,跳过", year_i, jv_month));
        continue;
      }
      for (JsonObject.Member monthJnot : jobj_month) {
        String month_s = monthJnot.getName();
        int month_i;
        try {
          month_i = Integer.parseInt(month_s);
        } catch (Exception e) {
          e.printStackTrace();
          Logger.warn(TAG, String.format("【%s】年的【%s】是非月份请检查配置", year_s, month_s));
          continue;
        }
        // Months are limited to 1 to 12 here, so the switch below never reaches its default
        // branch.
        if (month_i < 1 || month_i > 12) {
          Logger.warn(TAG, String.format("【%s】年的【%s】是非月份请检查配置", year_s, month_s));
          continue;
        }
        // 解析日
        JsonValue jv_day = monthJnot.getValue();
        JsonArray jarr_day = JsonUtils.toJsonArray(jv_day, null);
        if (jarr_day == null || jarr_day.size() == 0) {
          Logger.warn(TAG, String.format("【%s】年【%s】月配置为【%s】,跳过", year_i, month_i, jv_day));
          continue;
        }
        for (JsonValue jvalue : jarr_day) {
          // A value that JsonUtils.toInt reads as the fallback 0 is rejected by the "<= 0" checks
          // below.
          int day_i = JsonUtils.toInt(jvalue, 0);
          boolean isLeapYear;   // 该年是否是闰年
          switch (month_i) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
              // A continue inside the switch applies to the enclosing day loop, so an out-of-range
              // day skips the list.add below and parsing moves on to the next day.
              if (day_i <= 0 || day_i > 31) {
                Logger.warn(TAG, String.format("【%s】年【%s】月的【%s】是非日期请检查配置", year_i, month_i, jvalue));
                continue;
              }
              break;
            case 4:
            case 6:
            case 9:
            case 11:
              if (day_i <= 0 || day_i > 30) {
                Logger.warn(TAG, String.format("【%s】年【%s】月的【%s】是非日期请检查配置", year_i, month_i, jvalue));
                continue;
              }
              break;
            case 2:
              // Gregorian rule: 2000 is a leap year because it divides by 400, but 1900 is not,
              // since it divides by 100 and not by 400. Day 29 is therefore accepted only in the
              // first.
              isLeapYear = (year_i % 400 == 0) || (year_i % 4 == 0 && year_i % 100 != 0);
              if (isLeapYear) {
                if (day_i <= 0 || day_i > 29) {
                  Logger.warn(TAG, String.format("【%s】闰年【%s】月的【%s】是非日期请检查配置", year_i, month_i, jvalue));
                  continue;
                }
              } else {
                if (day_i <= 0 || day_i > 28) {
                  Logger.warn(TAG, String.format("【%s】非闰年【%s】月的【%s】是非日期请检查配置", year_i, month_i, jvalue));
                  continue;
                }
              }
              break;
            default:
              break;
          }
          // 解析正确
          Logger.info(TAG, String.format("[%s-%s-%s]", year_i, month_i, day_i));
          // The Calendar keeps the current time of day; this is harmless because containsSameDay
          // compares only year and day of year.
          Calendar c = Calendar.getInstance();
          c.set(year_i, month_i - 1, day_i);
          list.add(c);
        }
      }
    }
    return list;
  }

  protected static void restoreCountData(Context context, IdentityCheckManager.IdentityInfo identityInfo, String periodId) {
    // Values missing from the history, for example for an identity never backed up for this
    // period, default to 0.
    int countMap = PreferenceStore.getInstance().getInt(context, "history_countMap" + identityInfo.getIdentityNumber(), periodId, 0);
    int countMaxMap = PreferenceStore.getInstance().getInt(context, "history_countMaxMap" + identityInfo.getIdentityNumber(), periodId, 0);
    long countTimeMap = PreferenceStore.getInstance().getLong(context, "history_countTimeMap" + identityInfo.getIdentityNumber(), periodId, 0L);
    int countIntervalModeMap = PreferenceStore.getInstance().getInt(context, "history_countIntervalModeMap" + identityInfo.getIdentityNumber(), periodId, 0);
    int countIntervalMap = PreferenceStore.getInstance().getInt(context, "history_countIntervalMap" + identityInfo.getIdentityNumber(), periodId, 0);
    // The restored values are written as strings into the live groups named after each counter and
    // keyed by periodId, the same counters and period that backupCountData reads from
    // ConsumptionStore.
    PreferenceStore.getInstance().putString(context, "countMap", periodId, String.valueOf(countMap));
    PreferenceStore.getInstance().putString(context, "countMaxMap", periodId, String.valueOf(countMaxMap));
    PreferenceStore.getInstance().putString(context, "countTimeMap", periodId, String.valueOf(countTimeMap));
    PreferenceStore.getInstance().putString(context, "countIntervalModeMap", periodId, String.valueOf(countIntervalModeMap));
    PreferenceStore.getInstance().putString(context, "countIntervalMap", periodId, String.valueOf(countIntervalMap));
    // The reset runs after the restore so that data from a different period is replaced by "0" for
    // all five counters, while data from the same period is kept.
    if (!ConsumptionStore.getInstance().isSamePeriod(context, periodId)) {
      Logger.info(TAG, "非同周期，重置数据:" + periodId);
      PreferenceStore.getInstance().putString(context, "countMap", periodId, "0");
      PreferenceStore.getInstance().putString(context, "countMaxMap", periodId, "0");
      PreferenceStore.getInstance().putString(context, "countTimeMap", periodId, "0");
      PreferenceStore.getInstance().putString(context, "countIntervalModeMap", periodId, "0");
      PreferenceStore.getInstance().putString(context, "countIntervalMap", periodId, "0");
    }
  }
}
