/*
 * Drives the demo activity under Robolectric by clicking its buttons and answering its permission
 * requests and dialogs. It checks each outcome through the toasts shown, the log lines under the
 * MiCommplatform and BN_CHANNEL tags, the requests recorded by GameServerStandIn, and UserInfo.
 * Class setup points the SDK at PlatformStandIn and the demo's token domain at GameServerStandIn
 * before any activity exists, and each test then builds a fresh activity. Work on other threads is
 * waited for by idle, which advances the main looper in 50 ms steps with a short real sleep. The
 * polling loops in login and waitForToast give up after 300 such rounds.
 */
package com.example.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.iyighun.channel.sdk.demo.R;
import com.jaltano.standin.GameServerStandIn;
import com.jaltano.standin.PlatformStandIn;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.YH_Application;

/** The channel-SDK demo's buttons, each through YH_Platform to the FX adapter over the Xiaomi stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = YH_Application.class)
public class ChannelDemoTest {

    private YH_PlatformDemo activity;

    @BeforeClass
    public static void startStandIns() {
        // Runs once for the class. TOKEN_DOMAIN_NAME is static, so the demo activity built in
        // every test sends its token checks to GameServerStandIn's URL.
        PlatformStandIn.get().pointSdkAt();
        YH_PlatformDemo.TOKEN_DOMAIN_NAME = GameServerStandIn.get().url();
    }

    @Before
    public void openDemo() {
        // setup() takes the activity through create, start and resume, so its buttons are laid out
        // and clickable before a test presses them.
        activity = Robolectric.buildActivity(YH_PlatformDemo.class).setup().get();
    }

    @Test
    public void initAsksForPermissionsThenInitialisesTheChannel() {
        press(R.id.yh_ch_init);
        // Grants every permission named in the last request, then delivers the result to the
        // activity.
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        waitForToast("初始化成功");
        assertEquals(Arrays.asList("权限全部申请成功", "初始化成功"), toasts());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Pins the request code the demo uses, and checks that external-storage write is among the
        // permissions it asks for.
        assertEquals(3809, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains("android.permission.WRITE_EXTERNAL_STORAGE"));
    }

    @Test
    public void initWaitsUntilRefusedPermissionsAreGranted() {
        press(R.id.yh_ch_init);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        // A refusal shows a failure dialog and no toast at all, so init does not go on while
        // permissions are missing.
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("获取权限失败", shadowOf(failed).getTitle().toString());
        assertTrue(failed.isShowing());
        assertTrue(toasts().isEmpty());

        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // The positive button asks again. A new request object shows a second request was made,
        // and granting that one lets init finish.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        waitForToast("初始化成功");
        assertEquals(Arrays.asList("权限全部申请成功", "初始化成功"), toasts());
    }

    @Test
    public void loginIsCheckedByTheGameServerAndHandedBack() {
        login();
        // The last request the game server received is this login's token check. Its extra field
        // carries the channel's user id, and userIds holds the server's user id under "1:" plus
        // that extra.
        Map<String, String> sent = last(GameServerStandIn.get().requests);
        String userId = GameServerStandIn.get().userIds.get("1:" + sent.get("extra"));
        // Three toasts in order: the channel login with sid and user id, the server check with its
        // uid, then the hand-back of the check data.
        assertEquals(Arrays.asList("登录成功\nSid : " + sent.get("sid") + "\nUserID :" + sent.get("extra"),
                "二次验证成功 UID : " + userId, "回传 服务器登录验证 的数据 成功"), toasts());
        assertEquals("100", sent.get("gameId"));
        assertEquals("1001", sent.get("appId"));
        assertFalse(UserInfo.getInstance().getUid().isEmpty());
        assertEquals(userId, UserInfo.getInstance().getcUid());
    }

    @Test
    public void aFailedTokenCheckIsNotHandedBack() {
        // Signing with another key makes the server's sign check fail. The finally puts "test"
        // back because this GameServerStandIn instance serves every test in the class.
        GameServerStandIn.get().signKey = "another-key";
        try {
            press(R.id.yh_ch_login);
            waitForToast("二次验证失败 : sign error");
            // The extra idle leaves time for a hand-back toast that must not appear.
            idle(300);
        } finally {
            GameServerStandIn.get().signKey = "test";
        }
        // Only the login toast and the failure toast appear, so a failed check is never handed
        // back.
        assertEquals(2, toasts().size());
        assertTrue(toasts().get(0).startsWith("登录成功"));
    }

    @Test
    public void aCancelledLoginIsNotChecked() {
        // Counts the server's requests first: a cancelled login must add none.
        int checks = GameServerStandIn.get().requests.size();
        MiCommplatform.cancelNextLogin();
        press(R.id.yh_ch_login);
        idle(300);
        assertEquals(Arrays.asList("登录取消"), toasts());
        assertEquals(checks, GameServerStandIn.get().requests.size());
    }

    /** The Xiaomi channel reports a switch of account as a login (0) of the other account, never as 5. */
    @Test
    public void aSwitchedAccountIsCheckedAnewAndStartsUnverified() {
        login();
        // Verifies the first account's real name, so the last check shows that the switched
        // account does not inherit it.
        MiCommplatform.passNextRealName();
        press(R.id.yh_ch_show_real_name);
        String firstUser = UserInfo.getInstance().getcUid();
        String firstExtra = last(GameServerStandIn.get().requests).get("extra");
        MiCommplatform.switchNextLogin();
        login();
        Map<String, String> sent = last(GameServerStandIn.get().requests);
        assertTrue(toasts().contains("登录成功\nSid : " + sent.get("sid") + "\nUserID :" + sent.get("extra")));
        assertFalse(firstExtra.equals(sent.get("extra")));
        assertEquals(GameServerStandIn.get().userIds.get("1:" + sent.get("extra")), UserInfo.getInstance().getcUid());
        assertFalse(firstUser.equals(UserInfo.getInstance().getcUid()));
        press(R.id.yh_ch_get_user_info);
        assertEquals("获取 账号的 用户信息成功 , 当前账户 未实名验证", last(toasts()));
    }

    @Test
    public void logoutEndsTheSession() {
        login();
        press(R.id.yh_ch_logout);
        press(R.id.yh_ch_get_user_info);
        // Indices 3 and 4 follow the three toasts that a login produces.
        assertEquals(Arrays.asList("注销账号 成功", "获取 账号的 用户信息失败 , 用户未登录"), toasts().subList(3, 5));
        assertEquals("", UserInfo.getInstance().getUid());
    }

    @Test
    public void payAsksTheAmountAndProductThenBuysFromTheChannelAndShowsTheResult() {
        // Only this first buy is set to succeed. The 1.15 buy has no outcome set and ends in the
        // cancel toast.
        MiCommplatform.succeedNextPay();
        AlertDialog products = buy(null);
        assertFalse(products.isShowing());
        // The order id the channel receives starts with test_.
        assertTrue(logged("MiCommplatform", "miUniPay order: test_"));
        assertTrue(logged("MiCommplatform", "paid: true"));
        assertTrue(logged("BN_CHANNEL", "Platform buy success"));
        assertEquals("支付成功", last(toasts()));

        // Whole fen come out exact; a fraction of a fen is dropped.
        buy("1.15");
        // 1.15 yuan becomes 115 fen.
        assertEquals(115, (int) ReflectionHelpers.getField(activity, "amount"));
        assertEquals("支付取消", last(toasts()));
        MiCommplatform.failNextPay();
        buy("6.66");
        assertEquals(666, (int) ReflectionHelpers.getField(activity, "amount"));
        assertEquals("支付失败", last(toasts()));
        // 12.345 yuan is 1234.5 fen. Rounding would give 1235, but the result is 1234.
        buy("12.345");
        assertEquals(1234, (int) ReflectionHelpers.getField(activity, "amount"));
    }

    @Test
    public void anEmptyOrNonNumericAmountIsRefused() {
        // Tries an empty amount and one with a non-digit suffix. Each must leave the amount dialog
        // up and show an input-error toast.
        for (String typed : new String[]{"", "1元"}) {
            press(R.id.yh_ch_pay);
            AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
            find(amount.getWindow().getDecorView(), EditText.class).setText(typed);
            amount.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(100);
            // The amount dialog is still the latest one, so no product dialog opened.
            assertSame(amount, ShadowAlertDialog.getLatestAlertDialog());
        }
        assertEquals(Arrays.asList("金额输入有误", "金额输入有误"), toasts());
        // No pay call reached the channel for either input.
        assertFalse(logged("MiCommplatform", "miUniPay"));
    }

    @Test
    public void realNameAsksTheChannelUnlessAlreadyVerified() {
        login();
        // Without passNextRealName, the channel's real-name check ends in the cancel toast.
        press(R.id.yh_ch_show_real_name);
        assertEquals("实名验证失败 , 实名认证取消", last(toasts()));
        MiCommplatform.passNextRealName();
        press(R.id.yh_ch_show_real_name);
        assertEquals("实名验证成功", last(toasts()));
        // Once verified, the demo answers from its own state instead of asking the channel again.
        press(R.id.yh_ch_show_real_name);
        assertEquals("当前账户 已经实名验证过", last(toasts()));
        press(R.id.yh_ch_get_user_info);
        assertEquals("获取 账号的 用户信息成功 , 当前账户 已经实名验证", last(toasts()));
    }

    @Test
    public void roleReportsReachTheChannel() {
        press(R.id.yh_ch_create_role);
        press(R.id.yh_ch_upload_role);
        press(R.id.yh_ch_update_role);
        press(R.id.yh_ch_upload_buy);
        assertEquals(Arrays.asList("上报 角色信息 成功", "上报 角色信息 成功", "上报 角色升级 成功", "上报 购买物品 成功"), toasts());
        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiCommplatform")) {
            // Matches the demo's fixed role fields. Three of the four presses log a submitRoleData
            // like this, and the purchase report is not counted among them.
            if (item.msg.startsWith("submitRoleData RoleData{level=99, roleId=test_role_id, roleName=test_role_name, serverId=1")) {
                reports++;
            }
        }
        assertEquals(3, reports);
    }

    @Test
    public void backExitsThroughTheChannel() {
        // A known pid lets wasKilled confirm that the demo killed its own process on exit.
        ShadowProcess.setPid(4242);
        activity.onBackPressed();
        idle(100);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4242));
    }

    /**
     * Presses login and polls for one more hand-back toast than were already shown, so it also
     * works for a second login in the same test. On timeout the assertion message lists every
     * toast.
     */
    private void login() {
        String done = "回传 服务器登录验证 的数据 成功";
        int before = Collections.frequency(toasts(), done);
        press(R.id.yh_ch_login);
        for (int i = 0; i < 300 && Collections.frequency(toasts(), done) == before; i++) {
            idle(50);
        }
        assertEquals(toasts().toString(), before + 1, Collections.frequency(toasts(), done));
    }

    /** 支付 with the amount typed (null: the one offered, 0.01 yuan), then the second product; the product dialog. */
    private AlertDialog buy(String typed) {
        press(R.id.yh_ch_pay);
        AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = find(amount.getWindow().getDecorView(), EditText.class);
        if (typed == null) {
            assertEquals("0.01", field.getText().toString());
        } else {
            field.setText(typed);
        }
        // In this dialog the negative button is the one that confirms the amount.
        amount.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        AlertDialog products = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(amount, products);
        ListView list = products.getListView();
        // Clicks position 1, the second product. getChildAt(1) needs the list to be laid out
        // already.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        idle(300);
        return products;
    }

    /**
     * The 100 ms idle runs the work the click posts to the main looper.
     */
    private void press(int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    /** The person's part: "next" on the tips dialog if it shows, then Android's answer to the request. */
    private void answerPermissions(int result) {
        // The 800 ms idle gives the permission tips dialog time to appear before the test looks
        // for it.
        idle(800);
        DialogFragment tips = (DialogFragment) activity.getFragmentManager().findFragmentByTag("permission");
        if (tips != null && tips.getDialog() != null && tips.getDialog().isShowing()) {
            // The first Button found under the tips dialog's decor view is taken as its "next".
            find(tips.getDialog().getWindow().getDecorView(), Button.class).performClick();
            idle(100);
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        // Grants the permissions in the shadow application too, so later permission checks see
        // them. A denial leaves them ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        // Robolectric does not answer a permission request itself, so the result is handed to the
        // activity directly with the request's own code.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle(100);
    }

    private void waitForToast(String text) {
        // Waits up to 300 rounds of 50 ms of looper time, and fails with every toast shown if the
        // text never appears.
        for (int i = 0; i < 300 && !toasts().contains(text); i++) {
            idle(50);
        }
        assertTrue(toasts().toString(), toasts().contains(text));
    }

    private static void idle(long millis) {
        // Steps 50 ms at a time, so idle(100) runs two steps: 100 ms of looper time and about 20
        // ms of real sleep. The sleep lets background threads, such as server calls, progress
        // between steps. An interrupt is re-flagged and not swallowed.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Keeps the toasts in the order they were shown.
            texts.add(ChannelDemoLauncher.toastText(toast));
        }
        return texts;
    }

    private static boolean logged(String tag, String part) {
        // A substring match on any message under the tag, returning false if the tag has no logs.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself if it matches, else the first match in child order. Returns
        // null if nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
