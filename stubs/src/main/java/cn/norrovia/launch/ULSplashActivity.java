// Stand-in for the host of the ad plug-in (the maker's SDK core): its splash Activity.
package cn.norrovia.launch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.norrovia.base.Logger;

/**
 * The Activity a splash ad is shown on, until the splash is finished.
 */
public class ULSplashActivity extends Activity {
    private static final String TAG = "ULSplashActivity";
    public static Activity currentActivity;
    private static boolean splashFinished = false;
    private static boolean adShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        currentActivity = this;
        splashFinished = false;
        adShowing = false;
    }

    @Override
    protected void onDestroy() {
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    public static boolean isSplashFinished() {
        return splashFinished;
    }

    /**
     * Ends the splash: the splash Activity finishes and the game goes on.
     */
    public static void finishSplash(boolean adFinished) {
        Logger.info(TAG, "finishSplash:" + adFinished + ", adShowing:" + adShowing);
        splashFinished = true;
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    public static void setAdShowing(boolean showing) {
        adShowing = showing;
    }
}
