/*
 * Central singleton that gathers the SDK's configuration at startup and derives the channel string
 * it reports. create wires up logging, storage and ad services, then fills the shared SdkInfo from
 * manifest meta-data, asset config and channel files. It then prefixes the channel for enabled ad
 * sources and starts a background advertising-ID lookup. isFx and isChannelBn cache their answers
 * in SdkInfo as 0 or 1, and several methods need the context held in BnSdkStateManager, so create
 * must run before the rest is used.
 */
package com.jaltano.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.jaltano.channel.utils.SharePreUtils;
import com.jaltano.sdk.IBnSdk;
import com.jaltano.sdk.advert.AdvertSDK;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.SdkInfo;
import com.jaltano.sdk.statistics.BnLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.ProxyApplication;

public class SdkManager {

    /**
     * Shared mutable state: every getter and setter here reads or writes this one object, and
     * getSdkInfo hands it out directly.
     */
    private SdkInfo mSdkInfo;
    /**
     * Static run-once flag for handleYSDK, so the channel prefixes are applied at most once per
     * process.
     */
    private static boolean isInit;

    private SdkManager() {
        mSdkInfo = new SdkInfo();
    }

    /**
     * Created eagerly on class load, so getInstance never returns null.
     */
    private static SdkManager mSdkManager = new SdkManager();

    public static SdkManager getInstance() {
        return mSdkManager;
    }

