// Stand-in for the channel's game SDK, a sign-in and billing service that is not rebuilt here.
// It checks the activity, the init and the required fields, and answers each call through the
// registered receivers' @Subscribe methods, posted to the main thread: 1 init ok, 2 init failed,
// 4 login ok (sid), 5 login failed, 7 order made, 8 pay left unpaid, 13 logout ok, 14 logout
// failed, 15 exit confirmed, 16 exit cancelled. Nothing is paid and the exit dialog is cancelled
// unless a test's own call says otherwise.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static UCGameSdk sdk;
    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    private boolean inited = false;
    private String sid = null;
    private boolean paid = false;
    private boolean exitConfirmed = false;

    public static UCGameSdk defaultSdk() {
        if (sdk == null) {
            sdk = new UCGameSdk();
        }
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        check(activity);
        Object game = params.get("gameParams");
        inited = game instanceof ParamInfo && ((ParamInfo) game).getGameId() > 0;
        deliver(inited ? 1 : 2, inited ? null : "no game id");
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        if (!inited) throw new AliNotInitException();
        sid = UUID.randomUUID().toString().replace("-", "");
        deliver(4, sid);
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        if (!inited) throw new AliNotInitException();
        deliver(sid == null ? 14 : 13, null);
        sid = null;
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException {
        check(activity);
        deliver(exitConfirmed ? 15 : 16, "");
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException {
        check(activity);
        require(params, "callbackInfo", "amount", "notifyUrl", "cpOrderId", "accountId", "signType", "sign");
        Log.i(TAG, "pay " + params);
        // NumberFormatException is an IllegalArgumentException, as a bad amount should be.
        OrderInfo order = new OrderInfo(UUID.randomUUID().toString().replace("-", ""),
                Float.parseFloat(String.valueOf(params.get("amount"))), 0);
        deliver(paid ? 7 : 8, order);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        if (!inited) throw new AliNotInitException();
        require(params, "roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName");
        Log.i(TAG, "submitRoleData " + params);
    }

    // A test's own calls: the next pay is paid, the next exit dialog confirmed.
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setExitConfirmed(boolean exitConfirmed) {
        this.exitConfirmed = exitConfirmed;
    }

    private static void check(Activity activity) throws AliLackActivityException {
        if (activity == null) throw new AliLackActivityException();
    }

    private static void require(SDKParams params, String... names) {
        for (String name : names) {
            if (params.get(name) == null) throw new IllegalArgumentException("missing " + name);
        }
    }

    /**
     * Posts event to the main thread, where every receiver method subscribed to it runs, with arg
     * when it takes one. Tests call it too, for answers a user gives in the SDK's own UI.
     */
    public void deliver(final int event, final Object arg) {
        Log.i(TAG, "event " + event + " " + arg);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
                    for (Method m : receiver.getClass().getDeclaredMethods()) {
                        Subscribe s = m.getAnnotation(Subscribe.class);
                        if (s == null || s.event() != event) continue;
                        m.setAccessible(true);
                        try {
                            if (m.getParameterTypes().length == 0) {
                                m.invoke(receiver);
                            } else {
                                m.invoke(receiver, arg);
                            }
                        } catch (InvocationTargetException e) {
                            throw new RuntimeException(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
    }
}
