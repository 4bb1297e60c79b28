/*
 * Shared base for the pay tests: it starts the H5 game activity, logs a player in from the game
 * page, and gives helpers that wait for fragments, click views by resource name and read the
 * page's callbacks. Each test first calls launchAndLogin, which fills controller and activity, and
 * the other helpers read those fields. STAND_IN is one static instance shared by all subclasses,
 * so a setting a subclass puts on it in @BeforeClass applies to that whole class.
 */
package com.jaltano.sdk.bnpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.ui.JavaInterface;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PlatformStandIn;

import com.jaltano.testing.GameShell;
import com.jaltano.testing.HostLoop;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The shared setup of the pay tests: the H5 shell started and a player logged in from the game page. */
abstract class PayTestBase {
    static final PlatformStandIn STAND_IN = PlatformStandIn.get();

    ActivityController<GameWebViewActivity> controller;
    GameWebViewActivity activity;
    /**
     * The bridge through which the tests call the SDK the way the game page does, for example with
     * sdkLogin and sdkPay.
     */
    final JavaInterface page = new JavaInterface();

    @BeforeClass
    public static void pointAtStandIn() {
        // Runs once per test class, before any activity is built, so pointSdkAt is already in
        // effect when the SDK starts.
        STAND_IN.pointSdkAt();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        HostLoop.waitFor(condition, 400, 10);
    }

    int id(String name) {
        // Resource ids are looked up by name at run time through UIManager, so the BnR.Id
        // constants passed around are names, not ints.
        return UIManager.getID(activity, name);
    }

    <T extends Fragment> T fragment(String tag) throws Exception {
        // Waits until the tag is present and then casts without a check, so a fragment of another
        // type fails with ClassCastException where the caller assigns it.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        @SuppressWarnings("unchecked")
        T found = (T) activity.getFragmentManager().findFragmentByTag(tag);
        return found;
    }

    void click(View root, String name) {
        root.findViewById(id(name)).performClick();
        // Idles the main looper so that work posted by the click has run before the caller checks
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shell's start up to the game page, then a login checked by the game server: a new player registered in the
     * platform's login dialog, or (player null) the channel's own account.
     */
    void launchAndLogin(String player) throws Exception {
        controller = Robolectric.buildActivity(GameWebViewActivity.class).setup();
        activity = GameShell.start(controller.get());
        waitFor(() -> activity.gameView.getParent() != null);
        // The loop body is empty on purpose: each call takes one queued started-for-result intent,
        // so the loop drains all of them.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // the permission request made during the start
        }

        page.sdkLogin();
        // Any of three states ends the wait: the user-agreement dialog, the login dialog, or a
        // login callback already sent to the page. The last covers a login that opens no dialog.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("user_agreement_dialog") != null
                || activity.getFragmentManager().findFragmentByTag("login_dialog") != null
                || (GameShell.lastPageCall(activity) != null && GameShell.lastPageCall(activity).startsWith("sdkLoginCallBack(")));
        DialogFragment agreement = (DialogFragment) activity.getFragmentManager().findFragmentByTag("user_agreement_dialog");
        if (agreement != null) {
            agreement.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (player != null) {
            // Only a named player goes through the dialog: it opens the username login and
            // registers the player with the fixed password.
            DialogFragment login = fragment("login_dialog");
            waitFor(() -> login.getChildFragmentManager().findFragmentByTag("main_login") != null
                    && login.getChildFragmentManager().findFragmentByTag("main_login").getView() != null);
            click(login.getChildFragmentManager().findFragmentByTag("main_login").getView(), BnR.Id.llUser);
            // The register tab under the username login is created after the llUser click, so it
            // is waited for before it is read.
            waitFor(() -> registerTab(login) != null);
            View register = registerTab(login);
            ((EditText) register.findViewById(id(BnR.Id.edtUsername))).setText(player);
            ((EditText) register.findViewById(id(BnR.Id.edtPassword))).setText("secret66");
            click(register, BnR.Id.btnLogin);
        }
        JSONObject result = pageResult("sdkLoginCallBack");
        assertEquals(0, result.getInt("code"));

        // The sid from the login callback is exchanged for the token that GameShell.loginRsp hands
        // back, and the page must then get code 7.
        String token = STAND_IN.account.tokenFor(result.getString("sid"));
        GameShell.loginRsp(page, token);
        assertEquals(7, pageResult("sdkLoginRspCallBack").getInt("code"));
    }

    private static View registerTab(DialogFragment login) {
        // Returns null until username_login exists and has a child whose "tag" argument is
        // register and whose view is created, which lets it serve as a wait condition.
        Fragment username = login.getChildFragmentManager().findFragmentByTag("username_login");
        if (username == null) {
            return null;
        }
        for (Fragment child : username.getChildFragmentManager().getFragments()) {
            if ("register".equals(child.getArguments().getString("tag")) && child.getView() != null) {
                return child.getView();
            }
        }
        return null;
    }

    /** The next result the game page got through its callback function, e.g. sdkPayCallBack, within the pay tests' wait. */
    JSONObject pageResult(String function) throws Exception {
        // The call must start with the function name and an opening parenthesis and must differ
        // from GameShell.seenCall, so a call equal to that recorded one does not end the wait.
        waitFor(() -> GameShell.lastPageCall(activity) != null && GameShell.lastPageCall(activity).startsWith(function + "(")
                && !GameShell.lastPageCall(activity).equals(GameShell.seenCall));
        return GameShell.pageResult(activity, function);
    }

    /** The game's order as its page hands it to sdkPay: the 15 keys the SDK requires. */
    static JSONObject order(String cpOrderId, String amount) throws Exception {
        // The amount is kept as a string so that tests can also pass non-numeric values such as
        // "six".
        JSONObject order = new JSONObject();
        order.put("cp_order_id", cpOrderId);
        order.put("role_id", "r1");
        order.put("role_name", "勇者");
        order.put("role_level", "10");
        order.put("vip_level", "1");
        order.put("server_id", "s1");
        order.put("server_name", "一区");
        order.put("amount", amount);
        order.put("product_count", "60");
        order.put("product_name", "60钻石");
        order.put("product_type", "1");
        order.put("product_id", "p60");
        order.put("desc", "60钻石");
        order.put("rate", "10");
        order.put("notify_url", "http://game.example/notify");
        return order;
    }
}
