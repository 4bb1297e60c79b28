package com.jaltano.h5sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;


import com.jaltano.h5sdk.webview.WebViewBase;
import com.jaltano.standin.PlatformStandIn;

import com.jaltano.testing.GameShell;
import com.jaltano.testing.HostLoop;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The page's part: it calls window.android (JavaInterface) and gets the SDK's answers as calls of its own functions. */
@RunWith(RobolectricTestRunner.class)
public class JavaInterfaceTest {
    /**
     * Set in the test before answer() is first called; answer() reads it.
     */
    private ShadowWebView page;

    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn.get().pointSdkAt();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        HostLoop.waitFor(condition, 300, 10);
    }

    /** Waits for the page to be called with function(argument) and returns the argument. */
    private String answer(String function) throws Exception {
        // Only the last evaluated script is looked at, so each call must be answered before the
        // next one is made, or its answer is overwritten.
        waitFor(() -> page.getLastEvaluatedJavascript() != null && page.getLastEvaluatedJavascript().startsWith(function + "("));
        String call = page.getLastEvaluatedJavascript();
        // Strips "function(" and the closing ")" and reads what is left as a JSON string, e.g.
        // sdkGetGameIdCallBack("100") gives 100; an unquoted argument fails the cast.
        return (String) new org.json.JSONTokener(call.substring(function.length() + 1, call.length() - 1)).nextValue();
    }

    @Test
    public void pageCallsReachThePlatformAndTheAnswersComeBackToThePage() throws Exception {
        GameWebViewActivity game = GameShell.start(Robolectric.buildActivity(GameWebViewActivity.class).setup().get());
        waitFor(() -> game.gameView.getParent() != null);
        page = shadowOf((android.webkit.WebView) game.gameView.getView());
        JavaInterface android = WebViewBase.getJavaInterface();
        assertNotNull(page.getJavascriptInterface("android"));

        android.sdkGetGameId();
        assertEquals("100", answer("sdkGetGameIdCallBack"));
        android.sdkGetAppId();
        assertEquals("1001", answer("sdkGetAppIdCallBack"));

        // before a login: logout answers 22 and pay 33
        android.sdkLogout();
        // The answer is a string that itself holds JSON, so it is parsed a second time for the
        // code.
        assertEquals(22, new JSONObject(answer("sdkLogoutCallBack")).getInt("code"));
        android.sdkPay("{\"product_id\":\"p1\",\"money\":\"6\"}");
        assertEquals(33, new JSONObject(answer("sdkPayCallBack")).getInt("code"));

        // login goes to the platform, whose first-run agreement comes first (the login screens are the login tests')
        android.sdkLogin();
        // Only the agreement's appearance is checked here; nothing is clicked.
        waitFor(() -> game.getFragmentManager().findFragmentByTag("user_agreement_dialog") != null);
    }
}
