// Stand-in for the host of the ad plug-in (the maker's SDK core): its ad framework.
package cn.norrovia.base.adv;

import android.text.TextUtils;

import cn.norrovia.base.Logger;

/**
 * The ad analytics record, here written to the log.
 */
public class AdvEventReporter {
    private static final String TAG = "AdvEventReporter";
    private static final AdvEventReporter instance = new AdvEventReporter();

    public static AdvEventReporter getInstance() {
        return instance;
    }

    public String createEvent(String... parts) {
        return TextUtils.join("|", parts);
    }

    public void report(String event) {
        Logger.info(TAG, event);
    }
}
