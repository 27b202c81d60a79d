// Stand-in for the host of the ad plug-in (the maker's SDK core): its ad framework.
package cn.norrovia.base.adv;

import android.app.Activity;

import cn.norrovia.utils.ScreenUtils;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads native ads through the NativeAdViewFactory registered for an ad key, and keeps each loaded
 * ad under the show's "advId".
 */
public class NativeAdManager {
    private final Map<String, NativeAdViewFactory> factories = new HashMap<>();
    private final Map<String, NativeAdView> adViews = new HashMap<>();
    private final Map<String, NativeAdItem> adItems = new HashMap<>();

    public interface Listener {
        void onLoadFailed(JsonObject params, String name, String slotId, String errMsg);

        void onLoadSuccess(JsonObject params, String name, String slotId, NativeAdItem adItem);
    }

    public NativeAdViewFactory getFactory(String advKey) {
        return factories.get(advKey);
    }

    public void registerFactory(String advKey, NativeAdViewFactory factory) {
        factories.put(advKey, factory);
    }

    public void load(Activity activity, final String advKey, final String slotId, final JsonObject params, final Listener listener) {
        NativeAdViewFactory factory = factories.get(advKey);
        if (factory == null) {
            listener.onLoadFailed(params, advKey, slotId, "no factory for " + advKey);
            return;
        }
        final String advId = ScreenUtils.getString(params, "advId", "");
        NativeAdView adView = factory.create(activity, advKey, slotId, new AdvCallback() {
            @Override
            public void onLoadSuccess(NativeAdItem item) {
                adItems.put(advId, item);
                listener.onLoadSuccess(params, advKey, slotId, item);
            }

            @Override
            public void onLoadFailed(String errMsg) {
                listener.onLoadFailed(params, advKey, slotId, errMsg);
            }
        });
        adViews.put(advKey, adView);
        adView.load();
    }

    /**
     * The view of the latest load for the ad key.
     */
    public NativeAdView getAdView(String advKey) {
        return adViews.get(advKey);
    }

    public NativeAdItem getAdItem(String advId) {
        return adItems.get(advId);
    }

    public void releaseAdItem(NativeAdItem item) {
        item.adView.destroy();
    }

    public void removeAdItem(String advId) {
        adItems.remove(advId);
    }
}
