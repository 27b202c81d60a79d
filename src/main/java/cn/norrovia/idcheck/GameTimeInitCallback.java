/*
 * Handles the server's time answer at start. The trimmed body must be a decimal millisecond count,
 * which becomes the manager's game time before onTimeSet runs performCheck. A body that does not
 * parse goes to onFailure, which shows the server-unavailable notice and runs no check.
 */
package cn.norrovia.idcheck;

import android.app.Activity;

import cn.norrovia.idcheck.utils.HttpUtils;

/**
 * The server time at start: set it, then run the check.
 */
class GameTimeInitCallback implements HttpUtils.HttpCallback {

    final IdentityCheckManager manager;
    final Activity activity;

    GameTimeInitCallback(IdentityCheckManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        try {
            manager.setGameTime(Long.parseLong(response.trim()));
        } catch (NumberFormatException e) {
            onFailure(response);
            return;
        }
        onTimeSet();
    }

    void onTimeSet() {
        manager.performCheck(activity);
    }

    @Override
    public void onFailure(String error) {
        manager.showServerUnavailableNotice(activity);
    }
}
