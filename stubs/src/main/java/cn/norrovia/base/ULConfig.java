// Stand-in for the host of the ad plug-in (the maker's SDK core): its app config.
package cn.norrovia.base;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the JSON file {@value #CONFIG_FILE} that the app ships at the root of its class path, once.
 * Without the file the config is empty.
 */
public class ULConfig {
    private static final String TAG = "ULConfig";
    public static final String CONFIG_FILE = "ul_config.json";
    private static JsonObject config;

    public static synchronized JsonObject getConfig() {
        if (config == null) {
            config = new JsonObject();
            try (InputStream in = ULConfig.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
                if (in == null) {
                    Logger.warn(TAG, CONFIG_FILE + " not found");
                } else {
                    config = Json.parse(new InputStreamReader(in, StandardCharsets.UTF_8)).asObject();
                }
            } catch (Exception e) {
                Logger.error(TAG, "read " + CONFIG_FILE + " failed:" + e);
            }
        }
        return config;
    }
}
