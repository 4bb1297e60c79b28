/*
 * Runs one H5 game session against PlatformStandIn and checks each statistics report it sends:
 * open and start at launch, game and roleup for the role, a period report, the order, heartbeats
 * on /kick, and the duration report after a kick. Timers are driven by advancing main-looper time
 * with idle, while their network results are awaited in real time with waitFor. A second test
 * checks that a failed duration report is stored and sent again by retryTime. STATS and the SDK
 * singletons outlive a single test, which is why the second test records counts before it sends
 * anything.
 */
package com.jaltano.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.h5sdk.ui.GameWebViewActivity;
import com.jaltano.h5sdk.ui.JavaInterface;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.standin.PlatformStandIn;
import com.jaltano.standin.StatsRoutes;

import com.jaltano.testing.GameShell;
import com.jaltano.testing.HostLoop;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The statistics reports of one session of the H5 game, from the app's start to a kick from the platform. */
@RunWith(RobolectricTestRunner.class)
public class SessionReportsTest {
    private static final StatsRoutes STATS = PlatformStandIn.get().stats;
    /**
     * Role JSON with the level as a format argument, so the same role can be sent at level 12 and
     * then at 13.
     */
    private static final String ROLE = "{\"rl\":\"%d\",\"rid\":\"r-7\",\"rn\":\"knight\",\"sid\":\"s-3\",\"sn\":\"server 3\"}";
    /**
     * An order with the same 15 keys the pay tests use, given here as one literal string.
     */
    private static final String ORDER = "{\"cp_order_id\":\"cp-42\",\"role_id\":\"r-7\",\"role_name\":\"knight\",\"role_level\":\"12\","
            + "\"vip_level\":\"1\",\"server_id\":\"s-3\",\"server_name\":\"server 3\",\"amount\":\"600\",\"product_count\":\"1\","
            + "\"product_name\":\"gems\",\"product_type\":\"1\",\"product_id\":\"p-1\",\"desc\":\"60 gems\",\"rate\":\"10\","
            + "\"notify_url\":\"http://game.example/notify\"}";

    private GameWebViewActivity activity;
    private final JavaInterface page = new JavaInterface();

    @BeforeClass
    public static void pointAtStandIn() {
        PlatformStandIn.get().pointSdkAt();
        // This init setting is in place before launch, which lets launchAndLogIn get a login
        // result without driving any dialog.
        PlatformStandIn.get().init.content.put("auto_reg", "1");
        // The OAID given here is the one the open and start reports must carry.
        MdidSdkHelper.deviceOaid = "oaid-0001";
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        HostLoop.waitFor(condition, 300, 10);
    }

    private static void idle(long minutes, long seconds) {
        // Minutes and seconds are added up into seconds of main-looper time; for example, idle(1,
        // 1) runs 61 s and idle(31, 0) runs 1860 s.
        shadowOf(Looper.getMainLooper()).idleFor(minutes * 60 + seconds, TimeUnit.SECONDS);
    }

    /** The shell's start (splash, permissions, init), a silent registration and the login check; returns the uid. */
    private String launchAndLogIn() throws Exception {
        activity = GameShell.start(Robolectric.buildActivity(GameWebViewActivity.class).setup().get());
        JSONObject login = GameShell.pageLogin(activity, page);
        assertEquals(0, login.getInt("code"));
        String token = PlatformStandIn.get().account.tokenFor(login.getString("sid"));
        GameShell.loginRsp(page, token);
        assertEquals(7, GameShell.pageResult(activity, "sdkLoginRspCallBack").getInt("code"));
        // The uid of the channel login, which every later report is matched against.
        return BnSdkData.getInstance().getChannelLoginEntity().getUid();
    }

