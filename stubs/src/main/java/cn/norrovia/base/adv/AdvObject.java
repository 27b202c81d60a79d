// Stand-in for the host of the ad plug-in (the maker's SDK core): its ad framework.
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

/**
 * An ad object as the show routing sees it.
 */
public interface AdvObject {
    void showAdv(JsonObject params);
}
