// Stand-in for the host of the ad plug-in (the maker's SDK core): its Application, which the app declares.
package cn.norrovia.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.norrovia.base.adv.AdvEvents;
import cn.norrovia.launch.ULSplashActivity;

/**
 * It keeps the app context, and hands the game's Activity (any Activity but the splash) to
 * NorroViaManager when it comes to the front, so that ad objects that waited for one can set up.
 */
public class ULApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (!(activity instanceof ULSplashActivity)) {
                    NorroViaManager.setActivity(activity);
                    AdvEvents.onActivityReady();
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (NorroViaManager.getActivity() == activity) {
                    NorroViaManager.setActivity(null);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
