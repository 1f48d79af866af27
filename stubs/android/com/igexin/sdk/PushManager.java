/*
 * Stand-in for the push SDK. Starting it registers the device: the client id the push service
 * would issue is kept in the "PushManager" preferences, under "k_d_t", where the app reads it.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PushManager", Context.MODE_PRIVATE);
        if (!prefs.contains("k_d_t")) {
            prefs.edit().putString("k_d_t", UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }
}