    public static void create(Context context) {
        BnLog.d("SdkManager", "create");
        // Stored first because getAppContext, which ManifestUtils and getJhChannel rely on, reads
        // this field.
        BnSdkStateManager.getInstance().applicationContext = context;
        SharePreUtils.init(context);
        BnLog.init(context);
        //初始化电子联盟oaid初始化
        BnMiitHelper.getInstance().init(ProxyApplication.context);
        BnBugCrashUtils.init(context);
        //初始化广告sdk
        AdvertSDK.getInstance().create(context);
        // initData must come before handleYSDK: initData sets xmlChannel from scratch, so running
        // it afterwards would discard the prefixes handleYSDK adds.
        getInstance().initData();
        getInstance().handleYSDK();
        // The lookup runs on its own thread, so advertisingId may still be unset when create
        // returns.
        getInstance().getADID(BnSdkStateManager.getInstance().applicationContext);
        IBnSdk.getInstance().sdkOpen();
        // 适配android P 的 webView多进程问题（解决方案的代码）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                String processName = Application.getProcessName();
                BnLog.d("SdkManager", "adapter webview from androidP and process " + processName);
                WebView.setDataDirectorySuffix(processName);
            } catch (Throwable t) {
                BnLog.catchLog(t);
            }
        }
    }

    /**
     * Prefers the stored application context and otherwise asks initContext for its application
     * context; if both are missing, the resulting exception is logged and null is returned.
     */
    public Context getAppContext() {
        Context context = null;
        try {
            context = BnSdkStateManager.getInstance().applicationContext;
            if (context == null) {
                context = BnSdkStateManager.getInstance().initContext.getApplicationContext();
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
        return context;
    }

    public void initData() {
        BnLog.d("SdkManager", "init sdk manager");
        try {
            mSdkInfo.xmlChannel = getJhChannel();
            mSdkInfo.gameId = ManifestUtils.get("YH_GAME_ID");
            mSdkInfo.channelId = ManifestUtils.get("YH_CHANNEL_ID");

            // Which meta-data keys supply appId and paySign depends on isFx, which may read the
            // asset config on first use.
            if (isFx()) {
                mSdkInfo.appId = ManifestUtils.get("BN_APPID");
                mSdkInfo.paySign = ManifestUtils.get("BN_PAYSIGN");
            } else {
                mSdkInfo.appId = ManifestUtils.get("YH_APP_ID");
                String paySign = ManifestUtils.get("YH_PAY_SIGN");
                // An empty YH_PAY_SIGN falls back to YH_SIGN_KEY.
                if (TextUtils.isEmpty(paySign)) {
                    paySign = ManifestUtils.get("YH_SIGN_KEY");
                }
                mSdkInfo.paySign = paySign;
            }
        } catch (Throwable t) {
            BnLog.catchLog("SdkManager", "initData get manifest info error", t);
        }
        // Kept in a separate try so a failure while reading the keys above does not leave these
        // two unset.
        try {
            mSdkInfo.appType = ManifestUtils.get("BN_APP_TYPE");
            mSdkInfo.specialGameType = ManifestUtils.get("BN_SPECIAL_GAME_TYPE");
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
    }

    /**
     * Takes the first non-empty of three sources: the "bn_channel" entry via getWalleData, the
     * META-INF file bn_channel.txt, then a manifest key. The last source may still be "".
     */
    public String getJhChannel() {
        String xmlChannel = BnFileUtils.getWalleData(SdkManager.getInstance().getAppContext(), "bn_channel");
        if (!TextUtils.isEmpty(xmlChannel)) {
            return xmlChannel;
        }
        xmlChannel = BnFileUtils.getMetaInfFile(SdkManager.getInstance().getAppContext(), "bn_channel.txt");
        if (!TextUtils.isEmpty(xmlChannel)) {
            return xmlChannel;
        }
        xmlChannel = ManifestUtils.get("JUNHAI Channel");
        return xmlChannel;
    }

    /**
     * True only when all five fields are non-empty; any blank one, such as a missing
     * YH_CHANNEL_ID, makes it false.
     */
    public boolean checkUpManifestData() {
        if (TextUtils.isEmpty(mSdkInfo.xmlChannel) || TextUtils.isEmpty(mSdkInfo.appId) || TextUtils.isEmpty(mSdkInfo.gameId)
                || TextUtils.isEmpty(mSdkInfo.paySign) || TextUtils.isEmpty(mSdkInfo.channelId)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Cached tri-state: 0 and 1 return at once, and any other value triggers a check. The answer
     * is true only when the asset config sets IS_FX_GAME to "true" and the class YH_Common can be
     * loaded.
     */
    public boolean isFx() {
        if (mSdkInfo.isFx == 0) {
            return false;
        }
        if (mSdkInfo.isFx == 1) {
            return true;
        }

        boolean isFxBottom = false;
        try {
            Context context = BnSdkStateManager.getInstance().initContext;
            if (context == null) {
                context = ProxyApplication.context;
            }

            String data = AssetsUtils.getFile(context, "yhsdk/config/yh_sdk_config.json");
            String fx = JsonUtils.getJsonDataValue(data, "IS_FX_GAME");
            if ("true".equals(fx)) {
                try {
                    Class.forName("prj.iyinghun.platform.sdk.manager.YH_Common");
                    isFxBottom = true;
                } catch (Throwable t) {
                    BnLog.catchLog(t);
                }
            }
            // Every outcome of the check is cached, so a config saying "false", or no config value
            // at all, pins the result to false for later calls.
            mSdkInfo.isFx = isFxBottom ? 1 : 0;
        } catch (Throwable t) {
            BnLog.catchLog(t);
            // If reading the config throws, the class check alone decides. A failed class load
            // here leaves isFx uncached, so the next call tries again.
            try {
                Class.forName("prj.iyinghun.platform.sdk.manager.YH_Common");
                isFxBottom = true;
                mSdkInfo.isFx = 1;
            } catch (Throwable b) {
                BnLog.catchLog(b);
            }
        }
        BnLog.d("SdkManager", "the SDK is FX ? " + isFxBottom);
        return isFxBottom;
    }

    /**
     * Mirrors isFx but requires IS_FX_GAME to equal "false". Unlike isFx, a failure reading the
     * config is only logged, returns false and leaves the cache untouched.
     */
    public boolean isChannelBn() {
        if (mSdkInfo.isChannelBn == 0) {
            return false;
        }
        if (mSdkInfo.isChannelBn == 1) {
            return true;
        }

        boolean isBnBottom = false;
        try {
            Context context = BnSdkStateManager.getInstance().initContext;
            if (context == null) {
                context = ProxyApplication.context;
            }

            String data = AssetsUtils.getFile(context, "yhsdk/config/yh_sdk_config.json");
            String fx = JsonUtils.getJsonDataValue(data, "IS_FX_GAME");
            if ("false".equals(fx)) {
                try {
                    Class.forName("prj.iyinghun.platform.sdk.manager.YH_Common");
                    isBnBottom = true;
                } catch (Throwable t) {
                    BnLog.catchLog(t);
                }
            }
            mSdkInfo.isChannelBn = isBnBottom ? 1 : 0;
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
        BnLog.d("SdkManager", "the SDK is isChannelBn ? " + isBnBottom);
        return isBnBottom;
    }

    /**
     * Each prefix is prepended in turn, so later ones land in front: channel "abc" with both the
     * uc and ks flags set becomes "ks_uc_abc".
     */
    public void handleYSDK() {
        if (isInit) {
            return;
        }
        isInit = true;
        // YSDK 硬编码
        try {
            Context context = SdkManager.getInstance().getAppContext();
            String data = AssetsUtils.getFile(context, "yhsdk/config/yh_sdk_config.json");
            String fx = JsonUtils.getJsonDataValue(data, "IS_FX_GAME");
            // Only when the config says "false" does the channel manager decide the first "gdt_"
            // prefix; if YH_Common cannot be loaded, that is logged and the step is skipped.
            if ("false".equals(fx)) {
                try {
                    Class.forName("prj.iyinghun.platform.sdk.manager.YH_Common");
                    boolean isGdt = ChannelManager.getInstance().isGdtSdk(context);
                    if (isGdt && ChannelManager.getInstance().getOldChannelID().equals("17")) {
                        mSdkInfo.xmlChannel = "gdt_" + mSdkInfo.xmlChannel;
                        BnLog.d("SdkManager", "the SDK is 广点通 & YSDK , JH_Channel : " + mSdkInfo.xmlChannel);
                    }
                } catch (Throwable t) {
                    BnLog.catchLog(t);
                }
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
        // This second "gdt_" rule is checked independently of the block above and depends on the
        // state flag and the channel name "ysdk" or "bn".
        if (BnSdkStateManager.getInstance().getGdt() &&
                ("ysdk".equals(com.jaltano.channel.sdk.ChannelManager.getInstance().getChannel())
                        || "bn".equals(com.jaltano.channel.sdk.ChannelManager.getInstance().getChannel()))) {
            mSdkInfo.xmlChannel = "gdt_" + mSdkInfo.xmlChannel;
            BnLog.d("SdkManager", "2 the SDK is 广点通 & YSDK , JH_Channel : " + mSdkInfo.xmlChannel);
        }
        if (BnSdkStateManager.getInstance().getUc()) {
            mSdkInfo.xmlChannel = "uc_" + mSdkInfo.xmlChannel;
            BnLog.d("SdkManager", "setting channel id add uc");
        }
        if (BnSdkStateManager.getInstance().getKs()) {
            mSdkInfo.xmlChannel = "ks_" + mSdkInfo.xmlChannel;
            BnLog.d("SdkManager", "setting channel id add ks");
        }
        if (BnSdkStateManager.getInstance().getBd()) {
            mSdkInfo.xmlChannel = "bd_" + mSdkInfo.xmlChannel;
            BnLog.d("SdkManager", "setting channel id add bd(baidu)");
        }
    }

    /**
     * Builds the reported channel without touching SdkInfo: it rereads getJhChannel and applies
     * prefixes gated by the report switches in the init data. Unlike the other prefixes, "tt_" is
     * added when tt_report is not "1".
     */
    public String getJHChannelGdt() {
        String jhChannel = getJhChannel();
        try {
            String data;
            String fx;
            Context context = BnSdkStateManager.getInstance().initContext;
            if (context == null) {
                context = ProxyApplication.context;
            }
            data = AssetsUtils.getFile(context, "yhsdk/config/yh_sdk_config.json");
            fx = JsonUtils.getJsonDataValue(data, "IS_FX_GAME");
            // With the config at "false", the gdt rule applies if YH_Common loads; if anything in
            // that try throws, such as a failed class load, the catch applies the ks, bd, uc and
            // tt rules instead.
            if ("false".equals(fx)) {
                try {
                    Class.forName("prj.iyinghun.platform.sdk.manager.YH_Common");
                    boolean isGdt = ChannelManager.getInstance().isGdtSdk(context);
                    if (isGdt && ChannelManager.getInstance().getOldChannelID().equals("17") && ChannelManager.getInstance().getIsOpenGdtBuy() == 1) {
                        jhChannel = "gdt_" + jhChannel;
                        BnLog.d("SdkManager", "the SDK is 广点通 & YSDK , JH_Channel : " + jhChannel);
                    }
                } catch (Throwable t) {
                    BnLog.catchLog(t);
                    if (BnSdkStateManager.getInstance().getKs() && "1".equals(BnSdkData.getInstance().getInitData().ks_report)) {
                        jhChannel = "ks_" + jhChannel;
                    }
                    if (BnSdkStateManager.getInstance().getBd() && "1".equals(BnSdkData.getInstance().getInitData().bd_report)) {
                        jhChannel = "bd_" + jhChannel;
                    }
                    if (BnSdkStateManager.getInstance().getUc() && "1".equals(BnSdkData.getInstance().getInitData().uc_report)) {
                        jhChannel = "uc_" + jhChannel;
                    }
                    if (BnSdkStateManager.getInstance().getTouTiao() && BnSdkStateManager.getInstance().isTouTiaoApi() && !"1".equals(BnSdkData.getInstance().getInitData().tt_report)) {
                        jhChannel = "tt_" + jhChannel;
                    }
                }
            } else {
                // The order here differs from handleYSDK: with ks and gdt both enabled and
                // reported, "abc" becomes "gdt_ks_abc".
                if (BnSdkStateManager.getInstance().getKs() && "1".equals(BnSdkData.getInstance().getInitData().ks_report)) {
                    jhChannel = "ks_" + jhChannel;
                }
                if (BnSdkStateManager.getInstance().getBd() && "1".equals(BnSdkData.getInstance().getInitData().bd_report)) {
                    jhChannel = "bd_" + jhChannel;
                }
                if (BnSdkStateManager.getInstance().getUc() && "1".equals(BnSdkData.getInstance().getInitData().uc_report)) {
                    jhChannel = "uc_" + jhChannel;
                }
                if (BnSdkStateManager.getInstance().getTouTiao() && BnSdkStateManager.getInstance().isTouTiaoApi() && !"1".equals(BnSdkData.getInstance().getInitData().tt_report)) {
                    jhChannel = "tt_" + jhChannel;
                }
                if (BnSdkStateManager.getInstance().getGdt() &&
                        ("ysdk".equals(com.jaltano.channel.sdk.ChannelManager.getInstance().getChannel()) ||
                                "bn".equals(com.jaltano.channel.sdk.ChannelManager.getInstance().getChannel()))) {
                    if ("1".equals(BnSdkData.getInstance().getInitData().gdt_report)) {
                        jhChannel = "gdt_" + jhChannel;
                        BnLog.d("SdkManager", "2 the SDK is 广点通 & YSDK , JH_Channel : " + jhChannel);
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure returns the channel with whatever prefixes were added before it.
            BnLog.catchLog(t);
            return jhChannel;
        }

        return jhChannel;
    }

    public String getGameVersion() {
        try {
            String version = ManifestUtils.get("YH_VERSION");
            return TextUtils.isEmpty(version) ? "1.0.0" : version;
        } catch (Throwable t) {
            BnLog.catchLog("SdkManager", "get game version error", t);
        }
        return "1.0.0";
    }

    /**
     * Looks a value up first as manifest meta-data under gradle, then as a public static String
     * field named other on the SDK's BuildConfig class. It returns defaultString when both names
     * are empty or when neither lookup gives a non-empty value.
     */
    public String getOutsideValues(String gradle, String other, String defaultString) {
        if (TextUtils.isEmpty(gradle) && TextUtils.isEmpty(other)) {
            return defaultString;
        }
        String value = "";
        try {
            value = ManifestUtils.get(gradle);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
        try {
            Class clazz = Class.forName("com.jaltano.sdk.BuildConfig");
            Field field = clazz.getField(other);
            // The field is static, so the object passed to get is ignored.
            value = (String) field.get(value);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }
        return defaultString;
    }

    /**
     * Accepts only the three sensor-based orientations; anything else, such as
     * SCREEN_ORIENTATION_PORTRAIT, is stored as SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
     */
    public void setOrientation(int orientation) {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            mSdkInfo.orientation = orientation;
            return;
        } else {
            mSdkInfo.orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
    }

    /**
     * The lookup runs off the calling thread and writes its result into the shared SdkInfo when it
     * arrives; a failure is logged and leaves advertisingId as it was.
     */
    public void getADID(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    mSdkInfo.advertisingId = adInfo.getId();
                } catch (Throwable t) {
                    BnLog.catchLog(t);
                }
            }
        }).start();
    }

    public SdkInfo getSdkInfo() {
        return mSdkInfo;
    }

    /**
     * Sizes the buffer from available() and decodes it as UTF-8; an IOException, such as a missing
     * asset, gives "".
     */
    public String readAssetsTxt(Context context, String fileName) {
        try {
            //Return an AssetManager instance for your application's package
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Convert the buffer into a string.
            String text = new String(buffer, "utf-8");
            return text;
        } catch (IOException e) {
            BnLog.catchLog(e);
        }
        return "";
    }

    /**
     * true forces channel ID "2"; false restores the manifest's YH_CHANNEL_ID.
     */
    public void switchChannel(boolean isYinghun) {
        if (isYinghun) {
            mSdkInfo.channelId = "2";
        } else {
            mSdkInfo.channelId = ManifestUtils.get("YH_CHANNEL_ID");
        }
    }

    /**
     * First looks for a stored start time in the firstTime file under the SD card path's sdk
     * folder. That file is a JSON object keyed by appId, whose value is itself a JSON string
     * holding startGameTime. If none is found, it saves and returns TimeUtil.unixTimeString,
     * unless that is empty or equals "19970701", in which case it returns "".
     */
    public String getFirstTime() {
        String unixTime = "";
        try {
            String path = BnFileUtils.getSDCardPath("jaltano");
            String timeConfig = BnFileUtils.getJsonFormFile(path + "/sdk", "firstTime");
            if (!TextUtils.isEmpty(timeConfig)) {
                JSONObject jo = new JSONObject(timeConfig);
                String time = jo.optString(mSdkInfo.appId);
                if (!TextUtils.isEmpty(time)) {
                    jo = new JSONObject(time);
                    String s = jo.optString("startGameTime");
                    if (!TextUtils.isEmpty(s)) {
                        return s;
                    }
                }
            }
        } catch (Throwable t) {
            BnLog.catchLog(t);
        }

        unixTime = TimeUtil.unixTimeString();
        if (!TextUtils.isEmpty(unixTime) && !"19970701".equals(unixTime)) {
            saveFirstTime(unixTime);
            return unixTime;
        }
        BnLog.d("SdkManager", "get first time error");
        unixTime = "";
        return unixTime;
    }

    /**
     * Stores the value as a JSON string under appId, the shape getFirstTime parses back; failures
     * are only logged.
     */
    private void saveFirstTime(String time) {
        try {
            String path = BnFileUtils.getSDCardPath("jaltano");
            String path1 = path + "/sdk";

            JSONObject jo = new JSONObject();
            JSONObject joValue = new JSONObject();
            try {
                joValue.put("startGameTime", time);
                jo.put(mSdkInfo.appId, joValue.toString());
                BnFileUtils.saveJsonToFile(path1, "firstTime", jo.toString());
            } catch (JSONException e) {
                BnLog.catchLog("SdkManager", "save first time error", e);
            }
        } catch (Throwable t) {
            BnLog.catchLog("SdkManager", "save first time error", t);
        }
    }
}
