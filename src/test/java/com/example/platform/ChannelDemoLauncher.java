/*
 * Drives the demo activity step by step. Each press clicks a button and then runs the main looper
 * for a while, so posted callbacks, dialogs and toasts happen before the next step. Visible texts
 * of the screen and of dialogs are printed through say, and new toasts through printToasts. The
 * permission step handles the tips dialog and Android's request by hand, the pay step answers two
 * dialogs, and Back is followed by checks on finishing and on the process kill.
 */
package com.example.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iyighun.channel.sdk.demo.R;
import com.jaltano.standin.GameServerStandIn;
import com.jaltano.standin.PlatformStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import prj.iyinghun.platform.sdk.YH_Application;

/**
 * Starts the channel-SDK demo under Robolectric with YH_Application, presses its buttons as a person would and prints
 * what the screen shows; saves a screenshot to channel-demo.png in the build folder. Run:
 * mvn -q test -Dtest=ChannelDemoLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YH_Application.class)
public class ChannelDemoLauncher {

    private YH_PlatformDemo activity;
    /**
     * Index of the next toast not yet printed; it carries across printToasts calls.
     */
    private int toastsSeen;

    @BeforeClass
    public static void startStandIns() {
        // Runs once before the activity is built, so both addresses are in place before any SDK
        // call. The game server's requests list is polled after login.
        PlatformStandIn.get().pointSdkAt();
        YH_PlatformDemo.TOKEN_DOMAIN_NAME = GameServerStandIn.get().url();
    }

    @Test
    public void run() throws Exception {
        // setup() drives the activity through create, start, resume and visible before any press.
        activity = Robolectric.buildActivity(YH_PlatformDemo.class).setup().get();
        say("the demo starts");
        printViews(activity.getWindow().getDecorView(), "  ");
        // Shot of the main screen before any press; its path is printed at the end.
        File shot = screenshot(activity.getWindow().getDecorView(), "channel-demo.png");

        press(R.id.yh_ch_init, "初始化");
        // The tips dialog exists only if the demo showed it under the tag "permission"; otherwise
        // this step is skipped.
        DialogFragment tips = (DialogFragment) activity.getFragmentManager().findFragmentByTag("permission");
        if (tips != null && tips.getDialog() != null) {
            say("the permission tips dialog shows");
            printViews(tips.getDialog().getWindow().getDecorView(), "  ");
            screenshot(tips.getDialog().getWindow().getDecorView(), "channel-demo-permission.png");
            // A null text means the first shown Button is pressed, whatever its label.
            clickText(tips.getDialog().getWindow().getDecorView(), Button.class, null);
            idle(300);
        }
        // Robolectric records the last requestPermissions call; null means nothing was asked.
        String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            say("Android asks for: " + String.join(", ", asked) + "; the person allows");
            // Grants in the shadow application first so later permission checks see them, then
            // delivers the result by hand, because no system dialog answers here.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Uses the recorded request code so the activity matches the result to its own
            // request.
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
            idle(300);
        }
        printToasts();

        press(R.id.yh_ch_login, "登录");
        // Polls in 100 ms looper steps, at most 40 times, until the game server has recorded a
        // request, then gives 500 ms more for the work that follows.
        for (int i = 0; i < 40 && GameServerStandIn.get().requests.isEmpty(); i++) {
            idle(100);
        }
        idle(500);
        printToasts();

        press(R.id.yh_ch_get_user_info, "用户信息");
        printToasts();
        press(R.id.yh_ch_show_real_name, "实名认证");
        printToasts();
        press(R.id.yh_ch_create_role, "提交创角");
        press(R.id.yh_ch_upload_role, "上传角色");
        press(R.id.yh_ch_update_role, "角色升级");
        press(R.id.yh_ch_upload_buy, "购买上报");
        printToasts();

        press(R.id.yh_ch_pay, "支付");
        AlertDialog amount = (AlertDialog) ShadowDialog.getLatestDialog();
        printDialog(amount);
        screenshot(amount.getWindow().getDecorView(), "channel-demo-pay.png");
        say("the person keeps 0.01 and presses 确定");
        // Picks the button by slot, not by label, so if the demo moves 确定 to another slot this
        // clicks something else.
        amount.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(200);
        AlertDialog products = (AlertDialog) ShadowDialog.getLatestDialog();
        printDialog(products);
        say("the person picks 商品2");
        ListView list = products.getListView();
        // Position 1 is the second item. getChildAt(1) is null if the list is not laid out, but
        // performItemClick still calls the listener with position 1.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        idle(500);
        printToasts();

        press(R.id.yh_ch_logout, "注销");
        printToasts();

        say("the person presses Back");
        // A fixed pid lets the last line ask wasKilled about this same pid after Back.
        ShadowProcess.setPid(4242);
        activity.onBackPressed();
        idle(300);
        printToasts();
        say("activity finishing: " + activity.isFinishing() + ", process killed: " + ShadowProcess.wasKilled(4242));
        say("screenshot: " + shot);
    }

    private void press(int id, String word) {
        say("press " + word);
        activity.findViewById(id).performClick();
        idle(900);
    }

    private void idle(long millis) {
        // Each round advances the looper clock 50 ms and sleeps 10 ms of real time so background
        // threads can post. 900 ms gives 18 rounds, and 120 rounds up to 3 rounds (150 ms).
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void printToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only toasts past toastsSeen are printed, and "\n" becomes " / " so showMix's two-line
        // text stays on one line.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            say("  toast: " + toastText(toasts.get(toastsSeen)).replace("\n", " / "));
        }
    }

    static String toastText(Toast toast) {
        try {
            // Reads ShadowToast's private text field by reflection; a failure becomes
            // IllegalStateException and ends the test.
            java.lang.reflect.Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            return String.valueOf(text.get(shadowOf(toast)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void printDialog(Dialog dialog) {
        say("a dialog shows:");
        printViews(dialog.getWindow().getDecorView(), "  ");
    }

    private static void printViews(View view, String indent) {
        // A view that is not visible hides its whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof EditText ? "field" : view instanceof Button ? "button" : "text";
            say(indent + kind + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static boolean clickText(View view, Class<?> type, String text) {
        // Depth-first, and the first match wins. The TextView cast holds only when type is a
        // TextView subclass.
        if (type.isInstance(view) && view.isShown() && (text == null || text.contentEquals(((TextView) view).getText()))) {
            say("the person presses " + ((TextView) view).getText());
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), type, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static File screenshot(View view, String name) throws Exception {
        Properties config = new Properties();
        // Robolectric's test_config.properties names android_resource_apk, and the PNG is written
        // next to that file.
        try (InputStream in = ChannelDemoLauncher.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File file = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), name);
        // Zero width or height is clamped to 1, because createBitmap rejects 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
