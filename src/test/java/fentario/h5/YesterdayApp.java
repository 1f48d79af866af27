/*
 * Prepares the signed-in app's start against a server that offers a newer app. Before
 * SignedInApp's own startup runs, it starts the PK server and sets the second settings entry to
 * version 1.1.0, with an apk URL and a description. It also saves settings configs stamped 13
 * hours before now.
 */
package fentario.h5;

import android.content.Context;

import org.json.JSONObject;

import pkserver.PKServer;

/**
 * The signed-in app on a device where it last fetched its settings yesterday, started while the
 * server has a newer version.
 */
public class YesterdayApp extends SignedInApp {
    @Override
    public void onCreate() {
        try {
            PKServer server = PKServer.start();
            JSONObject version = server.config.getJSONArray("settings").getJSONObject(1);
            version.put("version", "1.1.0").put("url", "http://127.0.0.1:18080/play/app.apk").put("description", "Faster games");
            getSharedPreferences("_server_configs", Context.MODE_PRIVATE).edit()
                    .putString("_server_configs", "{\"reqSettings\":[{\"settingId\":\"general\",\"isForce\":0,\"version\":\"1\"}]}")
                    .putLong("KEY_SERVER_CONFIGS_SAVE_TIME", System.currentTimeMillis() - 13 * 3600 * 1000L).commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Runs last, so startup finds the changed server and the saved configs already in place.
        super.onCreate();
    }
}
