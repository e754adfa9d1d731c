package org.cocos2dx.lua;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class MyUtil {
    // The device id is made once and kept, so it stays the same across calls and starts.
    public static String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getCPUABI() {
        return Build.SUPPORTED_ABIS[0];
    }
}
