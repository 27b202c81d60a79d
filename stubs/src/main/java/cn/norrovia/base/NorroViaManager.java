// Stand-in for the host of the ad plug-in (the maker's SDK core): its manager.
package cn.norrovia.base;

import android.app.Activity;

/**
 * It knows the game's Activity, which {@link ULApplication} hands over while that Activity lives.
 */
public class NorroViaManager {
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    static void setActivity(Activity current) {
        activity = current;
    }
}
