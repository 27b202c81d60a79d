/*
 * Sends the real-name service its check, query and report requests as JSON POSTs to the service
 * url plus "/" and the request name. Every body is stamped with appId and bizId, and every answer
 * becomes a Result. All state is static: init stores the Activity, the ids and the url, and it
 * must succeed before any request. pendingNumbers remembers the ID numbers whose last answer was
 * code 2, so isPending can tell that a verification is still waiting.
 */
package cn.norrovia.idcheck;

import android.app.Activity;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.util.HashSet;
import java.util.Set;

import cn.norrovia.idcheck.utils.HttpUtils;
import cn.norrovia.idcheck.utils.Logger;

/**
 * Client of the real-name service. The rule's title is the app id, its content the business id,
 * and its json's "url" the service address. Answers: 1 verified, 0 failed, 2 accepted and pending.
 */
class OfficialAuthentication {

    private static final String TAG = "ULOfficialAuthentication";
    private static Activity activity;
    private static String appId;
    private static String bizId;
    private static String serviceUrl;
    private static final Set<String> pendingNumbers = new HashSet<>();

    static class Result {
        private final int code;
        private final String message;

        Result(int code, String message) {
            this.code = code;
            this.message = message;
        }

        int getCode() {
            return code;
        }

        String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "code=" + code + ";message=" + message;
        }
    }

    interface ResultCallback {
        void onResult(Result result);
    }

    static void init(Activity activity, String appId, String bizId, JsonObject json, IdentityCheckCallback callback) {
        String url = json == null ? null : json.getString("url", null);
        // A missing or empty url clears serviceUrl, so isInitialized turns false, and the error
        // goes to the callback; a successful init calls no callback.
        if (url == null || url.isEmpty()) {
            serviceUrl = null;
            String errorMsg = "init:OfficialAuthenticationConfig url cannot be empty";
            Logger.error(TAG, errorMsg);
            if (callback != null) {
                callback.onResult(errorMsg);
            }
            return;
        }
        OfficialAuthentication.activity = activity;
        OfficialAuthentication.appId = appId;
        OfficialAuthentication.bizId = bizId;
        serviceUrl = url;
    }

    static boolean isInitialized() {
        return serviceUrl != null;
    }

    static boolean isPending(String idNumber) {
        return pendingNumbers.contains(idNumber);
    }

    static void check(String name, String idNumber, ResultCallback callback) {
        send("check", new JsonObject().add("name", name).add("idNum", idNumber), idNumber, callback);
    }

    static void query(String idNumber, ResultCallback callback) {
        send("query", new JsonObject().add("idNum", idNumber), idNumber, callback);
    }

    /**
     * Behaviour report of the saved identity: 1 online, 0 offline.
     */
    static void report(int behaviour, ResultCallback callback) {
        String idNumber = IdentityChecker.loadIdentityInfo(activity).getIdentityNumber();
        // The ID number passed on is null, so a report never changes pendingNumbers.
        send("report", new JsonObject().add("bt", behaviour).add("idNum", idNumber), null, callback);
    }

    private static void send(String path, JsonObject body, final String idNumber, final ResultCallback callback) {
        // The ids are added to the caller's body object itself before it is serialised.
        body.add("appId", appId).add("bizId", bizId);
        HttpUtils.post(serviceUrl + "/" + path, body.toString(), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Result result;
                try {
                    JsonObject answer = Json.parse(response).asObject();
                    // A missing code reads as 0, the failed answer, and a missing message as an
                    // empty string.
                    result = new Result(answer.getInt("code", 0), answer.getString("message", ""));
                } catch (RuntimeException e) {
                    result = new Result(0, IdentityCheckManager.verificationErrorMessage + ":" + response);
                }
                if (idNumber != null) {
                    // Code 2 marks the number pending and every other answer, including an
                    // unparseable one, clears it; a transport failure goes to onFailure and leaves
                    // the set unchanged.
                    if (result.getCode() == 2) {
                        pendingNumbers.add(idNumber);
                    } else {
                        pendingNumbers.remove(idNumber);
                    }
                }
                callback.onResult(result);
            }

            @Override
            public void onFailure(String error) {
                callback.onResult(new Result(0, IdentityCheckManager.verificationErrorMessage + ":" + error));
            }
        });
    }
}
