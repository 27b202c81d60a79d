/*
 * Wraps android.util.Log behind two static switches, both on by default. setLogEnabled replaces
 * both at once, so a caller must pass the current value for any switch it means to keep.
 */
package cn.norrovia.idcheck.utils;

import android.util.Log;

/**
 * Log output of the idcheck library; info and warn follow the first switch, error the second.
 */
public class Logger {

    private static boolean infoEnabled = true;
    private static boolean errorEnabled = true;

    public static void setLogEnabled(boolean info, boolean error) {
        infoEnabled = info;
        errorEnabled = error;
    }

    public static void info(String tag, String msg) {
        if (infoEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (infoEnabled) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (errorEnabled) {
            Log.e(tag, msg);
        }
    }
}
