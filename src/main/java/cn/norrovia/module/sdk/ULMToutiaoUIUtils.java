/*
 * Both values come from the DisplayMetrics of the given Activity's Resources and are read fresh on
 * every call.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

/**
 * Screen size of an Activity in pixels, for the splash ad's image size.
 */
public class ULMToutiaoUIUtils {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
