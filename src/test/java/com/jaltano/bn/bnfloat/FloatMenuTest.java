/*
 * Drives the game shell's floating-ball menu under Robolectric, from configuring PlatformStandIn's
 * init answer and contact list through tapping the ball to acting on the opened dialog's tabs. The
 * game activity, its controller and the session id are static, so the first test's openMenu call
 * starts and logs in the shell and every later test reuses that one activity.
 * MethodSorters.NAME_ASCENDING makes the order t1, t2, t3, t3a, t4, t5, because '_' sorts before
 * 'a'. Each test except t4 and t5 dismisses its menu so the next tap builds a fresh dialog under
 * the same fragment tag.
 */
package com.jaltano.bn.bnfloat;

import static com.jaltano.testing.GameShell.ballView;
import static com.jaltano.testing.GameShell.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.login.model.WxLoginModel;
import com.jaltano.bn.utils.PluginResultActivity;
import com.jaltano.h5game.demo.wxapi.WXEntryActivity;
import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.ui.JavaInterface;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.ui.widget.BnTabLayout;
import com.jaltano.sdk.utils.DisplayUtils;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.RC4;
import com.jaltano.sdk.utils.UIManager;
import com.jaltano.sdk.wxapi.WXminiResultActivity;
import com.jaltano.standin.AccountRoutes;
import com.jaltano.standin.PlatformStandIn;
import com.jaltano.testing.GameShell;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * The ball's menu: its tabs from the init answer, the native user centre and customer service, the web tab and the
 * WeChat logins its page asks for. In this order: the SDK copies the plugin to the storage once, at init, and
 * Robolectric gives each test a fresh storage folder; the password change logs out.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {
    /**
     * Shared across all tests; t3a sends configuration changes through it and then restores
     * portrait so later tests see the same orientation.
     */
    private static ActivityController<GameWebViewActivity> game;
    private static GameWebViewActivity activity;
    /**
     * Set once from the page login's answer; it is the key for looking up the account token that
     * completes the login response.
     */
    private static String sid;
    /**
     * An instance field, so JUnit makes a new one for each test, but it is only used during the
     * single shell start inside openMenu.
     */
    private final JavaInterface page = new JavaInterface();

    @BeforeClass
    public static void pointAtStandIn() {
        // Runs once before any test, so every value put into PlatformStandIn here is already there
        // when the shell first starts and reads its init answer.
        PlatformStandIn.get().pointSdkAt();
        PlatformStandIn.get().init.content.put("auto_reg", "1");
        List<Map<String, String>> tabs = new ArrayList<>();
        // Four tabs in this order, of which only id "2" carries a page URL; t4 expects three tabs
        // in the dialog, so one of these entries produces no tab, and the web tab ends up at index
        // 2.
        for (String[] tab : new String[][]{{"1", ""}, {"5", ""}, {"2", PlatformStandIn.get().url() + "/float/gift.html"}, {"3", ""}}) {
            tabs.add(map("id", tab[0], "url", tab[1]));
        }
        // The list of maps is stored as is, with each map keeping its key order from map().
        PlatformStandIn.get().init.content.put("float_setting", tabs);
        // Added in order, so rows 0 to 3 of the customer-service list in t3 match these four
        // entries: type 1 with a link, type 2 with a number, type 3 with an account name, and type
        // 9 with only a name.
        List<Map<String, String>> contacts = PlatformStandIn.get().account.serviceInfo;
        contacts.add(map("type", "1", "name", "客服QQ", "value", "800001", "link", "mqqwpa://im/chat?uin=800001"));
        contacts.add(map("type", "2", "name", "客服电话", "value", "4000000000"));
        contacts.add(map("type", "3", "name", "公众号", "value", "game_service"));
        contacts.add(map("type", "9", "name", "工作时间 9:00-18:00"));
    }

    /**
     * Builds a map from alternating key and value arguments, for example ("id", "2", "url", "")
     * gives {id=2, url=}.
     */
    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        // Steps two at a time, so an odd number of arguments makes pairs[i + 1] throw, and a
        // repeated key keeps only its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Resolves a resource name through UIManager against the shared activity, so it can only be
     * called after openMenu has set that activity.
     */
    private static int id(String name) {
        return UIManager.getID(activity, name);
    }

    /** The shell's start, a silent registration from the page and the login check (once); then a tap on the ball. */
    private DialogFragment openMenu() throws Exception {
        // Only the first call, with no activity yet, builds the shell, logs in from the page and
        // answers the login check; later calls, in this test or later ones, skip straight to
        // tapping the ball.
        if (activity == null) {
            game = Robolectric.buildActivity(GameWebViewActivity.class);
            activity = GameShell.start(game.setup().get());
            JSONObject login = GameShell.pageLogin(activity, page);
            assertEquals(0, login.getInt("code"));
            sid = login.getString("sid");
            String token = PlatformStandIn.get().account.tokenFor(sid);
            GameShell.loginRsp(page, token);
            // The page's login-check callback must report code 7 here, otherwise every later test
            // would run against a shell whose login never finished.
            assertEquals(7, GameShell.pageResult(activity, "sdkLoginRspCallBack").getInt("code"));
        }
        // The ball must exist, be attached to a parent and be visible before a touch can reach it;
        // after a dismissed menu it may not be back yet.
        waitFor(() -> FloatWindowManager.getInstance().getFloatView() != null && ballView().getParent() != null
                && ballView().getVisibility() == View.VISIBLE);
        // A down and an up at the same point (10, 10) with no move in between count as a tap
        // rather than a drag, and that tap opens the menu.
        ballView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ballView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // The fragment can be found by its tag before its dialog is created, so the wait checks
        // both.
        waitFor(() -> menu() != null && menu().getDialog() != null);
        // Running the posted main-looper work lets the dialog's content and tabs be laid out
        // before the caller searches them.
        shadowOf(Looper.getMainLooper()).idle();
        return menu();
    }

    /**
     * Returns null once the menu has been dismissed or closed by its page, which is what t4 checks
     * after its close action.
     */
    private static DialogFragment menu() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("float_details_dialog");
    }

    /**
     * Searches only the direct children of the view found under that resource name and returns the
     * first BnTabLayout among them.
     */
    private static BnTabLayout tabsOf(DialogFragment menu) {
        ViewGroup root = menu.getDialog().findViewById(id(BnR.d.k));
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof BnTabLayout) {
                return (BnTabLayout) root.getChildAt(i);
            }
        }
        throw new AssertionError("no tabs");
    }

    private static void click(View root, String id) {
        root.findViewById(id(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the web tab (the third: tab "3" was dropped) and returns its page. */
    private static WebView webTab(DialogFragment menu) {
        // Index 2 is the third remaining tab; the idle lets the tab switch show its content before
        // the search.
        tabsOf(menu).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = menu.getDialog().findViewById(id(BnR.Id.yhFlContent));
        for (int i = 0; i < content.getChildCount(); i++) {
            // Several WebViews can sit in the content container, so only the one currently shown
            // counts as the selected tab's page.
            if (content.getChildAt(i) instanceof WebView && content.getChildAt(i).isShown()) {
                return (WebView) content.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** What the game's activity started; it records into the instrumentation of the test that created it. */
    private static Intent started() throws ReflectiveOperationException {
        // The instrumentation field is private in Activity, so reflection is needed to reach the
        // object whose shadow recorded this activity's starts.
        Field instrumentation = Activity.class.getDeclaredField("mInstrumentation");
        instrumentation.setAccessible(true);
        Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivity");
        next.setAccessible(true);
        // Each call takes the next recorded start, so the tests call it once for each activity
        // they expect to have been started.
        return (Intent) next.invoke(Shadow.extract(instrumentation.get(activity)));
    }

    /**
     * Sends the page's request straight to the WebViewClient as a URL with the SDK's scheme,
     * skipping real navigation; the idle runs whatever the client posts.
     */
    private static void pageAsks(WebView web, String action) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "f23ed13e://" + action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void t1_pluginLoginInstallsThePluginFromTheAssetsThenHandsItsCodeToThePage() throws Exception {
        // The opening paragraph explains why this check only works in the first test, when the
        // storage folder is the one init copied into.
        File copied = new File(Environment.getExternalStorageDirectory(), "jaltano/sdk/plugin/GamePlugin");
        DialogFragment menu = openMenu();
        // openMenu runs init during this first call, so the copy must already be there once the
        // menu is open.
        assertTrue(copied.exists());
        WebView web = webTab(menu);

        pageAsks(web, "pluginwxlogin/wx5566");
        // Without the plugin package installed, the login request brings up a confirmation dialog
        // instead of starting anything.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("当前未安装游戏官方红包插件，未安装无法使用该功能，是否同意安装红包插件？",
                ((TextView) ask.findViewById(id(BnR.Id.yhTvContent))).getText().toString());
        // Clicks the right-hand button through its root view, because click looks the id up again
        // from the root it is given.
        click(ask.findViewById(id(BnR.Id.btnRight)).getRootView(), BnR.Id.btnRight);
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package installer gets the copied file through the app's file provider authority,
        // the package name plus ".fileProvider", not a file path.
        assertEquals("content://" + activity.getPackageName() + ".fileProvider/plugin/GamePlugin", install.getData().toString());

        // The phone installs it (version 3, as the asset).
        PackageInfo plugin = new PackageInfo();
        // Same package name and version as the copied asset, so the second request finds the
        // plugin present and goes on to the login.
        plugin.packageName = "com.xjcsdelegateservice.psdk00998";
        plugin.setLongVersionCode(3);
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        // Installing it through the shadow package manager makes the next request's package check
        // succeed.
        shadowOf(activity.getPackageManager()).installPackage(plugin);

        pageAsks(web, "pluginwxlogin/wx5566");
        Intent login = started();
        // The app id comes from the path after the action in the request URL, and the host's
        // package is passed so the plugin can answer back.
        assertEquals(new ComponentName("com.xjcsdelegateservice.psdk00998", "com.jaltano.wxlogin.WxLoginActivity"), login.getComponent());
        assertEquals("wx5566", login.getStringExtra("app_id"));
        assertEquals(activity.getPackageName(), login.getStringExtra("package_name"));

        // The plugin answers with the code.
        Intent answer = new Intent(activity, PluginResultActivity.class);
        // The answer reaches the menu's page through PluginResultActivity, as an intent carrying
        // BI_CODE and the login code.
        answer.putExtra("BI_CODE", 400002);
        answer.putExtra("code", "c0de'9");
        Robolectric.buildActivity(PluginResultActivity.class, answer).create();
        shadowOf(Looper.getMainLooper()).idle();
        // The code is wrapped in single quotes, so its own quote must be escaped: c0de'9 becomes
        // 'c0de\'9'.
        assertEquals("javascript:window.getWechatInfo('c0de\\'9');", shadowOf(web).getLastEvaluatedJavascript());
        // The dismiss is followed by an idle so the ball comes back before the next test taps it.
        menu.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void t2_wechatLoginHearsWechatsAnswerThroughTheHostsEntryActivity() throws Exception {
        // A fresh storage folder does not matter here because the menu reuses the shell started in
        // t1.
        WebView web = webTab(openMenu());
        pageAsks(web, "wxlogin/wx7788");
        // With no WeChat package installed, the request stops at a toast, but the app id is stored
        // before that check, as the next line shows.
        assertEquals("请检查是否已安装微信App", ShadowToast.getTextOfLatestToast());
        assertEquals("wx7788", WxLoginModel.getInstance().getAppID());

        // WeChat installed, signed with the certificate the OpenSDK checks: it answers through the host's entry activity.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The class file's bytes are read as ISO-8859-1, which maps each byte to exactly one
        // character, so the regex can search the raw bytes as text.
        try (InputStream check = IWXAPI.class.getResourceAsStream("WXApiImplComm.class")) {
            // The first run of at least 200 hex digits after the fixed prefix is taken as the
            // signature the OpenSDK compares an installed WeChat against.
            Matcher certificate = Pattern.compile("308202[0-9a-f]{200,}").matcher(new String(check.readAllBytes(), "ISO-8859-1"));
            assertTrue(certificate.find());
            wechat.signatures = new Signature[]{new Signature(certificate.group())};
        }
        // With this signature installed, the request gets past the install check and waits for an
        // answer through the entry activity.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        pageAsks(web, "wxlogin/wx7788");
        // A cancelled answer still finishes the entry activity, shows a toast and hands the page
        // an empty code.
        assertTrue(wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, "").isFinishing());
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        // This path quotes with double quotes, unlike the plugin path's single quotes.
        assertEquals("javascript:window.getWechatInfo(\"\");", shadowOf(web).getLastEvaluatedJavascript());
        pageAsks(web, "wxlogin/wx7788");
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "c0de\"9");
        // The code's double quote is escaped inside the double-quoted argument: c0de"9 becomes
        // "c0de\"9".
        assertEquals("javascript:window.getWechatInfo(\"c0de\\\"9\");", shadowOf(web).getLastEvaluatedJavascript());

        // With no login waiting, the entry activity hands over to the mini program's result.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        // An entry activity started with no login answer in its intent still finishes at once.
        assertTrue(entry.isFinishing());
        // Without a pending login, it passes the intent on to WXminiResultActivity.
        assertEquals(WXminiResultActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        // The OpenSDK delivers answers to the class named by the host package plus
        // ".wxapi.WXEntryActivity", so that name must resolve to this class.
        assertEquals(WXEntryActivity.class, Class.forName(activity.getPackageName() + ".wxapi.WXEntryActivity"));
        menu().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** WeChat's answer to the login request, delivered to the entry activity as the OpenSDK's handleIntent reads it. */
    private static Activity wechatAnswers(int errCode, String code) {
        // The response object writes its error code and code into the bundle that becomes the
        // intent's extras.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // Besides the response bundle, the intent carries the message content, SDK version,
        // sending package and checksum the OpenSDK reads.
        Intent answer = new Intent(activity, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        // Creating the activity delivers the intent; the idle lets the answer reach the menu's
        // page before the test checks it.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    @Test
    public void t3_customerServiceTabOpensQqCallsAndCopiesTheWechatAccount() throws Exception {
        DialogFragment menu = openMenu();
        // Index 1 is the tab built from the second float_setting entry, the customer-service list.
        tabsOf(menu).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = menu.getDialog().findViewById(id(BnR.Id.rvContent));
        assertTrue(list.isShown());
        // A ListView in Robolectric has no row views until it is populated, so getChildAt would
        // return nothing without this.
        shadowOf(list).populateItems();
        // One row for each of the four contacts added in pointAtStandIn, in the same order.
        assertEquals(4, list.getChildCount());

        // A type-1 contact opens its link with ACTION_VIEW.
        click(list.getChildAt(0), BnR.Id.btnContact);
        Intent qq = started();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals(Uri.parse("mqqwpa://im/chat?uin=800001"), qq.getData());
        click(list.getChildAt(1), BnR.Id.btnContact);
        // A type-2 contact dials its value as a tel: URI.
        assertEquals(Uri.parse("tel:4000000000"), started().getData());
        // A type-3 contact copies its value to the clipboard, toasts, and then starts an activity
        // in WeChat's package.
        click(list.getChildAt(2), BnR.Id.btnContact);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("game_service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("公众号已复制", ShadowToast.getTextOfLatestToast());
        assertEquals("com.tencent.mm", started().getComponent().getPackageName());
        // A type-9 row has only a name, so its contact button is hidden.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(id(BnR.Id.btnContact)).getVisibility());
        menu.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void t3a_menuOpensAtTheSizeItsCodeGivesInBothOrientations() throws Exception {
        DialogFragment menu = openMenu();
        // In portrait the dialog window fills the screen in both directions.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, menu.getDialog().getWindow().getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, menu.getDialog().getWindow().getAttributes().height);
        menu.dismiss();
        // Adding the land qualifier and pushing the new configuration through the controller makes
        // the next menu build for landscape.
        RuntimeEnvironment.setQualifiers("+land");
        game.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        menu = openMenu();
        int half = activity.getWindowManager().getDefaultDisplay().getWidth() / 2;
        // In landscape the width is half the display width plus 49 dp converted to pixels; for
        // example, a 1000-pixel-wide display gives 500 plus those pixels.
        assertEquals(half + DisplayUtils.dp2px(activity, 49), menu.getDialog().getWindow().getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, menu.getDialog().getWindow().getAttributes().height);
        menu.dismiss();
        // Switching back to portrait keeps t4 and t5 from opening their menus in landscape.
        RuntimeEnvironment.setQualifiers("+port");
        game.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void t4_pageTabCarriesTheSessionAndItsPageActionsReachTheSdk() throws Throwable {
        DialogFragment menu = openMenu();
        // Tab "3" has no url and no native page: it was dropped, so three tabs remain.
        assertEquals(3, tabsOf(menu).getChildCount());
        WebView web = webTab(menu);
        // The web tab loads its tab URL with the session's details added as query parameters.
        String url = shadowOf(web).getLastLoadedUrl();
        SqlDataEntity user = LoginSDK.getInstance().getLoginData();
        // The parameters follow a fixed order: token, user_id, user_name, then app_id.
        assertTrue(url, url.startsWith(PlatformStandIn.get().url() + "/float/gift.html?token=" + user.token
                + "&user_id=" + user.user_id + "&user_name=" + user.username + "&app_id=1001"));
        String p = Uri.parse(url).getQueryParameter("p");
        // Parameter p holds the stored password, RC4-encrypted with the signing key and then
        // Base64-encoded without line wraps; undoing both steps gives it back.
        assertEquals(user.password, RC4.decry_RC4(Base64.decode(p, Base64.NO_WRAP), "standin-pay-sign"));

        // The page binds a phone, then closes itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "f23ed13e://bindtel/13800000000");
        // Binding succeeds with a toast and the new number is written to the locally stored user.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000000", UserInfoService.getLastData().phone);
        // The close action removes the menu fragment itself, so this test does not dismiss it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "f23ed13e://pclose");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("float_details_dialog"));
    }

    @Test
    public void t5_userCentreRefusesAWrongOldPasswordThenChangesItAndLogsOut() throws Throwable {
        // The user centre is part of the menu's first tab and is shown as soon as the menu opens.
        View centre = openMenu().getDialog().findViewById(id(BnR.Id.flUserContent));
        SqlDataEntity user = LoginSDK.getInstance().getLoginData();
        // The four fields show the username, the SDK version, and unbound and unverified states
        // for a new account.
        assertEquals(user.username, text(centre, BnR.d.j));
        assertEquals("版本：3.3.1.1", text(centre, BnR.d.w));
        assertEquals("未绑定", text(centre, BnR.d.u));
        assertEquals("未验证", text(centre, BnR.d.v));

        // The account record PlatformStandIn holds for this user; changing its fields changes what
        // the server side checks.
        AccountRoutes.Account account = PlatformStandIn.get().account.accounts.get(user.username);
        // Opens the phone-binding form inside the user centre; the wait lets its views be built.
        click(centre, BnR.d.s);
        waitFor(() -> centre.findViewById(id(BnR.id.edtCode)) != null);
        ((EditText) centre.findViewById(id(BnR.id.edtPhone))).setText("13900000001");
        click(centre, BnR.id.btnCode);
        // The verification code is only known once the request for it has reached PlatformStandIn
        // and been recorded under the number.
        waitFor(() -> PlatformStandIn.get().account.codes.containsKey("13900000001"));
        ((EditText) centre.findViewById(id(BnR.id.edtCode))).setText(PlatformStandIn.get().account.codes.get("13900000001"));
        click(centre, BnR.id.btnSure);
        // After binding, the centre is rebuilt, so the wait checks both that the field exists and
        // that it shows the bound state.
        waitFor(() -> centre.findViewById(id(BnR.d.u)) != null && "已绑定".equals(text(centre, BnR.d.u)));
        assertEquals("13900000001", account.phone);

        // Changed on another phone: the stored old password is stale, and refused.
        String stored = user.password;
        // The account's password is kept as md5 of the password followed by md5 of the password;
        // this one is built from a different password, so the stored one no longer matches.
        String other = HashUtils.md5("other99" + HashUtils.md5("other99"));
        account.password = other;
        // The form sends the locally stored password as the old one, so the change is refused.
        assertTrue(changePassword(centre, "newpass88").startsWith("修改密码失败"));
        assertEquals(other, account.password);
        // A refused change leaves the account's hash, the local password and the login untouched.
        assertEquals(stored, UserInfoService.getLastData().password);
        assertNotNull(LoginSDK.getInstance().getLoginData());
        // The back button sits in the centre's parent, not inside the centre, so the click starts
        // from there.
        click((View) centre.getParent(), BnR.Id.ivBack);

        // Restores the hash of the stored password so the next change finds a matching old
        // password.
        account.password = HashUtils.md5(stored + HashUtils.md5(stored));
        assertEquals("修改密码成功", changePassword(centre, "newpass99"));
        // A successful change logs out, so t5 has to run last.
        waitFor(() -> LoginSDK.getInstance().getLoginData() == null);
        // Locally the new password is stored in plain form, while the account holds its hash in
        // the same md5 form.
        assertEquals("newpass99", UserInfoService.getLastData().password);
        assertEquals(HashUtils.md5("newpass99" + HashUtils.md5("newpass99")), account.password);
    }

    /**
     * Throws if the view is not found under that name or is not a TextView.
     */
    private static String text(View root, String id) {
        return ((TextView) root.findViewById(id(id))).getText().toString();
    }

    /** Opens the form from the user centre, fills it and sends it; returns the toast that answers. */
    private static String changePassword(View centre, String newPassword) throws Exception {
        // Opens the password form in the user centre; the old password field shows a mask rather
        // than the stored password.
        click(centre, BnR.d.r);
        waitFor(() -> centre.findViewById(id(BnR.Id.edtNewPassword)) != null);
        assertEquals("****** (旧密码)", text(centre, BnR.Id.edtPassword));
        ((EditText) centre.findViewById(id(BnR.Id.edtNewPassword))).setText(newPassword);
        ((EditText) centre.findViewById(id(BnR.Id.edtSuerPassword))).setText(newPassword);
        // Clearing earlier toasts makes the wait below end on this submit's answer, not on an
        // earlier one.
        ShadowToast.reset();
        click(centre, BnR.Id.btnSure);
        // The answer arrives after a server round trip, so the wait ends on the first toast and
        // that text is returned.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
