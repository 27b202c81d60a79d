/*
 * Converts minimal-json values to Java types without throwing: each converter returns the caller's
 * default when the value is null or of the wrong kind. isNetworkAvailable asks the
 * ConnectivityManager for the active network and reports whether it is connected; it returns false
 * when the service or the network info is missing.
 */
package cn.norrovia.idcheck.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * JSON conversions that fall back to a default, and the network check.
 */
public class JsonUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static JsonObject toJsonObject(JsonValue value, JsonObject defValue) {
        return value != null && value.isObject() ? value.asObject() : defValue;
    }

    public static JsonArray toJsonArray(JsonValue value, JsonArray defValue) {
        return value != null && value.isArray() ? value.asArray() : defValue;
    }

    public static int toInt(JsonValue value, int defValue) {
        try {
            if (value != null && value.isNumber()) {
                return value.asInt();
            }
            if (value != null && value.isString()) {
                // The string is trimmed first, so " 42 " gives 42, while "4x" or "1.5" fall
                // through to defValue.
                return Integer.parseInt(value.asString().trim());
            }
        } catch (NumberFormatException e) {
            // not a whole number: the default
        }
        return defValue;
    }
}
