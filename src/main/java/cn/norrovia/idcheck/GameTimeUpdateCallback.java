/*
 * Keeps the parsing and failure handling of GameTimeInitCallback, but a set time leads to
 * checkUpdate instead of performCheck.
 */
package cn.norrovia.idcheck;

import android.app.Activity;

/**
 * The server time on resume: set it, then check the play time again.
 */
class GameTimeUpdateCallback extends GameTimeInitCallback {

    GameTimeUpdateCallback(IdentityCheckManager manager, Activity activity) {
        super(manager, activity);
    }

    @Override
    void onTimeSet() {
        manager.checkUpdate(activity);
    }
}
