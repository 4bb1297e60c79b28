/*
 * Builds protobuf-style report messages for game-lifecycle and payment statistics. Each report is
 * serialized to bytes, Base64-encoded and sent as the whole query string of a GET to a path under
 * BnBaseEntity.SDK_TJ_DOMAIN_NAME. Every report carries the same device and SDK block from
 * buildCommonInfo, built fresh per call from the SdkManager, DeviceInfoManager, BnMiitHelper and
 * BnSdkStateManager singletons, so those must be set up before any upload. Replies arrive
 * asynchronously through HttpCallBack. The open, role and order uploads only log; the start upload
 * also records its outcome in BnSdkStateManager; the duration and period uploads hand the response
 * code to a caller-supplied callback.
 */
package com.jaltano.sdk.statistics.model;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.jaltano.sdk.entity.BnBaseEntity;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.statistics.Report;
import com.jaltano.sdk.utils.BnMiitHelper;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.EmulatorManager;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.StringUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Declares no fields, so instances carry no state of their own; each upload method reads shared
 * singletons and sends its own request independently of the others.
 */
public final class NewStatisticsModel {

    /**
     * 开游统计
     */
    public final void uploadOpenGame() {
        BnLog.d("NewStatisticsModel", "upload OpenGame");
        String appId = SdkManager.getInstance().getSdkInfo().appId;
        String os;
        // getOS() is checked for null and then called a second time; a null OS reaches the builder
        // as an empty string, because generated protobuf setters throw on null.
        if (DeviceInfoManager.getInstance().getOS() == null) {
            os = "";
        } else {
            os = DeviceInfoManager.getInstance().getOS();
        }
        Report.OpenGameReport report = Report.OpenGameReport.newBuilder()
                .setAppId(appId)
                .setOs(os)
                .setCommonInfo(buildCommonInfo())
                .build();
        byte[] bytes = report.toByteArray();
        // The Base64.DEFAULT output is appended unchanged after '?', so the serialized report is
        // the entire query string with no parameter name.
        String encodeResult = new String(Base64.encode(bytes, Base64.DEFAULT));
        String url = BnBaseEntity.SDK_TJ_DOMAIN_NAME + "/bna1/open?" + encodeResult;
        BnHttpHelper httpHelper = new BnHttpHelper.Builder()
                .setRequestTime(4, true)
                .setTime(30)
                .build();
        httpHelper.doGet(url, null, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String url, int responseCode, String responseBody) {
                BnLog.d("NewStatisticsModel", "OPEN GAME success");
            }

            @Override
            public void onError(String url, int responseCode, String responseBody) {
                super.onError(url, responseCode, responseBody);
                // onError can still be reached with a 200 code, which is logged as success; any
                // other code is logged as failure.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BnLog.d("NewStatisticsModel", "OPEN GAME success");
                } else {
                    BnLog.d("NewStatisticsModel", "OPEN GAME fail");
                }
            }
        });
    }

    /**
     * 启动统计
     */
    public final void uploadStartGame() {
        BnLog.d("NewStatisticsModel", "upload StartGame");
        String appId = SdkManager.getInstance().getSdkInfo().appId;
        String os;
        if (DeviceInfoManager.getInstance().getOS() == null) {
            os = "";
        } else {
            os = DeviceInfoManager.getInstance().getOS();
        }
        // new Handler() binds to the calling thread's Looper, so this method must be called on a
        // thread that has one, such as the main thread. appId and os are read now, while the
        // context, emulator info and package name are read later, when that looper runs the
        // Runnable.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Context context = BnSdkStateManager.getInstance().applicationContext;
                HashMap<String, String> emuMap = EmulatorManager.getInstance().getEmulatorInfo(context);
                // The application context comes from shared SDK state and may be null; the package
                // name then stays empty, and any exception from getPackageName is logged rather
                // than aborting the report.
                String packageName = "";
                try {
                    if (context != null) {
                        packageName = context.getPackageName();
                    }
                } catch (Throwable tr) {
                    BnLog.catchLog(tr);
                }
                Report.StartGameReport.Builder startReportBuilder = Report.StartGameReport.newBuilder()
                        .setAppId(appId)
                        .setOs(os)
                        .setPackageName(packageName)
                        .setCommonInfo(buildCommonInfo());
                // Emulator info is merged into the report's map field only when a map came back; a
                // null map leaves that field empty.
                if (emuMap != null) {
                    startReportBuilder.putAllEmulatorInfo(emuMap);
                }
                Report.StartGameReport startReport = startReportBuilder.build();
                byte[] startBytes = startReport.toByteArray();
                String encodeResult = new String(Base64.encode(startBytes, Base64.DEFAULT));
                String url = BnBaseEntity.SDK_TJ_DOMAIN_NAME + "/bna1/start?" + encodeResult;
                BnHttpHelper httpHelper = new BnHttpHelper.Builder()
                        .setRequestTime(4, true)
                        .setTime(30)
                        .build();
                httpHelper.doGet(url, null, new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(String url, int responseCode,
                                          String responseBody) {
                        BnLog.d("NewStatisticsModel", "START GAME success");
                    }

                    @Override
                    public void onError(String url, int responseCode,
                                        String responseBody) {
                        super.onError(url, responseCode, responseBody);
                        // uploadStartResult is shared SDK state that other code can read. This
                        // branch sets it to true for a 200 and to false for any other code.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            BnLog.d("NewStatisticsModel", "START GAME success");
                            BnSdkStateManager.getInstance().uploadStartResult = true;
                        } else {
                            BnLog.d("NewStatisticsModel", "START GAME fail");
                            BnSdkStateManager.getInstance().uploadStartResult = false;
                        }
                    }
                });
            }
        });

    }

    /**
     * 上传创角信息
     *
     * @param type 角色分类:GAME-游戏区服账号信息；ROLEUPDATE-角色信息更新
     */
    public final void uploadRoleInfo(final HashMap<String, Object> map, String type) {
        // map must be non-null, because toString() is called on it before anything else, even
        // though buildRoleEntity itself accepts null.
        BnLog.d("NewStatisticsModel", "upload RoleInfo data: " + map.toString());
        String appid;
        if (SdkManager.getInstance().getSdkInfo().appId == null) {
            appid = "";
        } else {
            appid = SdkManager.getInstance().getSdkInfo().appId;
        }

        String os;
        if (DeviceInfoManager.getInstance().getOS() == null) {
            os = "";
        } else {
            os = DeviceInfoManager.getInstance().getOS();
        }
        byte[] bytes = null;
        String url = null;
        BnHttpHelper httpHelper = null;

        // type selects both message and path: "GAME" sends a GameRoleReport to /bna1/game and
        // "ROLEUPDATE" sends a RoleUpdateReport to /bna1/roleup. The match is case-sensitive, and
        // a null type is allowed because equals is called on the literal.
        if ("GAME".equals(type)) {
            Report.GameRoleReport r = Report.GameRoleReport.newBuilder()
                    .setAppId(appid)
                    .setOs(os)
                    .setCommonInfo(buildCommonInfo())
                    .setRoleInfo(buildRoleEntity(map))
                    .build();
            String encodeResult;
            bytes = r.toByteArray();
            encodeResult = new String(Base64.encode(bytes, Base64.DEFAULT));
            url = BnBaseEntity.SDK_TJ_DOMAIN_NAME + "/bna1/game?" + encodeResult;
            httpHelper = new BnHttpHelper.Builder()
                    .setRequestTime(4, true)
                    .setTime(30)
                    .build();
        } else if ("ROLEUPDATE".equals(type)) {
            Report.RoleUpdateReport r = Report.RoleUpdateReport.newBuilder()
                    .setAppId(appid)
                    .setOs(os)
                    .setCommonInfo(buildCommonInfo())
                    .setRoleInfo(buildRoleEntity(map))
                    .build();
            String encodeResult;
            bytes = r.toByteArray();
            encodeResult = new String(Base64.encode(bytes, Base64.DEFAULT));
            url = BnBaseEntity.SDK_TJ_DOMAIN_NAME + "/bna1/roleup?" + encodeResult;
            // The role-update helper is built with no request-time or timeout settings, unlike the
            // GAME branch.
            httpHelper = new BnHttpHelper.Builder()
                    .build();
        }

        // Any other type, for example "game" in lower case or null, leaves httpHelper and url
        // null, so nothing is sent and no callback runs.
        if (httpHelper != null && !StringUtils.isEmpty(url)) {
            httpHelper.doGet(url, null, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String url, int responseCode, String responseBody) {
                    BnLog.d("NewStatisticsModel", "upload RoleInfo result: " + responseCode + "   "
                            + responseBody);
                }

                @Override
                public void onError(String url, int responseCode, String responseBody) {
                    super.onError(url, responseCode, responseBody);
                    BnLog.d("NewStatisticsModel", "upload RoleInfo result: " + responseCode + "   "
                            + responseBody);
                }
            });
        }
    }


    /**
     * Receives uploadDuration's outcome together with the same map that was passed in, so the
     * caller can tell which duration record finished.
     */
    public interface TimeCallBack {
        void finish(int responseCode, HashMap<String, Object> map);
    }

    /**
     * 在线时长
     */
    public final void uploadDuration(final HashMap<String, Object> map, final TimeCallBack callBack) {
        // String.valueOf turns non-String values into text, so an Integer 42 becomes "42"; absent
        // keys become empty strings.
        String uid = map.get("uid") == null ? "" : String.valueOf(map.get("uid"));
        String roleId = map.get("role_id") == null ? "" : String.valueOf(map.get("role_id"));
        String serverId = map.get("server_id") == null ? "" : String.valueOf(map.get("server_id"));
        // "dur" and "st" must hold integer text. Because "" + value turns a missing key into
        // "null" and a Double 5.0 into "5.0", either case makes Integer.parseInt throw before any
        // request is sent. lifeid and os go through String.valueOf, so a null value becomes the
        // text "null".
        Report.DurationReport.Builder r = Report.DurationReport.newBuilder()
                .setAppId(SdkManager.getInstance().getSdkInfo().appId)
                .setOs(String.valueOf(DeviceInfoManager.getInstance().getOS()))
                .setLifeId(String.valueOf(map.get("lifeid")))
                .setDuration(Integer.parseInt("" + map.get("dur")))
                .setSt(Integer.parseInt("" + map.get("st")))
                .setCommonInfo(buildCommonInfo());
        // uid is set only when non-empty. Role and server IDs are set only as a pair, so a role ID
        // without a server ID sends neither.
        if (!StringUtils.isEmpty(uid)) r.setUid(uid);
        if (!StringUtils.isEmpty(roleId) && !StringUtils.isEmpty(serverId)) {
            r.setRoleId(roleId);
            r.setServerId(serverId);
        }
        Report.DurationReport report = r.build();
        byte[] bytes = report.toByteArray();
        String encodeResult = new String(Base64.encode(bytes, Base64.DEFAULT));
        String url = BnBaseEntity.SDK_TJ_DOMAIN_NAME + "/bna1/dur?" + encodeResult;
        // Default helper with no request-time or timeout settings.
        BnHttpHelper httpHelper = new BnHttpHelper.Builder().build();
        httpHelper.doGet(url, null, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String url, int responseCode, String responseBody) {
                // onSuccess passes HTTP_OK rather than the received code, so the callback sees 200
                // on every success path.
                if (callBack != null) {
                    callBack.finish(HttpURLConnection.HTTP_OK, map);
                }
            }

            @Override
            public void onError(String url, int responseCode, String responseBody) {
                super.onError(url, responseCode, responseBody);
                if (callBack != null) {
                    callBack.finish(responseCode, map);
                }
            }
        });
    }


    /**
     * Receives the raw response code from uploadPeriod, on success and on error alike.
     */
    public interface PeriodCallBack {
        void finish(int responseCode);
    }

    /**
     * 周期统计
     */
    public final void uploadPeriod(final HashMap<String, Object> data, final PeriodCallBack callBack) {
        // Unlike uploadDuration, every ID is always set, empty or not, and a missing lifeid
        // becomes an empty string rather than the text "null".
        String uid = data.get("uid") == null ? "" : String.valueOf(data.get("uid"));
        String roleId = data.get("role_id") == null ? "" : String.valueOf(data.get("role_id"));
        String serverId = data.get("server_id") == null ? "" : String.valueOf(data.get("server_id"));
        String lifeId = data.get("lifeid") == null ? "" : String.valueOf(data.get("lifeid"));
        String appId = SdkManager.getInstance().getSdkInfo().appId == null ? "" : SdkManager.getInstance().getSdkInfo().appId;
        String os = DeviceInfoManager.getInstance().getOS() == null ? "" : DeviceInfoManager.getInstance().getOS();
        // period stays -1 unless the value is boxed as an Integer; a Long 5 or the string "5" both
        // give -1.
        int period = -1;
        if (data.get("period") != null && data.get("period") instanceof Integer) {
            period = (int) data.get("period");
        }
        // The report's type field is always 1 here.
        Report.PeriodReport report = Report.PeriodReport.newBuilder()
                .setAppId(appId)
                .setOs(os)
                .setUid(uid)
                .setRoleId(roleId)
                .setServerId(serverId)
                .setLifeId(lifeId)
                .setPeriod(period)
                .setType(1)
                .setCommonInfo(buildCommonInfo())
                .build();
        byte[] bytes = report.toByteArray();
        String encodeResult = new String(Base64.encode(bytes, Base64.DEFAULT));
        String url = BnBaseEntity.SDK_TJ_DOMAIN_NAME + "/bna1/period?" + encodeResult;
        BnHttpHelper httpHelper = new BnHttpHelper.Builder()
                .setRequestTime(4, true)
                .build();
        httpHelper.doGet(url, null, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String url, int responseCode, String respondeBody) {
                if (callBack != null) {
                    callBack.finish(responseCode);
                }
            }

            @Override
            public void onError(String url, int responseCode, String responseBody) {
                super.onError(url, responseCode, responseBody);
                if (callBack != null) {
                    callBack.finish(responseCode);
                }
            }
        });
    }

    /**
     * 提交支付下单
     */
    public final void uploadOrder(final HashMap<String, String> data) {
        String appId = SdkManager.getInstance().getSdkInfo().appId == null ? "" : SdkManager.getInstance().getSdkInfo().appId;
        String os = DeviceInfoManager.getInstance().getOS() == null ? "" : DeviceInfoManager.getInstance().getOS();
        // uid comes from the channel login entity, not from data. It stays empty when there is no
        // login entity or its uid is empty.
        String uid = "";
        if (BnSdkData.getInstance().getChannelLoginEntity() != null
                && !StringUtils.isEmpty(BnSdkData.getInstance().getChannelLoginEntity().getUid())) {
            uid = BnSdkData.getInstance().getChannelLoginEntity().getUid();
        }

        int amount = 0;
        try {
            // amount is parsed as a double and then cast to int, which truncates toward zero
            // ("9.99" gives 9, "-1.5" gives -1) and clamps values beyond int range to
            // Integer.MAX_VALUE or MIN_VALUE. A missing key yields the text "null", which throws,
            // so the failure is logged and nothing is sent.
            amount = (int) Double.parseDouble("" + data.get("amount"));
        } catch (Throwable tr) {
            BnLog.catchLog("NewStatisticsModel", "conversion amount error: " + data.get("amount")
                    , tr);
            return;
        }

        // role_id, server_id and cp_order_id default to empty strings when absent.
        Report.OrderReport r = Report.OrderReport.newBuilder()
                .setAppId(appId)
                .setOs(os)
                .setUid(uid)
                .setRoleId(data.get("role_id") == null ? "" : data.get("role_id"))
                .setServerId(data.get("server_id") == null ? "" : data.get("server_id"))
                .setAmount(amount)
                .setCpOrderId(data.get("cp_order_id") == null ? "" : data.get("cp_order_id"))
                .setCommonInfo(buildCommonInfo())
                .build();

        byte[] bytes = r.toByteArray();
        String encodeResult = new String(Base64.encode(bytes, Base64.DEFAULT));
        String url = BnBaseEntity.SDK_TJ_DOMAIN_NAME + "/bna1/xiadan?" + encodeResult;
        BnHttpHelper httpHelper = new BnHttpHelper.Builder()
                .setRequestTime(4, true)
                .build();
        httpHelper.doGet(url, null, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String url, int responseCode, String responseBody) {
                BnLog.d("NewStatisticsModel", "upload order result: " + responseCode + "   "
                        + responseBody);
            }

            @Override
            public void onError(String url, int responseCode, String responseBody) {
                super.onError(url, responseCode, responseBody);
                BnLog.d("NewStatisticsModel", "upload order result: " + responseCode + "   "
                        + responseBody);
            }
        });
    }

    /**
     * 构建统计信息的公共参数
     */
    public static Report.CommonInfo buildCommonInfo() {
        // Every value is read fresh on each call, so a report reflects the SDK and device state at
        // that moment. Each null-checked getter is called twice, once for the check and once for
        // the value, and null becomes "" because generated protobuf setters reject null.
        Context context = BnSdkStateManager.getInstance().applicationContext;
        String advertisingID = SdkManager.getInstance().getSdkInfo().advertisingId == null
                ? "" : SdkManager.getInstance().getSdkInfo().advertisingId;
        String androidID = DeviceInfoManager.getInstance().getAndroidID() == null
                ? "" : DeviceInfoManager.getInstance().getAndroidID();
        String apkChannel = SdkManager.getInstance().getSdkInfo().xmlChannel == null
                ? "" : SdkManager.getInstance().getSdkInfo().xmlChannel;
        String deviceName = DeviceInfoManager.getInstance().getDeviceName() == null
                ? "" : DeviceInfoManager.getInstance().getDeviceName();
        String deviceUUID = DeviceInfoManager.getInstance().getDeviceUUID() == null
                ? "" : DeviceInfoManager.getInstance().getDeviceUUID();
        String imei = DeviceInfoManager.getInstance().getIMEI() == null
                ? "" : DeviceInfoManager.getInstance().getIMEI();
        String logType = DeviceInfoManager.getNetworkType(context) == null
                ? "" : DeviceInfoManager.getNetworkType(context);
        String osVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
        // The screen value goes to the builder without a null check, so getScreen must return
        // non-null here.
        String screenInfo = DeviceInfoManager.getScreen(context);
        // The SDK version is fixed in code and is sent in every report.
        String rlVersion = "3.3.1.1";
        String gameVersion = SdkManager.getInstance().getGameVersion() == null ? "" : SdkManager.getInstance().getGameVersion();
        String oaid = BnMiitHelper.getInstance().getOaid() == null ? "" : BnMiitHelper.getInstance().getOaid();

        Report.CommonInfo commonInfo = Report.CommonInfo.newBuilder()
                .setAdvertisingId(advertisingID)
                .setAndroidId(androidID)
                .setChannel(apkChannel)
                .setDeviceName(deviceName)
                .setDeviceUuid(deviceUUID)
                .setImei(imei)
                .setNetworkType(logType)
                .setOsVersion(osVersion)
                .setScreen(screenInfo)
                .setSdkVersion(rlVersion)
                .setGameVersion(gameVersion)
                .setOaid(oaid)
                .build();
        return commonInfo;
    }

    /**
     * Copies short keys from the caller's map into RoleInfo: rl to level, rid to role ID, rn to
     * name, sid to server ID and uid to uid. A null map becomes an empty one, so absent keys fall
     * back to 0 from optInt and "" from optString. optInt also converts numeric text, so an "rl"
     * of "12" gives 12, while "abc" gives 0.
     */
    private static Report.RoleInfo buildRoleEntity(HashMap<String, Object> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        JSONObject jso = new JSONObject(map);
        Report.RoleInfo roleInfo = Report.RoleInfo.newBuilder()
                .setRoleLevel(jso.optInt("rl"))
                .setRoleId(jso.optString("rid"))
                .setRoleName(jso.optString("rn"))
                .setServerId(jso.optString("sid"))
                .setUid(jso.optString("uid"))
                .build();
        return roleInfo;
    }
}
