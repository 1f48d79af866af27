/*
 * Stand-in for the push SDK. Starting it registers the device: the client id the push service
 * issues, kept in the SDK's own preferences, is handed to the app as the SDK does, by a broadcast
 * (ACTION_CLIENT_ID, extra "clientid") to the receiver that the app declares for it.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    public static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("igexin_sdk", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).commit();
        }
        context.sendBroadcast(new Intent(ACTION_CLIENT_ID).setPackage(context.getPackageName()).putExtra("clientid", clientId));
    }
}
