// Stand-in for the host of the ad plug-in (the maker's SDK core): its user id.
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made once and kept in the app's preferences.
 */
public class ULUserId {
    private static final String PREFS = "ul_user_id";
    private static final String KEY = "user_id";

    public static synchronized String get(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
