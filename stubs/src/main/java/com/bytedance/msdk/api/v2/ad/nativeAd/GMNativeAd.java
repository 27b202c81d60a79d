// Stand-in for the mediation ad SDK (GroMore), which the ad plug-in drives.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import java.util.List;

/**
 * One native ad, whose content the game draws. Its content is what the player put in (see
 * GMUnifiedNativeAd.nextAd); a blank ad has none.
 */
public class GMNativeAd {
    public String title;
    public String description;
    public String source;
    public String actionText;
    public String imageUrl;
    public String iconUrl;
    public List<String> imageList;
    public int interactionType;
    public boolean destroyed = false;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSource() {
        return source;
    }

    public String getActionText() {
        return actionText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void destroy() {
        destroyed = true;
    }
}
