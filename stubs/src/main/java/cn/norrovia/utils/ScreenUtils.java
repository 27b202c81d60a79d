// Stand-in for the host of the ad plug-in (the maker's SDK core): its screen, config and JSON helpers.
package cn.norrovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.widget.Toast;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULConfig;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * The getConfig* methods read the app config of {@link ULConfig}.
 */
public class ScreenUtils {

    public static int optInt(JsonObject json, String key, int defaultValue) {
        JsonValue value = json == null ? null : json.get(key);
        return value != null && value.isNumber() ? value.asInt() : defaultValue;
    }

    public static String getString(JsonObject json, String key, String defaultValue) {
        JsonValue value = json == null ? null : json.get(key);
        return value != null && value.isString() ? value.asString() : defaultValue;
    }

    public static boolean getBoolean(JsonObject json, String key, boolean defaultValue) {
        JsonValue value = json == null ? null : json.get(key);
        return value != null && value.isBoolean() ? value.asBoolean() : defaultValue;
    }

    public static String getConfigString(String key, String defaultValue) {
        return getString(ULConfig.getConfig(), key, defaultValue);
    }

    public static JsonObject getConfigObject(String key, JsonObject defaultValue) {
        JsonValue value = ULConfig.getConfig().get(key);
        return value != null && value.isObject() ? value.asObject() : defaultValue;
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A toast on the given Activity, or on the app context when there is none.
     */
    public static void showTip(Activity activity, String msg) {
        Context context = activity != null ? activity : ULApplication.getContext();
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
