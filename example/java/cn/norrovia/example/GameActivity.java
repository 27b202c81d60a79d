/*
 * Connects a game Activity to the IdentityCheckManager singleton. onCreate first registers a
 * callback that prints what the game is told. It then builds a DialogConfig whose rule carries
 * title, content and a JSON holding the authUrl extra, and calls init2. The life-cycle methods
 * forward resume, pause and configuration changes to the manager, each after the super call.
 */
package cn.norrovia.example;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eclipsesource.json.JsonObject;

import cn.norrovia.idcheck.DialogConfig;
import cn.norrovia.idcheck.IdentityCheckCallback;
import cn.norrovia.idcheck.IdentityCheckManager;

/** A game's Activity that starts the real-name check and tells it about its life cycle. */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is added before init2 so that results from the check it starts already have
        // a receiver.
        IdentityCheckManager.getInstance().addCallback(new IdentityCheckManager.CheckCallback() {
            public void onAgeReported(int age) { System.out.println("game is told: age " + age); }
            public void onFailed(String message) { System.out.println("game is told: failed " + message); }
            public void onPlayTimeEnded() { System.out.println("game is told: play time ended"); }
            public void onPlayStateChanged(boolean canPlay) { System.out.println("game is told: can play " + canPlay); }
        });
        DialogConfig.RuleData rule = new DialogConfig.RuleData();
        // OfficialAuthentication reads the rule's title as the app id, its content as the business
        // id and the json's url as the service address.
        rule.setTitle("example-app");
        rule.setContent("example-biz");
        rule.setJson(new JsonObject().add("url", getIntent().getStringExtra("authUrl")));
        DialogConfig config = new DialogConfig.ConfigBuilder().rule(rule).compact(true).build();
        IdentityCheckManager.getInstance().init2(this, config, new IdentityCheckCallback() {
            public void onResult(String result) { System.out.println("game is told: init " + result); }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are forwarded so that the manager can fetch the time again and recheck
        // play time when the game comes back.
        IdentityCheckManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IdentityCheckManager.getInstance().onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarding lets a showing BaseDialog screen be rebuilt for the new orientation.
        IdentityCheckManager.getInstance().onConfigurationChanged(newConfig);
    }
}
