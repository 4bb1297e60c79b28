/*
 * Chooses the channel SDK implementation at run time by reflection, and falls back to the built-in
 * platform SDK if the external one cannot be loaded. The chosen channel's name is kept in static
 * fields. It also stores a bound account record as JSON in SharedPreferences, named by appId and
 * keyed by uid. The same records are mirrored to one external-storage file, again named by appId,
 * holding a map from uid to record string. updateBnBindInfo reads back the current user's record
 * and passes its fields to saveUserToNative again with new role data.
 */
package com.jaltano.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.jaltano.channel.sdk.ChannelAPI;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.SdkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道工厂
 *
 */

public class ChannelSdkManager {
    private static final String TAG = "ChannelSdkManager";
    /**
     * Set only by switchBnChannel, to the name in force just before the switch.
     */
    public static String oldChannelName;
    /**
     * Last value passed to setChannelName; null until a factory method succeeds.
     */
    public static String channelName;

    /**
     * Loads the Instantializer class by name and invokes its static instantialize method, hence
     * the null receiver. The returned ChannelAPI is wrapped in a ChannelAdapter. Any Throwable,
     * such as a missing class or a failed cast, falls through to createBnChannel. The result can
     * be null if that fallback fails too.
     */
    public static ChannelSdk newInstance() {
        BnLog.d(TAG, "create channelSdk");
        ChannelSdk channelSdk = null;
        try {
            Class<?> instanceClass = Class.forName("com.jaltano.channel.sdk.Instantializer");
            Method method = instanceClass.getMethod("instantialize");
            ChannelAPI channelAPI = (ChannelAPI) method.invoke(null);
            channelSdk = new ChannelAdapter(channelAPI);

            // Runs only after the adapter is built, so a failure leaves the name to be set by the
            // fallback.
            ChannelSdkManager.setChannelName("other_channel");
            BnLog.d(TAG, "create channelSdk Success");
        } catch (Throwable e) {
            BnLog.catchLog(TAG, "create channelSdk error", e);
            channelSdk = createBnChannel();
        }
        return channelSdk;
    }

    public static ChannelSdk switchBnChannel() {
        // Captured before createBnChannel overwrites channelName, so the previous name survives
        // the switch.
        oldChannelName = ChannelSdkManager.channelName;
        return createBnChannel();
    }

    /**
     * Needs a public no-argument constructor; on failure it logs, returns null and leaves
     * channelName unchanged.
     */
    private static ChannelSdk createBnChannel() {
        ChannelSdk channelSdk = null;
        try {
            Class<?> instanceClass = Class.forName("com.jaltano.bn.BnPlatformSdk");
            channelSdk = (ChannelSdk) instanceClass.getConstructor().newInstance();
            ChannelSdkManager.setChannelName("bingniao");
            BnLog.d(TAG, "create bnSdk Success");
        } catch (Throwable e) {
            BnLog.catchLog(TAG, "create bn channelSdk error", e);
        }
        return channelSdk;
    }

    public static void setChannelName(String channelName) {
        BnLog.d(TAG, "the channel name is:" + channelName);
        ChannelSdkManager.channelName = channelName;
    }

