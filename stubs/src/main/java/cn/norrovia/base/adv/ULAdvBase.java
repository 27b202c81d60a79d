// Stand-in for the host of the ad plug-in (the maker's SDK core): its ad framework.
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

/**
 * An ad module that the host loads and starts with onInitModule once it has created the module's ad
 * objects.
 */
public abstract class ULAdvBase {

    public abstract void onInitModule();

    public abstract void registerListeners();

    public abstract String getPlatformData(String platformDataId);

    public abstract String getAdvInfo(String adId);

    public abstract JsonObject handleRequest(JsonObject data);

    public abstract void onDestroy();

    public abstract void dispatchSdkReady(boolean init);
}
