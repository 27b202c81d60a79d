// Stand-in for the host of the ad plug-in (the maker's SDK core): its ad framework.
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * The base of a native ad object, whose ad the game draws from the native data; the game's clicks
 * and closes come back as onAdvClick and onAdvClose.
 */
public abstract class ULAdvNativeObjectBase extends ULAdvObjectBase {
    private boolean nativeShown = false;
    private JsonObject nativeData;

    public ULAdvNativeObjectBase(String advId, String advType, String advKey) {
        super(advId, advType, advKey);
    }

    protected void setNativeShown(boolean nativeShown) {
        this.nativeShown = nativeShown;
    }

    protected boolean isNativeShown() {
        return nativeShown;
    }

    protected void setNativeData(JsonObject nativeData) {
        this.nativeData = nativeData;
    }

    /**
     * The host's route for the game's click on a native ad it drew; data carries the show's "advId".
     */
    public void clickNativeAdv(JsonValue data) {
        onAdvClick(data);
    }

    /**
     * The host's route for the game's close of a native ad it drew.
     */
    public void closeNativeAdv(JsonValue data) {
        onAdvClose(data);
    }

    protected abstract void onAdvClick(JsonValue data);

    protected abstract void onAdvClose(JsonValue data);
}
