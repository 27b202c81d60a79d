// Stand-in for the host of the ad plug-in (the maker's SDK core): its ad framework.
package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.Logger;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import event.bus.core.EventCenter;

/**
 * The base of every ad object. It registers the object by module name and ad key when created,
 * keeps the load state (0 new, 1 loaded, 2 loading, 3 failed), starts loads, retries failed ones a
 * few times on the main looper, and answers the game through AdvEvents.
 */
public abstract class ULAdvObjectBase implements AdvObject {
    private static final int MAX_RETRIES = 3;
    private static final long RETRY_DELAY_MS = 10000;

    protected int advState = 0;
    protected boolean initialized = false;
    protected boolean enabled = false;
    protected String errorMessage = "adv not loaded";

    private final String advId;
    private final String advType;
    private final String advKey;
    private String sdkName;
    private String advStyle;
    private JsonObject showParams;
    private boolean showing = false;
    private int retries = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable retryLoad = new Runnable() {
        @Override
        public void run() {
            requestLoad();
        }
    };

    /**
     * @param advId  the SDK slot id, also the param of the game's show event
     * @param advType the AdvType name
     * @param advKey the key of the object's events
     */
    public ULAdvObjectBase(String advId, String advType, String advKey) {
        this.advId = advId;
        this.advType = advType;
        this.advKey = advKey;
        AdvEvents.register(this);
    }

    public void onSdkReady(boolean init) {
        setEnabled(init);
    }

    protected void setAdvState(int state) {
        advState = state;
        if (state == 1) {
            retries = 0;
            handler.removeCallbacks(retryLoad);
        }
    }

    protected void requestLoad() {
        if (advState == 2) {
            Logger.info(getLogTag(), "requestLoad: adv is loading");
            return;
        }
        setAdvState(2);
        doLoadAdv();
    }

    /**
     * Loads again later, up to MAX_RETRIES times until a load succeeds.
     */
    protected void onLoadFailed() {
        handler.removeCallbacks(retryLoad);
        if (retries >= MAX_RETRIES) {
            Logger.warn(getLogTag(), "onLoadFailed: no retry left");
            return;
        }
        retries++;
        handler.postDelayed(retryLoad, RETRY_DELAY_MS);
    }

    protected void setShowing(boolean showing) {
        this.showing = showing;
    }

    protected void setShowParams(JsonObject params) {
        showParams = params;
    }

    protected JsonObject getShowParams() {
        return showParams;
    }

    protected void sendEvent(String eventName, String msg) {
        EventCenter.getInstance().fireEvent(eventName, msg);
    }

    protected void onShowFailed(JsonObject params, String msg) {
        AdvEvents.reportShowFail(getAdvKey(), msg, params);
    }

    protected void onRewardFinished() {
        Logger.info(getLogTag(), "onRewardFinished:" + advKey);
    }

    protected void onShowFinished() {
        Logger.info(getLogTag(), "onShowFinished:" + advKey);
    }

    public String getAdUnitId() {
        return advId;
    }

    public String getAdvKey() {
        return advKey;
    }

    public String getAdvType() {
        return advType;
    }

    protected void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    protected void setAdvStyle(String advStyle) {
        this.advStyle = advStyle;
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    protected abstract void initAdv();

    protected abstract void doLoadAdv();

    protected abstract void resetAdv();

    protected abstract void reinitAdv();

    public abstract void setEnabled(boolean enabled);

    public abstract void hideAdv();

    public abstract void destroyAdv();

    public abstract String getAdvParam(String key);

    public abstract String getAdvValue(String key);

    public abstract JsonObject getAdvInfo(JsonObject params);

    public abstract void closeAdv(JsonValue instance);

    public abstract String getModuleName();
}
