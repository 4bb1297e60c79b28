/*
 * Drives a whole game session with the media SDK switched on by the IS_KS_SDK meta-data, and reads
 * what that SDK is told from TurboAgent log lines. After launch and a silent login, role creation
 * and the role upgrade are logged. Two orders are then left unpaid through the native cashier and
 * stored under "ks". They are re-checked on /api/backState on a schedule that the test drives by
 * advancing the main looper in virtual time. One order is paid between checks and reported, and
 * the other is checked until it is dropped.
 */
package com.jaltano.sdk.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.ui.JavaInterface;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.advert.buy.db.MediaOrderPersonService;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PayRoutes;
import com.jaltano.standin.PlatformStandIn;

import com.jaltano.testing.GameShell;
import com.jaltano.testing.HostLoop;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** A media SDK (Kuaishou, switched on in the host's manifest) told of the session, and the orders it is re-asked about. */
@RunWith(RobolectricTestRunner.class)
public class MediaOrderRecheckTest {
    private static final PlatformStandIn STAND_IN = PlatformStandIn.get();
    /**
     * %d is the role level: 1 for the creation and 13 for the upgrade logged below.
     */
    private static final String ROLE = "{\"rl\":\"%d\",\"rid\":\"r-7\",\"rn\":\"knight\",\"sid\":\"s-3\",\"sn\":\"server 3\"}";

    private ActivityController<GameWebViewActivity> controller;
    private GameWebViewActivity activity;
    private final JavaInterface page = new JavaInterface();

    @BeforeClass
    public static void pointAtStandIn() {
        STAND_IN.pointSdkAt();
        // An auto_reg of "1" in the init answer gives the silent registration that launchAndLogIn
        // relies on.
        STAND_IN.init.content.put("auto_reg", "1");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        HostLoop.waitFor(condition, 300, 10);
    }

    /** Lets up to the given minutes pass in 10-second steps, each giving the stand-in's answers time to arrive, until done. */
    private static void passMinutesUntil(int minutes, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < minutes * 6 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("TurboAgent").stream().anyMatch(log -> log.msg.startsWith(message));
    }

    /**
     * Lists the channel of each /api/backState request for the order, in request order. Its size
     * counts the checks, and its last entry is the channel of the latest check.
     */
    private List<String> checksOf(String orderSn) {
        List<String> checks = new ArrayList<>();
        for (PlatformStandIn.Request request : STAND_IN.requests("/api/backState")) {
            if (orderSn.equals(request.param("order_sn"))) {
                checks.add(request.param("channel"));
            }
        }
        return checks;
    }

    /** The shell's start (splash, permissions, init), a silent registration and the login check. */
    private void launchAndLogIn() throws Exception {
        controller = Robolectric.buildActivity(GameWebViewActivity.class).setup();
        activity = GameShell.start(controller.get());
        waitFor(() -> activity.gameView.getParent() != null);
        // Each call removes the entry it returns, so the empty loop drains the queue and later
        // lookups see only new starts.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the permission request made during the start
        }
        JSONObject login = GameShell.pageLogin(activity, page);
        assertEquals(0, login.getInt("code"));
        String token = STAND_IN.account.tokenFor(login.getString("sid"));
        GameShell.loginRsp(page, token);
        assertEquals(7, GameShell.pageResult(activity, "sdkLoginRspCallBack").getInt("code"));
    }

    /** An order through the native cashier, paid with WeChat; the player comes back without having paid. */
    private PayRoutes.Order unpaidOrder(String cpOrderId) throws Exception {
        PayRoutes.Order before = STAND_IN.pay.lastOrder();
        // Draining the queue means the peek below sees only the activity the cashier starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the session started before
        }
        page.sdkPay("{\"cp_order_id\":\"" + cpOrderId + "\",\"role_id\":\"r-7\",\"role_name\":\"knight\",\"role_level\":\"13\","
                + "\"vip_level\":\"1\",\"server_id\":\"s-3\",\"server_name\":\"server 3\",\"amount\":\"600\",\"product_count\":\"1\","
                + "\"product_name\":\"gems\",\"product_type\":\"1\",\"product_id\":\"p-1\",\"desc\":\"60 gems\",\"rate\":\"10\","
                + "\"notify_url\":\"http://game.example/notify\"}");
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("pay_dialog") != null
                && activity.getFragmentManager().findFragmentByTag("pay_dialog").getView() != null);
        activity.getFragmentManager().findFragmentByTag("pay_dialog").getView()
                .findViewById(UIManager.getID(activity, BnR.Id.btnOk)).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("weixin://"));
        // Pausing and resuming stands for the player coming back from the payment app, which
        // triggers the cashier's one status check.
        controller.pause().resume();
        PayRoutes.Order order = STAND_IN.pay.lastOrder();
        assertTrue(order != before);
        waitFor(() -> checksOf(order.orderSn).size() == 1 && activity.getFragmentManager().findFragmentByTag("pay_dialog") == null);
        // ":33}" is code 33, the unpaid result, closing the JSON passed to sdkPayCallBack.
        assertTrue(GameShell.lastPageCall(activity).startsWith("sdkPayCallBack(") && GameShell.lastPageCall(activity).contains(":33}"));
        return order;
    }

    @Test
    public void mediaSdkHearsOfTheSessionAndOfOrdersPaidLater() throws Exception {
        ManifestUtils.getApplicationInfo().metaData.putString("IS_KS_SDK", "true");
        ManifestUtils.getApplicationInfo().metaData.putString("BN_CHANGE_PAY_PAGE", "true");
        launchAndLogIn();
        assertTrue(logged("init appId"));
        assertTrue(logged("onRegister"));
        page.sdkCreateRole(String.format(ROLE, 1));
        waitFor(() -> logged("onGameCreateRole knight"));
        page.sdkUpdateRole(String.format(ROLE, 13));
        waitFor(() -> logged("onGameUpgradeRole 13"));

        // two orders left unpaid in the session are kept for the re-check, which starts 15 s after the login
        PayRoutes.Order paidLater = unpaidOrder("cp-1");
        PayRoutes.Order neverPaid = unpaidOrder("cp-2");
        // unpaidOrder waited for exactly one cashier check per order, so this is 1, and each
        // re-check adds one.
        int cashierChecks = checksOf(paidLater.orderSn).size();
        MediaOrderPersonService stored = new MediaOrderPersonService(activity);
        assertEquals(2, stored.getMedaiOrderInfo("ks").size());
        // Waits, with at most one minute of looper time, for paidLater's first re-check, which
        // still finds it unpaid.
        passMinutesUntil(1, () -> checksOf(paidLater.orderSn).size() == cashierChecks + 1);

        // paid before the next check, 2 minutes on: the purchase goes to the media SDK and the row is dropped
        STAND_IN.pay.markPaid(paidLater.orderSn);
        // Nothing reaches the media SDK when the payment is marked; only the next re-check finds
        // the order paid.
        assertTrue(!logged("onPay"));
        passMinutesUntil(5, () -> logged("onPay 6"));
        // Two re-checks in all: the first found the order unpaid, and the second found it paid and
        // ended its checks.
        assertEquals(cashierChecks + 2, checksOf(paidLater.orderSn).size());

        // never paid: 5 checks 2 minutes apart, 3 more a quarter of an hour apart, then dropped
        passMinutesUntil(90, () -> stored.getMedaiOrderInfo("ks").isEmpty());
        List<String> checks = checksOf(neverPaid.orderSn);
        // The cashier's check plus 5 and then 3 re-checks: with cashierChecks at 1, that is 9
        // requests.
        assertEquals(cashierChecks + 8, checks.size());
        assertEquals("bn", checks.get(checks.size() - 1));
        // Thirty more minutes of looper time with no new check shows the dropped order is no
        // longer scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.MINUTES);
        Thread.sleep(300);
        assertEquals(cashierChecks + 8, checksOf(neverPaid.orderSn).size());
    }
}
