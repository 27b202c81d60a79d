/*
 * showRules first tells the manager the play state and then shows a RulesDialog. When that screen
 * is dismissed it detaches itself and clears whichever of primaryDialog or secondaryDialog still
 * holds it. Last, it calls finishOnUiThread.
 */
package cn.norrovia.idcheck;

import android.app.Activity;

/**
 * Tells the game the play state and opens the rules screen; its confirm brings the real-name
 * dialog back.
 */
class PlayStateRunnable implements Runnable {

    final IdentityCheckManager manager;
    final boolean canPlay;
    final Activity activity;

    PlayStateRunnable(IdentityCheckManager manager, boolean canPlay, Activity activity) {
        this.manager = manager;
        this.canPlay = canPlay;
        this.activity = activity;
    }

    @Override
    public void run() {
        manager.primaryDialog = showRules();
    }

    RulesDialog showRules() {
        manager.notifyPlayStateChanged(canPlay);
        // The one-element array lets the listener, built in the same expression as the dialog,
        // refer to that dialog, since an anonymous class can only capture effectively final
        // locals.
        final RulesDialog[] rules = new RulesDialog[1];
        rules[0] = new RulesDialog(activity, new RulesDialog.DismissListener() {
            @Override
            public void onDismiss() {
                rules[0].detachView();
                // The identity checks leave a newer screen that has since taken the slot in place.
                if (manager.primaryDialog == rules[0]) {
                    manager.primaryDialog = null;
                }
                if (manager.secondaryDialog == rules[0]) {
                    manager.secondaryDialog = null;
                }
                manager.finishOnUiThread(activity);
            }
        });
        rules[0].show();
        return rules[0];
    }
}
