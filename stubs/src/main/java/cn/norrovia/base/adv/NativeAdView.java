// Stand-in for the host of the ad plug-in (the maker's SDK core): its ad framework.
package cn.norrovia.base.adv;

/**
 * One native ad of a slot, which NativeAdManager loads and which releases its ad when destroyed.
 */
public interface NativeAdView {
    void load();

    void destroy();
}
