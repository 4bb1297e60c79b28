package com.jaltano.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.jaltano.bn.bnfloat.FloatWindowManager;
import com.jaltano.bn.bnfloat.widget.BaseFloatWindow;
import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.ui.JavaInterface;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The H5 shell as the tests drive it: its start, the page's login and the SDK's answers to the page. */
public final class GameShell {
    /**
     * Both storage permissions are granted together; start() reports both as granted.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    /** The page's last answer already read; null to read the next one as new. */
    public static String seenCall;

    private GameShell() {
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds: up to 15 s of looper clock (300 × 50 ms) and at least 3 s of real sleep,
        // then HostLoop's extra 20 s.
        HostLoop.waitFor(condition, 300, 10);
    }

    /** The splash's answer, "next" on the permission tips, then Android's grant of the storage permissions. */
    public static GameWebViewActivity start(GameWebViewActivity activity) throws InterruptedException {
        // Cleared so the first page answer after a new start is read as new.
        seenCall = null;
        // Answers the splash request with 1234 as the result code and no data intent.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 1234, null);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("permission") != null);
        DialogFragment tips = (DialogFragment) activity.getFragmentManager().findFragmentByTag("permission");
        ((Button) tips.getDialog().findViewById(UIManager.getID(activity, BnR.Id.osNextText))).performClick();
        // Lets the click's posted work run before the permissions are granted.
        shadowOf(Looper.getMainLooper()).idle();
        // Granted in the application first so permission checks agree with the result delivered
        // next; Robolectric shows no system dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(3809, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return activity;
    }

    /** Once the game page shows, its login (a silent registration), the agreement closed; the page's answer. */
    public static JSONObject pageLogin(GameWebViewActivity activity, JavaInterface page) throws Exception {
        waitFor(() -> activity.gameView.getParent() != null);
        page.sdkLogin();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("user_agreement_dialog") != null);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("user_agreement_dialog")).dismiss();
        return pageResult(activity, "sdkLoginCallBack");
    }

    /** The game server's login check as the page hands it to sdkLoginRsp: the platform's token in the game's answer. */
    public static void loginRsp(JavaInterface page, String token) {
        // login_rsp is a JSON string holding JSON; with token "abc" the page passes
        // {"login_rsp":"{\"data\":{\"accessToken\":\"abc\"}}"}. The token is inserted unescaped.
        page.sdkLoginRsp("{\"login_rsp\":\"{\\\"data\\\":{\\\"accessToken\\\":\\\"" + token + "\\\"}}\"}");
    }

    /** The SDK's next answer to the page's function, as the JSON it passes. */
    public static JSONObject pageResult(GameWebViewActivity activity, String function) throws Exception {
        // Only a call to this function that differs from the last one read counts; an answer
        // identical to the previous one is not seen as new.
        waitFor(() -> lastPageCall(activity) != null && lastPageCall(activity).startsWith(function + "(")
                && !lastPageCall(activity).equals(seenCall));
        seenCall = lastPageCall(activity);
        // Strips "function(" and the final ")": sdkLoginCallBack("{\"a\":1}") leaves the quoted
        // literal "{\"a\":1}".
        String quoted = seenCall.substring(function.length() + 1, seenCall.length() - 1);
        // Wrapping the literal as {"v": ...} lets JSONObject undo its escapes; the string read
        // back is then parsed as the answer object.
        return new JSONObject(new JSONObject("{\"v\":" + quoted + "}").getString("v"));
    }

    public static String lastPageCall(GameWebViewActivity activity) {
        // Only the last evaluated script is kept, so an answer overwritten between two polls is
        // never seen.
        return shadowOf((WebView) activity.gameView.getView()).getLastEvaluatedJavascript();
    }

    /** The ball's window content: the RelativeLayout FloatSmallView adds to the WindowManager. */
    public static View ballView() {
        try {
            // Reads the private field by name; if it is renamed, the test fails with an
            // AssertionError.
            Field field = BaseFloatWindow.class.getDeclaredField("floatView");
            field.setAccessible(true);
            return (View) field.get(FloatWindowManager.getInstance().getFloatView());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