    /** The host's part: the Play Store installed, and Google services answering the advertising-id binder calls. */
    private static void giveGoogleAdvertisingId(String id) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        // Installing a package named com.android.vending makes the Play Store appear to be
        // installed.
        shadowOf(app.getPackageManager()).installPackage(store);
        Intent start = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // bindService for the START intent gets this binder, so the SDK's calls reach onTransact.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(start,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        // Checks the interface token that the caller writes at the start of its
                        // parcel.
                        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        reply.writeNoException();
                        // Transaction code 1 gets the id as a string; every other code gets an int
                        // 0, after the no-exception header.
                        if (code == 1) {
                            reply.writeString(id);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                });
    }

    @Test
    public void sessionReportsFromStartToKick() throws Exception {
        String uid = launchAndLogIn();
        assertFalse(uid.isEmpty());

        // the app's start: open, then start after init, with the device's ids and the emulator probe
        Report.OpenGameReport open = STATS.<Report.OpenGameReport>reports("/bna1/open").get(0);
        assertEquals("1001", open.getAppId());
        assertEquals("android", open.getOs());
        assertEquals("oaid-0001", open.getCommonInfo().getOaid());
        assertEquals("1.6.8", open.getCommonInfo().getGameVersion());
        waitFor(() -> !STATS.reports("/bna1/start").isEmpty());
        Report.StartGameReport start = STATS.<Report.StartGameReport>reports("/bna1/start").get(0);
        assertEquals(activity.getPackageName(), start.getPackageName());
        assertEquals("oaid-0001", start.getCommonInfo().getOaid());
        assertEquals(Build.MODEL, start.getEmulatorInfoMap().get("model"));
        // The emulator probe map must hold the device model and at least these six keys.
        assertTrue(start.getEmulatorInfoMap().keySet().containsAll(List.of("hls", "hcall", "hef", "hbt", "pcc", "eimsi")));

        // the advertising id, from the device's Google services over their binder
        giveGoogleAdvertisingId("ad-id-0001");
        SdkManager.getInstance().getADID(activity.getApplicationContext());
        // getADID does not set the id before it returns, so the test waits until the id appears in
        // SdkInfo.
        waitFor(() -> "ad-id-0001".equals(SdkManager.getInstance().getSdkInfo().advertisingId));

        // the role enters (GAME) and levels up (ROLEUPDATE); the player had already played 359 minutes
        File played = new File(Environment.getExternalStorageDirectory(), "jaltano/period/1001/" + uid);
        played.getParentFile().mkdirs();
        // The file maps the uid to a JSON string that itself holds totalTime 359, so the stored
        // value is JSON nested inside text.
        Files.write(played.toPath(), ("{\"" + uid + "\":\"{\\\"totalTime\\\":359}\"}").getBytes(StandardCharsets.UTF_8));
        page.sdkInitRole(String.format(ROLE, 12));
        waitFor(() -> !STATS.reports("/bna1/game").isEmpty());
        Report.RoleInfo role = STATS.<Report.GameRoleReport>reports("/bna1/game").get(0).getRoleInfo();
        assertEquals(12, role.getRoleLevel());
        assertEquals("r-7", role.getRoleId());
        assertEquals("knight", role.getRoleName());
        assertEquals("s-3", role.getServerId());
        assertEquals(uid, role.getUid());
        // The advertising id fetched above now travels in the common info of the game report.
        assertEquals("ad-id-0001", STATS.<Report.GameRoleReport>reports("/bna1/game").get(0).getCommonInfo().getAdvertisingId());
        page.sdkUpdateRole(String.format(ROLE, 13));
        waitFor(() -> !STATS.reports("/bna1/roleup").isEmpty());
        assertEquals(13, STATS.<Report.RoleUpdateReport>reports("/bna1/roleup").get(0).getRoleInfo().getRoleLevel());

        // the period report: one at the 6-hour mark, then the timer stops
        idle(1, 1);
        // Advancing 61 s of looper time brings the 359 stored minutes to 360, the 6-hour mark, so
        // one period report is sent.
        waitFor(() -> !STATS.reports("/bna1/period").isEmpty());
        // A further 31 minutes with no second report shows that the period timer stopped after the
        // first one.
        idle(31, 0);
        List<Report.PeriodReport> periods = STATS.reports("/bna1/period");
        assertEquals(1, periods.size());
        assertEquals(360, periods.get(0).getPeriod());
        assertEquals(uid, periods.get(0).getUid());
        assertEquals("s-3", periods.get(0).getServerId());
        // The played-time file is rewritten with the new total of 360.
        assertTrue(new String(Files.readAllBytes(played.toPath()), StandardCharsets.UTF_8).contains("360"));

        // the order placed
        page.sdkPay(ORDER);
        waitFor(() -> !STATS.reports("/bna1/xiadan").isEmpty());
        Report.OrderReport order = STATS.<Report.OrderReport>reports("/bna1/xiadan").get(0);
        // The amount string "600" arrives in the report as the int 600.
        assertEquals(600, order.getAmount());
        assertEquals("cp-42", order.getCpOrderId());
        assertEquals(uid, order.getUid());
        assertEquals("r-7", order.getRoleId());

        // the heartbeat every 5 minutes; a 403 signs the player out with a toast, and the session's duration is sent
        waitFor(() -> PlatformStandIn.get().requests("/kick").size() == 6);
        List<PlatformStandIn.Request> beats = PlatformStandIn.get().requests("/kick");
        assertEquals("1001", beats.get(0).param("app_id"));
        assertEquals(uid, beats.get(0).param("uid"));
        assertEquals("1", beats.get(0).param("type"));
        assertEquals("r-7", beats.get(5).param("role_id"));
        Thread.sleep(1100); // the duration is counted in wall-clock seconds
        // Adding the uid to STATS.kicked makes the next heartbeat the refused one, and the five
        // looper minutes that follow bring that heartbeat.
        STATS.kicked.add(uid);
        idle(5, 0);
        waitFor(() -> "账号异常，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> BnSdkStateManager.getInstance().lifeCycle == 1);
        waitFor(() -> !STATS.reports("/bna1/dur").isEmpty());
        Report.DurationReport duration = STATS.<Report.DurationReport>reports("/bna1/dur").get(0);
        assertEquals(uid, duration.getUid());
        // The duration is above zero because of the 1.1 s wall-clock sleep before the kick.
        assertTrue(duration.getDuration() > 0);
        idle(10, 0);
        Thread.sleep(300);
        // Ten more looper minutes and a short real wait bring no request after the seventh, the
        // refused one, so the heartbeat stops after the kick.
        assertEquals(7, PlatformStandIn.get().requests("/kick").size());
    }

    @Test
    public void failedDurationReportIsResentAtNextStart() throws Exception {
        // The counts are taken before sending because earlier tests may already have sent duration
        // reports through the same singleton and STATS.
        StatisticsSDK statistics = StatisticsSDK.getInstance();
        statistics.init();
        int sent = PlatformStandIn.get().requests("/bna1/dur").size();
        int received = STATS.reports("/bna1/dur").size();
        // While STATS.down is set, the duration request is still counted as sent, but no report is
        // counted as received.
        STATS.down = true;
        statistics.startTime("u-9");
        Thread.sleep(1100);
        statistics.endTime("u-9");
        waitFor(() -> PlatformStandIn.get().requests("/bna1/dur").size() == sent + 1);
        // One looper second lets main-thread work left by the failed send run before the stored
        // value is read.
        idle(0, 1);
        assertFalse(SharePreUtils.getString("STATISTICS_TIME").isEmpty());

        STATS.down = false;
        // retryTime plays the part of the next start, and once STATS is back up the stored report
        // gets through.
        statistics.retryTime();
        waitFor(() -> STATS.reports("/bna1/dur").size() == received + 1);
        // The failed request's query is the protobuf report in MIME Base64, and its URL-encoded
        // line breaks (%0A) are removed before decoding.
        Report.DurationReport failed = Report.DurationReport.parseFrom(java.util.Base64.getMimeDecoder().decode(
                PlatformStandIn.get().requests("/bna1/dur").get(sent).query.replace("%0A", "")));
        Report.DurationReport resent = STATS.<Report.DurationReport>reports("/bna1/dur").get(received);
        assertEquals("u-9", resent.getUid());
        assertTrue(resent.getDuration() > 0);
        // The resent report matches the failed one in duration, st and life id, so it is the
        // stored report sent again rather than a new measurement.
        assertEquals(failed.getDuration(), resent.getDuration());
        assertEquals(failed.getSt(), resent.getSt());
        assertEquals(failed.getLifeId(), resent.getLifeId());
        // After a successful resend the stored value is emptied.
        waitFor(() -> SharePreUtils.getString("STATISTICS_TIME").isEmpty());
    }
}
