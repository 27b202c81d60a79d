/*
 * Resolves resource IDs from names at run time through Resources.getIdentifier in the app's own
 * package; each typed getter only fixes the resource type. A name that does not exist yields 0
 * rather than an exception.
 */
package cn.norrovia.idcheck.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class ResUtils {

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }
}
