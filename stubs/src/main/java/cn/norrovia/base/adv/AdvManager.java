// Stand-in for the host of the ad plug-in (the maker's SDK core): its ad framework.
package cn.norrovia.base.adv;

/**
 * The native ad manager an ad module creates.
 */
public class AdvManager extends NativeAdManager {

    public AdvManager() {
    }
}
