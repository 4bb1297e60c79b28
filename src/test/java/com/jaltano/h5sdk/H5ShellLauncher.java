/*
 * Walks the shell through its launch with Robolectric and reports each step on standard output. It
 * passes the splash result back by hand and grants whatever permissions the shell requested. It
 * then waits for either the attached game view or a "系统提示" dialog, and on the dialog it stops
 * after a screenshot. Otherwise it fetches game.js through the shell's view client, reports the
 * page load, makes the page's two interface calls, and taps through the agreement and login
 * dialogs when they show. show keeps toastsSeen so that each toast is printed once across calls.
 */
package com.jaltano.h5sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.ui.SplashScreenActivity;
import com.jaltano.h5sdk.webview.WebViewBase;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.standin.PlatformStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs the H5 game shell as Android would, with the platform stand-in as its server:
 * {@code mvn -q test -Dtest=H5ShellLauncher}. It plays the host's part only (the splash result, the permission grant,
 * the WebView engine's page-load calls and the page's window.android calls) and prints what the screen shows.
 * Screenshots go to target/h5shell-1-permission.png, -2-login.png and -3-game.png (or into -Dh5shell.dir=DIR).
 */
@RunWith(RobolectricTestRunner.class)
public class H5ShellLauncher {
    /**
     * Index of the first shown toast not yet printed; show advances it to the end of the list.
     */
    private int toastsSeen;

    @BeforeClass
    public static void startStandIn() {
        PlatformStandIn.get().pointSdkAt();
    }

    @Test
    public void run() throws Exception {
        PlatformStandIn standIn = PlatformStandIn.get();
        Application app = RuntimeEnvironment.getApplication();
        say("stand-in at " + standIn.url() + "; application " + app.getClass().getName()
                + "; open report sent: " + !standIn.requests("/bna1/open").isEmpty());

        GameWebViewActivity game = Robolectric.buildActivity(GameWebViewActivity.class).setup().get();
        show("launcher activity started", game);

        // Robolectric records the started activity instead of launching it, so the splash is built
        // from that intent and its result is handed back by hand.
        Intent splashIntent = shadowOf(game).getNextStartedActivityForResult().intent;
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
        show("splash", splash);
        waitFor(splash::isFinishing);
        say("splash finished with result " + shadowOf(splash).getResultCode());
        shadowOf(game).receiveResult(splashIntent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());

        waitFor(() -> game.getFragmentManager().findFragmentByTag("permission") != null);
        show("permission tips", game);
        screenshot(game, "h5shell-1-permission.png");
        say("player taps 下一步");
        ((Button) ShadowDialog.getLatestDialog().findViewById(UIManager.getID(game, BnR.Id.osNextText))).performClick();
        idle(100);
        // Grants exactly what was asked: first in the shadow application, so later permission
        // checks pass, then through the result callback with one PERMISSION_GRANTED for each
        // entry.
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        say("system permission request " + String.join(", ", asked) + ": player allows all");
        shadowOf(app).grantPermissions(asked);
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode, asked, granted);

        // A "系统提示" dialog marks a failed init, which ends the run early below.
        waitFor(() -> game.gameView.getParent() != null || visibleDialogs().stream().anyMatch(d -> texts(d.getWindow().getDecorView()).contains("系统提示")));
        say("init requests: " + standIn.requests("/api/init").size() + "; requested orientation " + game.getRequestedOrientation());
        if (game.gameView.getParent() == null) {
            show("init failed", game);
            screenshot(game, "h5shell-3-game.png");
            return;
        }
        android.webkit.WebView view = (android.webkit.WebView) game.gameView.getView();
        ShadowWebView engine = shadowOf(view);
        String page = engine.getLastLoadedUrl();
        say("game view loads " + page);
        // the WebView engine's part: it asks the client for the page's static files, then reports the load
        String script = page.substring(0, page.lastIndexOf('/') + 1) + "game.js";
        android.webkit.WebResourceResponse fromCache = engine.getWebViewClient().shouldInterceptRequest(view, script);
        // A null response means the client left the request to the engine, and it is reported as
        // not cached.
        say("engine fetched " + script + " through the shell's cache: " + (fromCache == null ? "not cached"
                : fromCache.getMimeType() + ", " + fromCache.getData().readAllBytes().length + " bytes"));
        // Reports the load as complete through both the chrome client and the view client.
        engine.getWebChromeClient().onProgressChanged(view, 100);
        engine.getWebViewClient().onPageFinished(view, page);
        idle(100);
        show("game page loaded", game);

