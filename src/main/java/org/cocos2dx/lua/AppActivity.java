/*
 * Runs the game's Android activity: it keeps a static reference to itself, starts PlatformSDK on
 * create and passes system callbacks to it, calling super first. It also answers status requests
 * by pushing "name|payload" strings to Lua through LuaJavaBridge: battery percent, network kind
 * and permission results. When the user must be asked for a permission, the request code carries
 * the permission's index, so onRequestPermissionsResult reports under that same index.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;

/**
 * The launcher activity. It starts the SDK through PlatformSDK and hands every lifecycle callback
 * on to PlatformSDK's hook of the same name.
 */
public class AppActivity extends Activity {
    /**
     * Set on each onCreate, so it is null before the first one and afterwards names the latest
     * activity created.
     */
    public static AppActivity instance;
    // checkCanPermission(per) asks for PERMISSIONS[per]; each is declared in the manifest.
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        PlatformSDK.initSDK(this);
        // Passes the Surface rotation constant, 0 to 3; ROTATION_90 reports 1.
        PlatformSDK.statusBarOrientation(getWindowManager().getDefaultDisplay().getRotation());
    }

    //电池电量，百分比
    public void refreshbatterystate() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Multiplying before dividing keeps integer division from truncating: level 40 of scale 50
        // gives 4000 / 50 = 80, whereas 40 / 50 would be 0.
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        LuaJavaBridge.pushPlatformFunc("onBatteryState|" + level);
    }

    //网络状态：wifi、mobile 或 none
    public void refreshNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        String state = "none";
        if (info != null && info.isConnected()) {
            // Every connected type other than wifi, not only cellular, is reported as mobile.
            state = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
        LuaJavaBridge.pushPlatformFunc("onNetworkState|" + state);
    }

    // A granted permission is pushed at once; otherwise it is requested with per as the request
    // code, and onRequestPermissionsResult pushes the answer.
    public void checkCanPermission(int per) {
        // per must be 0, 1 or 2; any other index throws ArrayIndexOutOfBoundsException before
        // anything is pushed.
        String permission = PERMISSIONS[per];
        // Below Android 6 permissions are granted at install, so they count as granted; the short
        // circuit also skips checkSelfPermission, which that release added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            pushPermission(per, true);
        } else {
            requestPermissions(new String[]{permission}, per);
        }
    }

    private static void pushPermission(int per, boolean granted) {
        LuaJavaBridge.pushPlatformFunc("onCheckPermission|" + per + "," + granted);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PlatformSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request names one permission, so only the first result matters; an empty result
        // array, as from an interrupted request, is reported as denied.
        pushPermission(requestCode, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatformSDK.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformSDK.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformSDK.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatformSDK.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatformSDK.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformSDK.onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PlatformSDK.onSaveInstanceState(this, outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlatformSDK.onConfigurationChanged(this, newConfig);
        // Rotation may change with the configuration, so it is read again; PlatformSDK pushes it
        // only when it differs from the last value.
        PlatformSDK.statusBarOrientation(getWindowManager().getDefaultDisplay().getRotation());
    }
}
