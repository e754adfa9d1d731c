/*
 * Connects the Lua side of the game to the UC game SDK. init gathers app, device and screen-notch
 * data and pushes it to Lua as "onInit|<json>" through LuaJavaBridge.pushPlatformFunc. initSDK
 * registers sdkReceiver and starts SDK initialization; the receiver's callbacks then set the
 * shared static state (sdkInited, isLogin, userId) and push onLogin or onLogout messages back to
 * Lua. loginSDK, pay, commitUserInfo and logoutSDK depend on that state, so initSDK and a
 * successful login must come before them; onDestroy unregisters the receiver. The remaining
 * helpers detect a display cutout per manufacturer and measure its height in pixels.
 */
package org.cocos2dx.lua;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.qlbt.aligames.R;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in static fields, so there is one login and SDK state per process whichever
 * Activity calls in; each call to init or initSDK overwrites mainActivity.
 */
public class PlatformSDK {
    public static final String api_key = "YOUR_API_KEY";
    /**
     * Passed to ParamInfo.setGameId when initSDK builds the SDK parameters.
     */
    public static final int gameId = 981895;
    /**
     * The receiver's callbacks use this to start a deferred login and to launch the home screen on
     * exit, so init or initSDK must have run before those callbacks fire.
     */
    private static Activity mainActivity;
    private static String userToken;
    private static String TAG = "xlegend";
    private static String appName = null;
    private static String mDeviceId = null;
    /**
     * Set only by onInitSucc and cleared by onDestroy; loginSDK refuses to open the SDK login
     * while it is false.
     */
    private static boolean sdkInited = false; //SDK是否已经初始化
    /**
     * Set by loginSDK when it is called before initialization finishes, and read by onInitSucc to
     * replay that login.
     */
    private static boolean needAutoLogin = false; //SDK初始化完成后是否自动登录
    private static boolean isLogin = false; //当前用户是否已经登录
    /**
     * Holds the sid from the login-success callback and is reset to "" by onLogout; pay and
     * commitUserInfo return at once while it is empty.
     */
    private static String userId = "";
    private static boolean realName = false;
    private static int realAge = 0;
    /**
     * Sent as the "channel" field of every onLogin message.
     */
    public static String channel = "0";       //平台服编号
    /**
     * Registered with the SDK in initSDK and unregistered in onDestroy; its annotated private
     * methods are the SDK callbacks, and they turn SDK results into static state changes, Lua
     * messages or log lines.
     */
    private static SDKEventReceiver sdkReceiver = new SDKEventReceiver() {
        // 初始化成功回调
        @Subscribe(event = 1)
        private void onInitSucc() {
            Log.e(TAG, "初始化成功");
            // sdkInited must be set before the replayed login, because loginSDK returns early and
            // only sets needAutoLogin again while the flag is still false.
            sdkInited = true;
            if (needAutoLogin) {
                loginSDK(mainActivity);
            }
        }

        // 初始化失败回调
        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            Log.e(TAG, "初始化失败：" + msg);
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            Log.e(TAG, "login succ");
            // The sid becomes userId, which onLogin sends to Lua as "account" and which unlocks
            // pay and commitUserInfo.
            userId = sid;
            //登录成功push通知游戏
            onLogin();

        }

