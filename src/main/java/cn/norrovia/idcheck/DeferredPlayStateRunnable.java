/*
 * Does what PlayStateRunnable does, but posts showRules to the main looper instead of running it
 * at once. The screen goes into the manager's secondaryDialog rather than primaryDialog, so the
 * two rules screens keep separate slots.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * As PlayStateRunnable, one turn of the main loop later, kept as the secondary screen.
 */
class DeferredPlayStateRunnable extends PlayStateRunnable {

    DeferredPlayStateRunnable(IdentityCheckManager manager, boolean canPlay, Activity activity) {
        super(manager, canPlay, activity);
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                manager.secondaryDialog = showRules();
            }
        });
    }
}
