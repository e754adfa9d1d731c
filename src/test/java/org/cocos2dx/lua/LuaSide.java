package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: Android launches AppActivity, then this plays the Lua side, calling
 * PlatformSDK as the game's scripts do. Every log line, the strings Lua receives among them
 * (tag onPlatformFunc), is printed. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaSide {
    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        // The device's battery, as Android broadcasts it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 87).putExtra(BatteryManager.EXTRA_SCALE, 100));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        PlatformSDK.init(activity);
        PlatformSDK.loginSDK(activity);
        shadowOf(Looper.getMainLooper()).idle();
        PlatformSDK.commitUserInfo(activity, new JSONObject("{\"subType\":\"3\",\"roleId\":\"10001\","
                + "\"roleName\":\"Lua\",\"roleLevel\":\"1\",\"roleCreateTime\":\"1765900000\","
                + "\"zoneId\":\"1\",\"zoneName\":\"S1\"}"));
        PlatformSDK.pay(activity, new JSONObject("{\"orderId\":\"20261216001_5f2a\",\"extra\":\"10001_5f2a\","
                + "\"priceStr\":\"6\",\"curl\":\"http://localhost/notify\",\"accountId\":\"10001\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        PlatformSDK.logoutSDK(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