    /**
     * Builds the record from the arguments, then fills the role fields from the first source that
     * has data. It tries roleData first, then the global user info, then the role fields already
     * stored for this uid. If none has data, the role fields are left out.
     */
    public static void saveUserToNative(Context context, String uid, String userName, String pass, Map<String, Object> roleData) {
        try {
            BnLog.d(TAG, "will save channel data to sp " + uid);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isBind", true);
            jsonObject.put("user_id", uid);
            jsonObject.put("user_name", userName);
            jsonObject.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
            jsonObject.put("pass", pass);

            // Takes the app label as shown to the user, resolved through the package manager.
            String gameName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(context.getPackageManager()).toString();
            jsonObject.put("game_name", gameName);
            // A null or empty map is swapped for the global user info. For example, an empty map
            // passed in by updateBnBindInfo ends up here.
            if (roleData == null || roleData.size() <= 0) {
                roleData = BnSdkData.getInstance().getUserInfo();
            }

            SharedPreferences preferences = context.getSharedPreferences(SdkManager.getInstance().getSdkInfo().appId, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            // The old record is read before it is overwritten, so its role fields can be carried
            // into the new one.
            String userSp = preferences.getString(uid,"");
            if (roleData != null && roleData.size() > 0) {
                // Short keys map to stored names: rn becomes role_name, sid becomes server_id, sn
                // becomes server_name. A missing key stores an empty string.
                jsonObject.put("role_name", roleData.containsKey("rn") ? roleData.get("rn") : "");
                jsonObject.put("server_id", roleData.containsKey("sid") ? roleData.get("sid") : "");
                jsonObject.put("server_name", roleData.containsKey("sn") ? roleData.get("sn") : "");
            } else {
                if (!TextUtils.isEmpty(userSp)){
                    JSONObject userSpJson = new JSONObject(userSp);
                    jsonObject.put("role_name", userSpJson.optString("role_name"));
                    jsonObject.put("server_id", userSpJson.optString("server_id"));
                    jsonObject.put("server_name", userSpJson.optString("server_name"));
                }
            }

            edit.putString(uid, jsonObject.toString());
            // apply writes asynchronously. The external-storage mirror below runs right after,
            // whether or not that write has finished.
            edit.apply();
            sdSavaBnBindInfo(jsonObject);
        } catch (Throwable e) {
            BnLog.catchLog(TAG, "save channel data to sp error", e);
        }
    }

    /**
     * Uses the uid of the current channel login. It rewrites only if the stored record has isBind
     * true and all five string fields non-empty, and roleData is non-null. Otherwise it logs and
     * returns. A non-null but empty roleData passes this check, and saveUserToNative then falls
     * back to other role sources.
     */
    public static void updateBnBindInfo(Context context, Map<String, Object> roleData) {
        String uid = BnSdkData.getInstance().getChannelLoginEntity().getUid();
        JSONObject jsonObject = getBnBindInfo(context, uid);
        if (jsonObject != null) {
            boolean isBind = jsonObject.optBoolean("isBind");
            String userId = jsonObject.optString("user_id");
            String userName = jsonObject.optString("user_name");
            String pass = jsonObject.optString("pass");
            String gameAppId = jsonObject.optString("app_id");
            String gameName = jsonObject.optString("game_name");
            if (!isBind || TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(pass) || TextUtils.isEmpty(gameAppId) || TextUtils.isEmpty(gameName)
                    || roleData == null) {
                BnLog.d(TAG, "upload save channel data to sp error");
                return;
            }

            saveUserToNative(context, userId, userName, pass, roleData);
        } else {
            BnLog.d(TAG, "upload save channel data to sp error, info is null");
        }
    }

    /**
     * Returns the parsed record when a non-empty string is stored for uid. It returns null when
     * the uid is absent or the string fails to parse.
     */
    private static JSONObject getBnBindInfo(Context context, String uid) {
        SharedPreferences preferences = context.getSharedPreferences(SdkManager.getInstance().getSdkInfo().appId, Context.MODE_PRIVATE);

        // An absent uid yields the empty default, which skips parsing and returns null.
        String userSp = preferences.getString(uid,"");
        // the stored data contains the password, so only the uid is logged
        BnLog.d(TAG, "get sp channel data " + uid);

        if (!TextUtils.isEmpty(userSp)){
            try {
                JSONObject jsonObject = new JSONObject(userSp);
                boolean isBind = jsonObject.optBoolean("isBind");
                String userId = jsonObject.optString("user_id");
                String userName = jsonObject.optString("user_name");
                String pass = jsonObject.optString("pass");
                String appId = jsonObject.optString("app_id");
                String gameName = jsonObject.optString("game_name");

                String roleName = jsonObject.optString("role_name", "");
                String serverId = jsonObject.optString("server_id", "");
                String serverName = jsonObject.optString("server_name", "");
                return jsonObject;
            } catch (Throwable e) {
                BnLog.catchLog(TAG, "get sp channel data error", e);
            }
        }
        return null;
    }


    // SD保存
    private static void sdSavaBnBindInfo(JSONObject data) {
        // Acts only when external storage is mounted. It loads the existing uid map, or starts an
        // empty one if the file is missing or unreadable. It then stores this record under its uid
        // as a nested JSON string and rewrites the whole file.
        try {
            String storageState = Environment.getExternalStorageState();
            if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                JSONObject allData = sdGetBnBindInfo();
                if (allData == null) {
                    allData = new JSONObject();
                }
                String uid = data.optString("user_id");
                // A record without user_id has no key in the map, so nothing is written.
                if (TextUtils.isEmpty(uid)) {
                    BnLog.d(TAG, "sava SdCard channel user data fail, uid is null");
                    return;
                }
                allData.put(uid, data.toString());

                // The directory name is the md5 hash of a fixed string; the file inside is named
                // by appId, the same name used for the SharedPreferences file.
                String cachedir = Environment.getExternalStorageDirectory() + "/jaltano/" + HashUtils.md5("bnBindInfo");
                File file = new File(cachedir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // FileWriter opened without append truncates the file, so each save replaces it
                // with the full merged map.
                FileWriter fw = new FileWriter(file + "/" + SdkManager.getInstance().getSdkInfo().appId);
                fw.flush();
                fw.write(allData.toString());
                fw.close();
                BnLog.d(TAG, "sava SdCard channel user data success");
            }
        } catch (Throwable e) {
            BnLog.catchLog(TAG, "sava SdCard channel user data fail, msg", e);
        }
    }

    /**
     * Joins the file's lines without separators and parses the result as one JSON object. It
     * returns null on a missing file or bad JSON, and the caller treats that as an empty map.
     */
    private static JSONObject sdGetBnBindInfo() {
        try {
            BnLog.d(TAG, "get SDcard channel user data");
            StringBuilder sb = new StringBuilder();
            String cachedir = Environment.getExternalStorageDirectory() + "/jaltano/" + HashUtils.md5("bnBindInfo");
            File file = new File(cachedir + "/" + SdkManager.getInstance().getSdkInfo().appId);
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            JSONObject data = new JSONObject(sb.toString());
            return data;
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return null;
    }

}