        // the page's part (game.js on load): window.android.sdkGetGameId(), then sdkLogin()
        WebViewBase.getJavaInterface().sdkGetGameId();
        idle(100);
        // Shows the last script the shell evaluated in the page in answer to the call.
        say("page called window.android.sdkGetGameId(); page got " + engine.getLastEvaluatedJavascript());
        WebViewBase.getJavaInterface().sdkLogin();
        // 1500 ms is 30 looper steps of 50 ms each.
        idle(1500);
        say("page called window.android.sdkLogin()");
        show("after the login call", game);
        android.app.Fragment agreement = game.getFragmentManager().findFragmentByTag("user_agreement_dialog");
        if (agreement != null) {
            say("player closes the agreement");
            // The first visible ImageView with a click listener is taken as the close control.
            View close = findClickable(agreement.getView(), android.widget.ImageView.class);
            if (close != null) {
                close.performClick();
            }
            idle(1500);
            show("login", game);
            screenshot(game, "h5shell-2-login.png");
        }
        // the player's part on the platform's login screens: a quick account, then into the game
        if (tap("快速游戏", game) && tap("立即进入", game)) {
            say("page got " + engine.getLastEvaluatedJavascript());
        }
        // Taken whether or not both taps found their text: tap returns false when the text is on
        // no showing dialog, so the second tap runs only after the first succeeds.
        screenshot(game, "h5shell-3-game.png");
    }

    private void show(String step, Activity activity) {
        say("--- screen: " + step + " (" + activity.getClass().getSimpleName() + ")");
        List<String> shown = texts(activity.getWindow().getDecorView());
        if (!shown.isEmpty()) {
            say("    activity: " + shown);
        }
        for (Dialog dialog : visibleDialogs()) {
            say("    dialog " + dialog.getClass().getSimpleName() + ": " + texts(dialog.getWindow().getDecorView()));
        }
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            android.widget.Toast toast = toasts.get(toastsSeen);
            // A toast without a custom view is printed with the latest toast's text.
            say("    toast: " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
        }
    }

    private boolean tap(String text, Activity activity) throws InterruptedException {
        View target = null;
        for (Dialog dialog : visibleDialogs()) {
            // Keeps the first match found across the showing dialogs.
            target = target != null ? target : findText(dialog.getWindow().getDecorView(), text);
        }
        if (target == null) {
            return false;
        }
        say("player taps " + text);
        // The matched text may be a label inside a clickable container, so the click goes to the
        // nearest ancestor with a listener, or to the topmost view if none has one.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        // 3000 ms is 60 looper steps; the new screen is printed after them.
        idle(3000);
        show("after " + text, activity);
        return true;
    }

    private static View findText(View view, String text) {
        // Needs an exact text match on a shown view; the search is depth-first and returns the
        // first hit.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findClickable(View view, Class<?> type) {
        // Same depth-first order; a view counts only if it has the wanted type, a click listener,
        // and is VISIBLE itself.
        if (type.isInstance(view) && view.hasOnClickListeners() && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findClickable(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<Dialog> visibleDialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps only the recorded dialogs that are still showing.
            if (dialog.isShowing()) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // An invisible view's whole subtree is skipped, because its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Trimmed, with newlines turned into spaces, giving one entry for each non-empty text
            // view.
            found.add(((TextView) view).getText().toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view not yet laid out has zero size, so the bitmap falls back to 320 by 480.
        int width = Math.max(root.getWidth(), 320);
        int height = Math.max(root.getHeight(), 480);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        root.draw(canvas);
        for (Dialog dialog : visibleDialogs()) {
            View decor = dialog.getWindow().getDecorView();
            if (decor.getWidth() == 0) {
                // A dialog never laid out is measured with the canvas size as its limit, then laid
                // out at its measured size.
                decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            }
            canvas.save();
            // Centres each dialog: a 200-wide decor on a 320-wide canvas is shifted right by 60.
            canvas.translate((width - decor.getWidth()) / 2f, (height - decor.getHeight()) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        // Written under the h5shell.dir system property, or under target when that is unset;
        // missing parent folders are created.
        File out = new File(System.getProperty("h5shell.dir", "target"), name);
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        say("screenshot saved to " + out.getAbsolutePath());
    }

    private static void idle(long millis) throws InterruptedException {
        // Advances the main looper in 50 ms steps with a 10 ms real sleep after each; a span that
        // is not a multiple of 50 is rounded up, so 120 gives three steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows up to 400 rounds of idle(50), which is 20 seconds of looper time; the condition
        // is then checked once more before the run fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the screen did not get there in time");
        }
    }

    private static void say(String line) {
        System.out.println("[h5shell] " + line);
    }
}