        // A failed login runs the same onLogout path as a real logout: isLogin goes false, userId
        // goes empty and Lua gets "onLogout|".
        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            // 	登录失败通知游戏进入未登录状态
            onLogout();
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            // Only this callback clears the login state after logoutSDK; the failure callback
            // below only logs, so the user stays logged in.
            Log.e(TAG, "logout succ");
            onLogout();
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            Log.e(TAG, "logout failed");
        }


        /*-----------------------------退出--------------------------------------------------*/
        @Subscribe(event = 15)
        //退出游戏事件
        private void onExit(String msg) {
            // Reached after the user confirms the dialog opened by showExit; the home-screen
            // intent is started first so the launcher is in front when the process is killed.
            Log.e(TAG, "退出成功");

            //关闭应用
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainActivity.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            mainActivity.finish();
            System.exit(0);
        }

        @Subscribe(event = 16)
        //取消退出游戏事件
        private void onExitCanceled(String msg) {
            Log.e(TAG, "取消退出，选择继续游戏");
        }

        /*-----------------------------退出--------------------------------------------------*/
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            // Only logs the order; no state changes and nothing is pushed to Lua.
            Log.i(TAG, String.valueOf(orderInfo));
            if (orderInfo != null) {
                // Joins amount, order id and pay way with commas, e.g. "6.00,123,1".
                String txt = orderInfo.getOrderAmount() + "," +
                        orderInfo.getOrderId() + "," +
                        orderInfo.getPayWay();
                Log.i(TAG, "下单成功: " + txt + "\n");
            }
            Log.i(TAG, "pay succ");
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            // Same logging as onCreateOrderSucc under the failure label; Lua is not told either.
            Log.i(TAG, String.valueOf(orderInfo));
            if (orderInfo != null) {
                String txt = orderInfo.getOrderAmount() + "," +
                        orderInfo.getOrderId() + "," +
                        orderInfo.getPayWay();
                Log.i(TAG, "充值失败: " + txt + "\n");
            }
            Log.i(TAG, "pay fail");
        }
    };

    //==============================回调===============================
    public static void init(Activity sActivity) {
        // Stores the activity that the receiver's callbacks later use.
        mainActivity = sActivity;

        // These defaults are what Lua receives when the package lookup throws: versionCode 0 and
        // an empty versionName.
        int versionCode = 0;
        String versionName = "";
        try {
            PackageInfo pi = sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (Exception e) {
        }

        appName = sActivity.getString(R.string.app_name);

        // Builds the payload of the "onInit|<json>" message; all puts share one try block, so a
        // JSONException stops the later fields and Lua gets only those put before it.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("parentPid", sActivity.getString(R.string.parent_pid));
            jsonObject.put("pid", sActivity.getString(R.string.pid));
            jsonObject.put("deviceOsVer", Build.VERSION.RELEASE);
            jsonObject.put("deviceProduct", Build.MANUFACTURER);
            jsonObject.put("deviceType", Build.MODEL);
            // The device id is read through AppActivity.instance, not the sActivity argument.
            mDeviceId = MyUtil.getUUID(AppActivity.instance);
            jsonObject.put("deviceId", mDeviceId);
            // Carries the isLocal string, the same flag initSDK compares with "1" to skip the SDK.
            jsonObject.put("isDebug", sActivity.getString(R.string.isLocal));
            jsonObject.put("versionName", versionName);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("cpuabi", MyUtil.getCPUABI());

            // Pixel height of the display cutout, or 0 when none is detected, sent with the other
            // startup data.
            int notchHeight = getNotchHeight(sActivity);
            jsonObject.put("notchHeight", notchHeight);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //run function on lua
        LuaJavaBridge.pushPlatformFunc("onInit|" + jsonObject.toString());
        Log.d(TAG, "init successful");

        //刷新电池状态
        AppActivity.instance.refreshbatterystate();
        //刷新网络状态
        AppActivity.instance.refreshNetworkState();

        // 0 means no orientation has been reported yet; a value recorded by statusBarOrientation
        // before init is replayed here so Lua still receives it.
        if (_orientation != 0) {
            LuaJavaBridge.pushPlatformFunc("onStatusBarOrientation|" + _orientation);
        }
    }


    /**
     * When isLocal is "1" the SDK is never initialized, so sdkInited stays false and loginSDK only
     * ever sets needAutoLogin.
     */
    public static void initSDK(Activity sActivity) {
        mainActivity = sActivity;
        // 本地版本不初始化SDK
        if (sActivity.getString(R.string.isLocal).equals("1")) {
            return;
        }

        // Only a finished initialization blocks a new one; onDestroy clears the flag so a
        // recreated activity can initialize again.
        if (sdkInited) {
            return;
        }

        //注册事件接收器
        UCGameSdk.defaultSdk().registerSDKEventReceiver(sdkReceiver);

        //获取SDK运行所需要的游戏参数
        ParamInfo gameParamInfo = new ParamInfo();

        //cp的游戏id
        gameParamInfo.setGameId(gameId);

        //设置游戏的横竖屏属性
        gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);

        //初始化游戏参数
        SDKParams sdkParams = new SDKParams();

        //把游戏参数对象保存到SDKParams对象
        sdkParams.put("gameParams", gameParamInfo);

        // The outcome arrives through the receiver registered above, not as a return value; an
        // AliLackActivityException is only printed and leaves sdkInited false.
        try {
            UCGameSdk.defaultSdk().initSdk(sActivity, sdkParams);

        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes one of three paths: before initialization it defers the login, when already logged in
     * it replays onLogin, and otherwise it opens the SDK login on the UI thread.
     */
    public static void loginSDK(final Activity sActivity) {
        if (sActivity == null) return;
        // Deferred: onInitSucc calls loginSDK(mainActivity) again once sdkInited is true.
        if (!sdkInited) {
            needAutoLogin = true;
            Log.i(TAG, "SDK未初始化完成，登录");
            return;
        }
        needAutoLogin = false;//防止已经登录的时候重复登录

        // Already logged in: the stored account is re-sent to Lua instead of opening the SDK login
        // again.
        if (isLogin) {
            onLogin();
            return;
        }
        // The login result comes back through onLoginSucc or onLoginFailed, not from this call.
        sActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().login(sActivity, null);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //用户账号登录
    public static void reloginSDK(Activity activity) {
    }

    //检测权限
    public static void checkCanPermission(Activity sActivity, int per) {
        // Delegates to AppActivity.instance with the permission code unchanged.
        AppActivity.instance.checkCanPermission(per);
    }

    public static void copyClipboard(Activity sActivity, final String content) {
        ClipboardManager cm = (ClipboardManager) sActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", content);
        // If the clipboard service is unavailable the copy is skipped without any message.
        if (cm != null) {
            cm.setPrimaryClip(mClipData);
        }

    }

    /**
     * Last orientation sent to Lua; 0 means none yet, and init replays any nonzero value.
     */
    private static int _orientation = 0;

    public static void statusBarOrientation(int orientation) {
        // Only changes are pushed: calls with 1, 1, 2 send two messages, for 1 and then 2.
        if (_orientation != orientation) {
            _orientation = orientation;
            LuaJavaBridge.pushPlatformFunc("onStatusBarOrientation|" + orientation);
        }
    }

    //进入等待场景[on lua]
    public static void enterWaitingScene() {
        LuaJavaBridge.pushPlatformFunc("onEnterWaiting|true");
    }

    //登录成功
    public static void onLogin() {
        // isLogin is set before the message is built, so any later loginSDK call takes the replay
        // branch instead of reopening the SDK login.
        isLogin = true;
        // Every onLogin message carries account, token, channel, isRealName, age and showQuitUI,
        // the last always 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", userId);
            jsonObject.put("token", userToken);
            jsonObject.put("channel", channel);
            jsonObject.put("isRealName", realName);
            jsonObject.put("age", realAge);
            jsonObject.put("showQuitUI", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LuaJavaBridge.pushPlatformFunc("onLogin|" + jsonObject.toString());
    }

    public static void onLogout() {
        // Clearing both fields stops pay and commitUserInfo and makes the next loginSDK go through
        // the SDK again; Lua gets "onLogout|" with an empty payload.
        isLogin = false;
        userId = "";
        LuaJavaBridge.pushPlatformFunc("onLogout|");
    }

    public static void logoutSDK(Activity sActivity) {
        // Does nothing while logged out; the state is cleared later by onLogoutSucc, not here.
        if (!isLogin) return;
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().logout(sActivity, null);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Opens the SDK exit flow; confirming leads to onExit, which ends the process, while
     * cancelling only logs in onExitCanceled.
     */
    static void showExit(final Activity sActivity, final boolean isingame) {

        try {
            UCGameSdk.defaultSdk().exit(sActivity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ends the app directly, without going through the SDK exit flow.
     */
    static void doExit(final Activity sActivity, final boolean isingame) {
        Log.i(TAG, "使用游戏的退出UI已经确定了");

        sActivity.finish();
        System.exit(0);
    }

    //支付
    public static void pay(final Activity sActivity, final JSONObject jsonObject) {
        // Payment needs a logged-in user; without one the request is dropped without notice.
        if ("".equals(userId)) return;
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // orderId 格式为 "订单号_签名"
                    String order_md5 = jsonObject.getString("orderId");
                    // orderId must look like "id_signature": "1001_abc" gives orderId "1001" and
                    // signature "abc", and extra parts after a second "_" are ignored; a value
                    // with no "_" throws ArrayIndexOutOfBoundsException, which is not one of the
                    // exceptions caught below.
                    String orderId = order_md5.split("_")[0];
                    String Md5Str = order_md5.split("_")[1];

                    Map<String, String> paramMap = new HashMap<>();

                    // Removes every "_<signature>" from extra, e.g. extra "srv1_abc" with
                    // signature "abc" becomes "srv1".
                    paramMap.put("callbackInfo", jsonObject.getString("extra").replace("_" + Md5Str, ""));
                    paramMap.put("amount", jsonObject.getString("priceStr"));
                    paramMap.put("notifyUrl", jsonObject.getString("curl"));
                    paramMap.put("cpOrderId", orderId);
                    paramMap.put("accountId", jsonObject.getString("accountId"));
                    paramMap.put("signType", "MD5");
                    //必填项
                    SDKParams sdkParams = new SDKParams();

                    // The signature is added after putAll, so it is sent to the SDK but missing
                    // from the logged paramMap JSON.
                    sdkParams.putAll(paramMap);

                    sdkParams.put("sign", Md5Str);
                    Log.e("调起支付:", new JSONObject(paramMap).toString());
                    // SDK errors are only logged; a missing or mistyped JSON key ends in the outer
                    // catch before pay is ever called.
                    try {
                        UCGameSdk.defaultSdk().pay(sActivity, sdkParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("支付报错", "charge failed - Exception: " + e.toString() + "\n");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void commitUserInfo(final Activity sActivity, final JSONObject jsonObject) {
        // Role data is reported only after a login, like pay.
        if ("".equals(userId)) return;
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String type = jsonObject.getString("subType");
                    // Only subTypes "3", "4" and "5" are forwarded; any other value is read and
                    // then ignored.
                    if ("5".equals(type) || "3".equals(type) || "4".equals(type)) {
                        SDKParams sdkParams = new SDKParams();

                        sdkParams.put("roleId", jsonObject.getString("roleId"));
                        sdkParams.put("roleName", jsonObject.getString("roleName"));
                        // roleLevel and roleCreateTime must be numbers or numeric strings;
                        // anything else raises the JSONException handled below.
                        sdkParams.put("roleLevel", jsonObject.getInt("roleLevel"));
                        sdkParams.put("roleCTime", jsonObject.getLong("roleCreateTime"));
                        sdkParams.put("zoneId", jsonObject.getString("zoneId"));
                        sdkParams.put("zoneName", jsonObject.getString("zoneName"));

                        try {
                            UCGameSdk.defaultSdk().submitRoleData(sActivity, sdkParams);

                        } catch (IllegalArgumentException e) {
                            Log.i(TAG, "传⼊参数错误异常处理");
                            e.printStackTrace();
                        } catch (AliNotInitException e) {
                            Log.i(TAG, "未初始化或正在初始化时，异常处理");
                            e.printStackTrace();
                        } catch (AliLackActivityException e) {
                            Log.i(TAG, "activity为空，异常处理");
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "【-----原始数据错误-----】");
                    e.printStackTrace();
                    Log.e(TAG, "【-----end-----】");
                }
            }
        });
    }

    //检查更新,清理缓存
    public static void checkUpdate(Activity sActivity) {
    }

    //切换工具条
    public static void switchToolBar(Activity sActivity, boolean isLogin) {
    }

    //MainActivity回调函数
    public static void onStart() {
    }

    public static void onRestart() {
    }

    public static void onResume() {
    }

    public static void onActivityResult(Activity sActivity, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Activity sActivity, Intent intent) {
    }

    public static void onSaveInstanceState(Activity sActivity, Bundle savedInstanceState) {
    }

    public static void onConfigurationChanged(Activity sActivity, Configuration newConfig) {
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
        // No SDK events are delivered after this. A re-created activity's initSDK registers and
        // initialises again.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(sdkReceiver);
        // isLogin and userId are left unchanged here.
        sdkInited = false;
    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    //判断刘海屏
    public static boolean hasNotchInScreen(Activity activity) {
        // From Android P the system cutout is checked; below it the check depends on the
        // manufacturer.
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            ret = displayCutout != null;
        } else {
            String manufacturer = Build.MANUFACTURER;//模块生产厂家
            // This unbraced if governs the whole else-if chain below, so a null or empty
            // manufacturer leaves ret false.
            if (manufacturer != null && !"".equals(manufacturer))
                if (manufacturer.equalsIgnoreCase("HUAWEI")) {//华为
                    ret = hasNotchHw(activity);
                } else if (manufacturer.equalsIgnoreCase("xiaomi")) {//小米
                    ret = hasNotchXiaoMi(activity);
                } else if (manufacturer.equalsIgnoreCase("oppo")) {//oppo
                    ret = hasNotchOPPO(activity);
                } else if (manufacturer.equalsIgnoreCase("vivo")) {//vivo
                    ret = hasNotchVIVO(activity);
                } else {
                    ret = isOtherBrandHasNotch(activity);
                }

        }
        return ret;
    }

    /**
     * Measures only when hasNotchInScreen is true, otherwise 0. Xiaomi uses the status bar height,
     * Huawei or "honour" the vendor notch size, vivo 32 dp, OPPO a fixed 80, Smartisan a fixed 82,
     * and any other brand the bottom of the first cutout rectangle.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static int getNotchHeight(Activity activity) {
        int size = 0;
        String brand = Build.MANUFACTURER.toLowerCase();
        if (hasNotchInScreen(activity)) {
            if (brand.equalsIgnoreCase("xiaomi")) {
                size = getSysStatusBarHeight(activity);
            } else if (brand.equalsIgnoreCase("huawei") || brand.equalsIgnoreCase("honour")) {
                size = getNotchSizeAtHuawei(activity);
            } else if (brand.equalsIgnoreCase("vivo")) {
                size = dp2px(activity, 32);
            } else if (brand.equalsIgnoreCase("oppo")) { //oppo
                size = getNotchSizeAtOppo();
            } else if (Build.MANUFACTURER.equalsIgnoreCase("smartisan")) {
                size = 82;
            } else {
                if (activity != null && activity.getWindow() != null) {
                    View decorView = activity.getWindow().getDecorView();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        WindowInsets windowInsets = decorView.getRootWindowInsets();
                        if (windowInsets != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                                if (displayCutout != null) {
                                    List<Rect> rects = displayCutout.getBoundingRects();
                                    if (rects != null && rects.size() > 0) {
                                        if (rects.get(0) != null) {
                                            // Only the first bounding rectangle is used; its
                                            // bottom edge is taken as the height in window pixels.
                                            size = rects.get(0).bottom;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return size;
    }

    /**
     * has notch in other brand
     *
     * @return Notch is available in other brands
     */
    @TargetApi(Build.VERSION_CODES.P)
    private static boolean isOtherBrandHasNotch(Activity activity) {
        // True only on API 28 or later when the cutout has at least one bounding rectangle; false
        // on any missing window or insets.
        boolean ret = false;
        if (activity != null && activity.getWindow() != null) {
            View decorView = activity.getWindow().getDecorView();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            List<Rect> rects = displayCutout.getBoundingRects();
                            if (rects != null && rects.size() > 0) {
                                ret = true;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * vivo判断是否有刘海屏
     */
    private static boolean hasNotchVIVO(Activity activity) {
        // Vendor feature query through reflection; on devices without the class, or on any other
        // failure, the result stays false.
        boolean ret = false;
        try {
            Class<?> c = Class.forName("android.util.FtFeature");
            Method get = c.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(c, 0x00000020);// 0x00000020是否有刘海屏
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 判断OPPO是否有刘海屏
     */
    private static boolean hasNotchOPPO(Activity activity) {
        // Decided by whether the device declares this system feature.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断XiaoMi是否有刘海屏
     */
    private static boolean hasNotchXiaoMi(Activity activity) {
        // Reads the integer system property through reflection with default 0, so only the value 1
        // counts as a notch; failures give false.
        boolean ret = false;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            ret = (int) get.invoke(c, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * hasNotchHw
     */
    private static boolean hasNotchHw(Activity activity) {
        // Any reflection failure, such as a missing class, is swallowed and gives false.
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }

    public static int getNotchSizeAtHuawei(Context context) {
        // The {0, 0} default makes any failure return 0; otherwise the second element of the
        // vendor's array is returned.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("NotchScreenUtil", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("NotchScreenUtil", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("NotchScreenUtil", "getNotchSize Exception");
        }
        return ret[1];
    }

    public static int getNotchSizeAtOppo() {
        // A fixed pixel value used for every OPPO device with a notch.
        return 80;
    }

    /**
     * Reads the integer system property named by key, or returns 0 on other manufacturers, when
     * the property is unset, or on failure.
     */
    public static int getNotchSizeAtXiaoMi(Context context, String key) {
        int result = 0;
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            try {
                ClassLoader cl = context.getClassLoader();
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                //参数类型
                Class[] typeArgs = new Class[2];
                typeArgs[0] = String.class;
                typeArgs[1] = int.class;
                Method get = SystemProperties.getMethod("getInt", typeArgs);
                //参数
                Object[] valueArgs = new Object[2];
                valueArgs[0] = key;
                valueArgs[1] = 0;
                result = (int) get.invoke(SystemProperties, valueArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static int getNotchSizeAtVivo(Context context) {
        // The same 32 dp value getNotchHeight uses for vivo.
        return dp2px(context, 32);
    }

    /**
     * Converts dp to pixels with the display density and truncates: 32 dp at density 2.75 gives
     * 88.0, so 88.
     */
    private static int dp2px(Context context, int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    public static int getSysStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the resource does not exist, which leaves the result at 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
