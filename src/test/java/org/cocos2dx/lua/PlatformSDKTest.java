/*
 * Drives AppActivity and PlatformSDK on Robolectric the way the Lua scripts would, and checks the
 * outcome through logs: strings bound for Lua appear under the tag onPlatformFunc, UCGameSdk's
 * calls and events under UCGameSdk, and PlatformSDK's own messages under xlegend. UCGameSdk
 * answers by posting to the main looper, so a test must call idle before reading anything that
 * depends on an SDK answer. freshProcess runs before each test to clear static state and turn
 * System.exit into a SecurityException; restore removes the security manager and resets the SDK
 * level that one test lowers.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.Surface;

import cn.uc.gamesdk.UCGameSdk;

import java.security.Permission;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlatformSDKTest {
    /**
     * The text after each underscore is expected to become the sign and the rest the ids: o42_ab12
     * gives cpOrderId=o42 and sign=ab12, and role9_ab12 gives callbackInfo=role9.
     */
    private static final String ORDER = "{\"orderId\":\"o42_ab12\",\"extra\":\"role9_ab12\",\"priceStr\":\"6\","
            + "\"curl\":\"http://localhost/notify\",\"accountId\":\"acc\"}";
    /**
     * subType 3 is the variant the SDK should receive; roleCreateTime is expected to arrive as
     * roleCTime.
     */
    private static final String ROLE = "{\"subType\":\"3\",\"roleId\":\"r1\",\"roleName\":\"hero\","
            + "\"roleLevel\":\"12\",\"roleCreateTime\":\"1700000000\",\"zoneId\":\"z1\",\"zoneName\":\"one\"}";

    // Robolectric keeps app statics between tests: each test starts as a fresh process does.
    // System.exit would end the test JVM: a security manager turns it into an exception.
    @Before
    public void freshProcess() {
        // Dropping the singleton lets defaultSdk build a new one with no receivers, not inited, no
        // sid, unpaid and with exit cancelled.
        ReflectionHelpers.setStaticField(UCGameSdk.class, "sdk", null);
        // Fields are set by name, so renaming one in PlatformSDK makes every test fail here at run
        // time.
        ReflectionHelpers.setStaticField(PlatformSDK.class, "sdkInited", false);
        ReflectionHelpers.setStaticField(PlatformSDK.class, "needAutoLogin", false);
        ReflectionHelpers.setStaticField(PlatformSDK.class, "isLogin", false);
        ReflectionHelpers.setStaticField(PlatformSDK.class, "userId", "");
        ReflectionHelpers.setStaticField(PlatformSDK.class, "_orientation", 0);
        // Level 40 of scale 50, so the battery push is 80, which shows the level is scaled rather
        // than passed through.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // The empty checkPermission allows everything else, including restore removing this
        // manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void restore() {
        System.setSecurityManager(null);
        // notchBelowSdk28GoesByMaker lowers SDK_INT, and the changed static would outlast that
        // test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
    }

    private static AppActivity start() {
        // setup runs through create, start and resume, so initSDK and the first rotation report
        // have run.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static AppActivity loggedIn() {
        AppActivity activity = start();
        PlatformSDK.loginSDK(activity);
        // The login answer is posted, so it reaches PlatformSDK only once the looper runs.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The messages logged under tag, one a line.
    private static String logs(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    // What reached Lua, through the engine stand-in.
    private static String pushes() {
        return logs("onPlatformFunc");
    }

    private static int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, so pieces minus one is the count: "a,b," split
        // on "," gives 3 pieces and 2 matches. part is read as a regular expression.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void startInitialisesSdkAndReportsRotation() {
        // Set before start so that onCreate reads it; ROTATION_90 is 1, and it must be the only
        // push.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertSame(start(), AppActivity.instance);
        assertTrue(logs("xlegend").contains("初始化成功"));
        assertEquals("onStatusBarOrientation|1\n", pushes());
    }

    @Test
    public void destroyStopsSdkEvents() {
        // An activity re-created in the same process hears the SDK again.
        Robolectric.buildActivity(AppActivity.class).setup().pause().stop().destroy();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        PlatformSDK.loginSDK(controller.get());
        idle();
        assertTrue(pushes().contains("onLogin|"));
        controller.pause().stop().destroy();
        // Logout after destroy must still reach the SDK, which answers with event 13, yet nothing
        // may reach Lua.
        PlatformSDK.logoutSDK(controller.get());
        idle();
        assertTrue(logs("UCGameSdk").endsWith("event 13 null\n"));
        assertFalse(pushes().contains("onLogout|"));
    }

    @Test
    public void initPushesDeviceInfoThenBatteryNetworkAndOrientation() throws Exception {
        AppActivity activity = start();
        // This is pushes[0]: start pushed nothing, because rotation 0 matches the reset
        // _orientation.
        PlatformSDK.statusBarOrientation(3);
        PlatformSDK.init(activity);
        String[] pushes = pushes().split("\n");
        assertEquals(5, pushes.length);
        JSONObject info = new JSONObject(pushes[1].substring("onInit|".length()));
        assertEquals("1.0", info.getString("versionName"));
        assertEquals(1, info.getInt("versionCode"));
        assertEquals("0", info.getString("isDebug"));
        assertEquals("1", info.getString("pid"));
        assertEquals(0, info.getInt("notchHeight"));
        assertEquals(Build.SUPPORTED_ABIS[0], info.getString("cpuabi"));
        assertEquals("onBatteryState|80", pushes[2]);
        // Robolectric's default active network is a connected mobile one.
        assertEquals("onNetworkState|mobile", pushes[3]);
        // init reports the orientation again even though it has not changed.
        assertEquals("onStatusBarOrientation|3", pushes[4]);

        PlatformSDK.init(activity);
        PlatformSDK.init(start());
        // Three onInit pushes, from two inits on one activity and one on a new activity, must
        // share one deviceId.
        assertEquals(3, count(pushes(), "\"deviceId\":\"" + info.getString("deviceId") + "\""));
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        AppActivity activity = start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.refreshNetworkState();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.refreshNetworkState();
        assertEquals("onNetworkState|wifi\nonNetworkState|none\n", pushes());
    }

    @Test
    public void loginBeforeInitEventIsReplayedByIt() throws Exception {
        // create only; the login below is issued before the init answer has been delivered.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().get();
        PlatformSDK.loginSDK(activity);
        // Nothing is pushed until the looper runs; the deferred login then follows the init event.
        assertEquals("", pushes());
        idle();
        JSONObject login = new JSONObject(pushes().substring("onLogin|".length()));
        // The account pushed to Lua is the sid the SDK issued with event 4.
        assertTrue(logs("UCGameSdk").contains("event 4 " + login.getString("account") + "\n"));
        assertEquals("0", login.getString("channel"));
    }

    @Test
    public void loginWhenLoggedInPushesCacheAndFailurePushesLogout() {
        AppActivity activity = loggedIn();
        // A second login while logged in must repeat the first push without asking the SDK again,
        // hence only one event 4.
        PlatformSDK.loginSDK(activity);
        idle();
        String[] pushes = pushes().split("\n");
        assertEquals(2, pushes.length);
        assertEquals(pushes[0], pushes[1]);
        assertEquals(1, count(logs("UCGameSdk"), "event 4 "));

        // Stands for the user failing login in the SDK's own UI; Lua must then be told it is
        // logged out.
        UCGameSdk.defaultSdk().deliver(5, "cancelled");
        idle();
        assertTrue(pushes().endsWith("\nonLogout|\n"));
    }

    @Test
    public void logoutIsNoOpWhenLoggedOutAndStopsPayAndRoleData() throws Exception {
        AppActivity activity = start();
        PlatformSDK.logoutSDK(activity);
        idle();
        // Only the init answer appears: logging out while logged out never calls the SDK.
        assertEquals("event 1 null\n", logs("UCGameSdk"));

        PlatformSDK.loginSDK(activity);
        idle();
        PlatformSDK.logoutSDK(activity);
        idle();
        assertTrue(pushes().endsWith("\nonLogout|\n"));
        PlatformSDK.pay(activity, new JSONObject(ORDER));
        PlatformSDK.commitUserInfo(activity, new JSONObject(ROLE));
        idle();
        // After logout, pay and role data stop before the SDK, so its last line is still event 13.
        assertTrue(logs("UCGameSdk").endsWith("event 13 null\n"));
    }

    @Test
    public void payHandsTheSplitOrderToTheSdkAndLogsItsAnswer() throws Exception {
        AppActivity activity = loggedIn();
        PlatformSDK.pay(activity, new JSONObject(ORDER));
        idle();
        String sent = logs("UCGameSdk").split("\n")[2];
        for (String field : new String[]{"callbackInfo=role9", "amount=6", "notifyUrl=http://localhost/notify",
                "cpOrderId=o42", "accountId=acc", "signType=MD5", "sign=ab12"}) {
            assertTrue(sent, sent.contains(field));
        }
        // Finding no underscore anywhere shows the suffix was cut from both ids.
        assertFalse(sent, sent.contains("_"));
        // Unpaid by default, so the SDK answers event 8 and the amount is logged as the float 6.0.
        assertTrue(logs("xlegend").contains("充值失败: 6.0,"));

        UCGameSdk.defaultSdk().setPaid(true);
        PlatformSDK.pay(activity, new JSONObject(ORDER));
        idle();
        assertTrue(logs("xlegend").contains("下单成功: 6.0,"));
        // Event 7 without an order must still be handled, as the log's tail shows.
        UCGameSdk.defaultSdk().deliver(7, null);
        idle();
        assertTrue(logs("xlegend").endsWith("pay succ\nnull\npay succ\n"));
    }

    @Test
    public void commitUserInfoSendsRoleSubTypesOnly() throws Exception {
        AppActivity activity = loggedIn();
        PlatformSDK.commitUserInfo(activity, new JSONObject(ROLE));
        // subType 1 is not sent to the SDK.
        PlatformSDK.commitUserInfo(activity, new JSONObject(ROLE.replace("\"3\"", "\"1\"")));
        // A non-numeric level is logged as bad data and not sent, so only the first call reaches
        // submitRoleData.
        PlatformSDK.commitUserInfo(activity, new JSONObject(ROLE.replace("\"12\"", "\"twelve\"")));
        String sdk = logs("UCGameSdk");
        assertEquals(1, count(sdk, "submitRoleData"));
        // The trailing comma keeps 12 from matching a longer level.
        assertTrue(sdk, sdk.contains("roleLevel=12,") && sdk.contains("roleCTime=1700000000")
                && sdk.contains("zoneName=one"));
        assertTrue(logs("xlegend").contains("【-----原始数据错误-----】"));
    }

    @Test
    public void exitCancelledGoesOnConfirmedGoesHomeAndEnds() {
        AppActivity activity = start();
        PlatformSDK.init(activity);
        // The exit dialog is cancelled by default with event 16, and the activity keeps running.
        PlatformSDK.showExit(activity, true);
        idle();
        assertFalse(activity.isFinishing());

        UCGameSdk.defaultSdk().setExitConfirmed(true);
        PlatformSDK.showExit(activity, true);
        try {
            // System.exit runs inside the posted handler; deliver rethrows the SecurityException
            // wrapped in a RuntimeException, which escapes from idle.
            idle();
            fail("no exit");
        } catch (RuntimeException e) {
            assertTrue(e.toString().contains("exit 0"));
        }
        // Before exiting, the home screen was started and the activity finished.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());

        activity = start();
        try {
            // Called directly, System.exit throws the SecurityException itself, unwrapped.
            PlatformSDK.doExit(activity, false);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copyClipboardSetsThePrimaryClip() {
        AppActivity activity = start();
        PlatformSDK.copyClipboard(activity, "invite 1234");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite 1234", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void checkCanPermissionPushesGrantedOrAsksFirst() {
        AppActivity activity = start();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Index 1 is READ_PHONE_STATE, already granted, so it is pushed at once; index 2,
        // RECORD_AUDIO, is requested instead and pushes nothing yet.
        PlatformSDK.checkCanPermission(activity, 1);
        PlatformSDK.checkCanPermission(activity, 2);
        assertEquals("onCheckPermission|1,true\n", pushes());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(pushes().endsWith("\nonCheckPermission|2,false\n"));
    }

    @Test
    public void statusBarOrientationPushesOnlyOnChangeAndWaitingSceneIsPushed() {
        PlatformSDK.statusBarOrientation(1);
        // Same value as before, so no push.
        PlatformSDK.statusBarOrientation(1);
        PlatformSDK.statusBarOrientation(3);
        PlatformSDK.enterWaitingScene();
        assertEquals("onStatusBarOrientation|1\nonStatusBarOrientation|3\nonEnterWaiting|true\n", pushes());
    }

    @Test
    public void notchBelowSdk28GoesByMaker() {
        AppActivity activity = start();
        // O_MR1 is API 27, below 28, where the DisplayCutout API does not exist and the device
        // maker decides the check.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        ShadowBuild.setManufacturer("OPPO");
        assertFalse(PlatformSDK.hasNotchInScreen(activity));
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // The OPPO feature flag alone gives a fixed 80.
        assertEquals(80, PlatformSDK.getNotchHeight(activity));

        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.notch", "1");
        // With ro.miui.notch set to 1, the notch height is the status bar height.
        assertEquals(PlatformSDK.getSysStatusBarHeight(activity), PlatformSDK.getNotchHeight(activity));
        assertEquals(1, PlatformSDK.getNotchSizeAtXiaoMi(activity, "ro.miui.notch"));

        ShadowBuild.setManufacturer("HUAWEI");
        assertFalse(PlatformSDK.hasNotchInScreen(activity));
        // Under Robolectric the HUAWEI checks find no notch and a size of 0.
        assertEquals(0, PlatformSDK.getNotchSizeAtHuawei(activity));
        // The vivo size is 32 dp converted to pixels by the display density.
        assertEquals((int) (32 * activity.getResources().getDisplayMetrics().density),
                PlatformSDK.getNotchSizeAtVivo(activity));
    }

    @Test
    public void notchFromSdk28IsTheDisplayCutout() {
        AppActivity activity = start();
        assertEquals(0, PlatformSDK.getNotchHeight(activity));
        // Robolectric gives windows no cutout: put one into the view root's insets state.
        Object root = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
        Object state = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.callInstanceMethod(root, "getInsetsController"), "getState");
        // A 96-pixel top inset with a matching bounding rect.
        ReflectionHelpers.callInstanceMethod(state, "setDisplayCutout",
                ReflectionHelpers.ClassParameter.from(DisplayCutout.class,
                        new DisplayCutout(Insets.of(0, 96, 0, 0), null, new Rect(0, 0, 100, 96), null, null)));
        // Clearing the cached insets makes the next read pick up the new cutout.
        ReflectionHelpers.setField(root, "mLastWindowInsets", null);
        assertTrue(PlatformSDK.hasNotchInScreen(activity));
        // The notch height is the cutout's top inset, 96.
        assertEquals(96, PlatformSDK.getNotchHeight(activity));
    }
}
