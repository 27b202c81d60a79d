// Stand-in for the host of the ad plug-in (the maker's SDK core): its ad framework.
package cn.norrovia.base.adv;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import event.bus.core.EventCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The registry of ad objects, and the ad results. Every result reaches the game as the event
 * {@value #RESULT_EVENT} on the bus, whose data is a JsonObject: "event" (what happened: the name
 * of the call), "key" (the ad key), "msg", "data", "params" (the show params or the request
 * answered), and "code"/"advType" where the call has them.
 */
public class AdvEvents {
    public static final String RESULT_EVENT = "eventAdvResult";
    public static final String REWARD_INCOMPLETE = "未完整观看广告，无法获得奖励";

    /**
     * The ad objects by module name, in the order they were created.
     */
    public static final Map<String, ArrayList<ULAdvObjectBase>> advObjectMap = new HashMap<>();
    private static final Map<String, ULAdvObjectBase> advObjectKeys = new HashMap<>();

    public enum AdvType {banner, inter, interVideo, splash, video}

    public enum AdvStyle {interstitial, fullscreen}

    static synchronized void register(ULAdvObjectBase advObject) {
        ArrayList<ULAdvObjectBase> list = advObjectMap.get(advObject.getModuleName());
        if (list == null) {
            list = new ArrayList<>();
            advObjectMap.put(advObject.getModuleName(), list);
        }
        list.add(advObject);
        advObjectKeys.put(advObject.getAdvKey(), advObject);
    }

    public static synchronized AdvObject findAdvObject(String key) {
        return advObjectKeys.get(key);
    }

    /**
     * Called by the host when the game's Activity comes to the front: objects that are enabled but
     * could not set up without an Activity try again.
     */
    public static void onActivityReady() {
        ArrayList<ULAdvObjectBase> all = new ArrayList<>();
        synchronized (AdvEvents.class) {
            for (ArrayList<ULAdvObjectBase> list : advObjectMap.values()) {
                all.addAll(list);
            }
        }
        for (ULAdvObjectBase advObject : all) {
            if (advObject.enabled && !advObject.initialized) {
                advObject.reinitAdv();
            }
        }
    }

    public static void onLoadSuccess(String key) {
        send(result("onLoadSuccess", key, null, null, null));
    }

    public static void markLoadFailed(String key) {
        send(result("markLoadFailed", key, null, null, null));
    }

    public static void reportLoadFail(String key, String msg) {
        send(result("reportLoadFail", key, msg, null, null));
    }

    public static void reportLoadStart(String key) {
        send(result("reportLoadStart", key, null, null, null));
    }

    public static void reportShowSuccess(String key, String msg, JsonObject params) {
        send(result("reportShowSuccess", key, msg, null, params));
    }

    public static void reportShowData(String key, String msg, JsonObject data, JsonObject params) {
        send(result("reportShowData", key, msg, data, params));
    }

    public static void reportShowFail(String key, String msg, JsonObject params) {
        send(result("reportShowFail", key, msg, null, params));
    }

    public static void reportClick(String key, String msg, JsonObject data, JsonObject params) {
        send(result("reportClick", key, msg, data, params));
    }

    public static void reportClose(String key, JsonObject params) {
        send(result("reportClose", key, null, null, params));
    }

    public static void reportCloseEvent(JsonValue instance, int code, String msg) {
        send(result("reportCloseEvent", null, msg, null, instance).add("code", code));
    }

    public static void sendClickCallback(JsonObject params, int code, String msg) {
        send(result("sendClickCallback", null, msg, null, params).add("code", code));
    }

    public static void onShowStarted() {
        send(result("onShowStarted", null, null, null, null));
    }

    public static void onShowEnded() {
        send(result("onShowEnded", null, null, null, null));
    }

    public static void sendNativeResult(JsonObject params, String advType, int code, String msg, JsonObject data) {
        send(result("sendNativeResult", null, msg, data, params).add("advType", advType).add("code", code));
    }

    public static void onNativeLoadFailed(String key, String msg, JsonObject params) {
        send(result("onNativeLoadFailed", key, msg, null, params));
    }

    public static void sendNativeData(String key, JsonObject data, JsonObject params) {
        send(result("sendNativeData", key, null, data, params));
    }

    public static void reportRewarded(String key, String msg, JsonObject data, JsonObject params) {
        send(result("reportRewarded", key, msg, data, params));
    }

    public static void reportRewardFailed(String key, String msg, JsonObject params) {
        send(result("reportRewardFailed", key, msg, null, params));
    }

    private static JsonObject result(String event, String key, String msg, JsonValue data, JsonValue params) {
        return new JsonObject()
                .add("event", event)
                .add("key", key)
                .add("msg", msg)
                .add("data", data != null ? data : Json.NULL)
                .add("params", params != null ? params : Json.NULL);
    }

    private static void send(JsonObject result) {
        EventCenter.getInstance().fireEvent(RESULT_EVENT, result);
    }
}
