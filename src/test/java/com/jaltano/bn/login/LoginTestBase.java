package com.jaltano.bn.login;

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
import com.jaltano.standin.AccountRoutes;
import com.jaltano.standin.PlatformStandIn;

import com.jaltano.testing.GameShell;
import com.jaltano.testing.HostLoop;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The shared setup of the login tests: the H5 shell started up to the game page, and the login dialog's pages. */
abstract class LoginTestBase {
    static final AccountRoutes ACCOUNTS = PlatformStandIn.get().account;

    GameWebViewActivity activity;
    final JavaInterface page = new JavaInterface();

    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn.get().pointSdkAt();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        HostLoop.waitFor(condition, 300, 10);
    }

    void launch() throws Exception {
        activity = GameShell.start(Robolectric.buildActivity(GameWebViewActivity.class).setup().get());
        // The game page is ready once gameView has been attached to a parent.
        waitFor(() -> activity.gameView.getParent() != null);
    }

    /**
     * BnR holds view names, not ids, so each id is looked up by name at run time.
     */
    int id(String name) {
        return UIManager.getID(activity, name);
    }

    /** The next result the game page got through its callback function, e.g. sdkLoginCallBack. */
    JSONObject pageResult(String function) throws Exception {
        return GameShell.pageResult(activity, function);
    }

    /** sdkLogin from the page, past the user agreement where it is shown first. */
    void startLogin() throws Exception {
        page.sdkLogin();
        // Depending on whether the agreement was already accepted, either it or the login dialog
        // comes first.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("user_agreement_dialog") != null
                || activity.getFragmentManager().findFragmentByTag("login_dialog") != null);
        DialogFragment agreement = (DialogFragment) activity.getFragmentManager().findFragmentByTag("user_agreement_dialog");
        if (agreement != null) {
            agreement.dismiss();
            // Idling lets the dialog that follows the agreement be created before the caller looks
            // for it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A page of the login dialog, by its fragment tag. */
    Fragment loginPage(String tag) throws Exception {
        // The one-element array lets the lambda keep the dialog it found. Both the dialog and its
        // page must exist, because pages are added after the dialog.
        DialogFragment[] dialog = new DialogFragment[1];
        waitFor(() -> (dialog[0] = (DialogFragment) activity.getFragmentManager().findFragmentByTag("login_dialog")) != null
                && dialog[0].getChildFragmentManager().findFragmentByTag(tag) != null);
        return dialog[0].getChildFragmentManager().findFragmentByTag(tag);
    }

    void click(View root, String name) {
        root.findViewById(id(name)).performClick();
        // Running the posted work makes the click's effects visible to the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "login" or "register" tab of the username page. */
    View accountTab(String tab) throws Exception {
        Fragment username = loginPage("username_login");
        waitFor(() -> childWithTag(username, tab) != null);
        return childWithTag(username, tab);
    }

    private static View childWithTag(Fragment parent, String tab) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            // Tabs are told apart by their "tag" argument, not by a fragment tag. A tab whose view
            // is not yet created counts as absent.
            if (tab.equals(child.getArguments().getString("tag")) && child.getView() != null) {
                return child.getView();
            }
        }
        return null;
    }

    void fill(View root, String user, String password) {
        ((EditText) root.findViewById(id(BnR.Id.edtUsername))).setText(user);
        ((EditText) root.findViewById(id(BnR.Id.edtPassword))).setText(password);
        // Both tabs submit through btnLogin.
        click(root, BnR.Id.btnLogin);
    }

    String toast() throws Exception {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // The reset makes the next toast() wait for a new toast instead of returning this one
        // again.
        ShadowToast.reset();
        return text;
    }

    /** The game's login check as its page hands the token to sdkLoginRsp. */
    void loginRsp(String token) {
        GameShell.loginRsp(page, token);
    }
}
