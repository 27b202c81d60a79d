/*
 * Replaces the current real-name dialog. It detaches the manager's popupController if there is one
 * and builds an IdentityDialog whose submit goes to verifyIdentity. The new dialog is stored back
 * into popupController, attached to the config's view and shown.
 */
package cn.norrovia.idcheck;

import android.app.Activity;

/**
 * Opens the real-name dialog in place of one already open.
 */
class ActivityRunnable implements Runnable {

    private final IdentityCheckManager manager;
    private final Activity activity;

    ActivityRunnable(IdentityCheckManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (manager.popupController != null) {
            manager.popupController.detachView();
        }
        manager.popupController = new IdentityDialog(activity, new IdentityDialog.IdentityCallback() {
            @Override
            public void onResult(boolean isCancel) {
                // A cancel result leaves the dialog open; any other result dismisses it through
                // the manager.
                if (!isCancel) {
                    manager.dismissPopupController();
                }
            }

            @Override
            public void onSubmit(String name, String identityNumber) {
                manager.verifyIdentity(activity, name, identityNumber);
            }
        });
        manager.popupController.attachView(manager.getConfig().getView());
        manager.popupController.show();
    }
}
