// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api.v2;

import java.util.Map;

/**
 * The user segment info of the SDK config.
 */
public class GMConfigUserInfoForSegment {
    public String userId;
    public String userValueGroup;
    public Map<String, String> customInfos;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserValueGroup(String userValueGroup) {
        this.userValueGroup = userValueGroup;
    }

    public void setCustomInfos(Map<String, String> customInfos) {
        this.customInfos = customInfos;
    }
}
