// Stand-in for the host of the ad plug-in (the maker's SDK core): its ad framework.
package cn.norrovia.base.adv;

import android.app.Activity;

/**
 * Makes the NativeAdView of an ad key, given the name (the ad key) and the slot id it loads for,
 * and the callback it reports to.
 */
public interface NativeAdViewFactory {
    NativeAdView create(Activity activity, String name, String slotId, AdvCallback callback);
}
