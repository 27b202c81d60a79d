// Stand-in for the host of the ad plug-in (the maker's SDK core): its resource look-up.
package cn.norrovia.utils;

import android.content.Context;

/**
 * Ids of the app's resources by name.
 */
public class ResourceUtils {

    public static int getLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
