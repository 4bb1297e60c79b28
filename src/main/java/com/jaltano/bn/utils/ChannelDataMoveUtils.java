/*
 * Copies bound account records from two sources into the local user database: a SharedPreferences
 * file named by the app id and a JSON file on external storage. moveCDataToNative drives the work.
 * It resets the error flag and opens the role editor, migrates each preference entry and then each
 * entry in the external file, and finally clears the editor. For every bound entry, the user is
 * deleted and reinserted, and its role data is written to a separate preferences file. The static
 * isError and editor fields carry state between steps, so saveRoleInfo only works between
 * createRoleInfo and channelDataMoveFinish.
 */
package com.jaltano.bn.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.jaltano.bn.db.UserInfoService;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.HashUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.channel.utils.SharePreUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ChannelDataMoveUtils {
    /**
     * Any failing step sets this, and channelDataMoveStart clears it. One bad entry therefore
     * leaves the completion flag unset, so the whole migration can run again later.
     */
    private static boolean isError = false;
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Reads the flag that channelDataMoveFinish writes only after a run with no errors.
     */
    public static boolean isMove() {
        boolean isMove = SharePreUtils.getBoolean("IS_MOVE_CHANNEL_DATA");
        BnLog.d("ChannelDataMoveUtils", "is move: " + isMove);
        return isMove;
    }

    @SuppressLint("WrongConstant")
    public static void moveCDataToNative() {
        // channelDataMoveStart runs outside the try, so a null context there propagates to the
        // caller instead of setting isError.
        Context context = BnSdkStateManager.getInstance().initContext;
        channelDataMoveStart(context);
        try {
            BnLog.d("ChannelDataMoveUtils", "will move channel sp data");
            // The preferences file is named by the app id, and each value is expected to be a JSON
            // string describing one account.
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SdkManager.getInstance().getSdkInfo().appId, 32768);
            Map<String, ?> keys = sp.getAll();
            // Each entry is handled inside its own try, so a malformed entry is logged and flagged
            // but does not stop the remaining entries.
            for (Object key : keys.keySet()) {
                saveValueFromSp(context, keys, key);
            }
            // The external file is read after the preferences. A user name present in both ends up
            // with the values from the file, because both the database row and the role entry are
            // replaced.
            moveSDCardCDataToNative(context);
        } catch (Throwable t) {
            BnLog.catchLog("ChannelDataMoveUtils", "move channelData to native error", t);
            isError = true;
        }
        // This always runs, even after an error, so the editor is released. Only the completion
        // flags depend on isError.
        channelDataMoveFinish();
    }

    private static void moveSDCardCDataToNative(Context context) {
        try {
            BnLog.d("ChannelDataMoveUtils", "will move channel SDcard data");
            StringBuffer sb = new StringBuffer();
            // The directory name is the MD5 of a fixed string, giving the path root/hash/appId.
            String sk = HashUtils.md5("bnBindInfo");
            File f = new File(BnFileUtils.getSDCardPath("jaltano") + "/" + sk + "/" + SdkManager.getInstance().getSdkInfo().appId);
            // A missing file is not treated as an error, so isError stays unchanged.
            if (!f.exists()) {
                return;
            }
            BufferedReader bre = new BufferedReader(new FileReader(f));
            String str;
            // Lines are joined without separators. The file must hold one JSON object whose values
            // are themselves JSON strings.
            while ((str = bre.readLine()) != null) {
                sb.append(str);
            }
            bre.close();
            JSONObject json = new JSONObject(sb.toString());
            Iterator it = json.keys();
            while (it.hasNext()) {
                String keys = it.next().toString();
                saveValueFromSdCard(context, json, keys);
            }
        } catch (Throwable t) {
            BnLog.catchLog("ChannelDataMoveUtils", "move channelData to native error", t);
            isError = true;
        }
    }

    @SuppressLint("WrongConstant")
    private static void saveValueFromSp(Context context, Map<String, ?> keys, Object key) {
        try {
            BnLog.d("ChannelDataMoveUtils", "测试迁移数据： " + key.toString());
            // A value that is not valid JSON text, such as a stored boolean, throws here and is
            // caught below.
            JSONObject json = new JSONObject(keys.get(key.toString()).toString());
            boolean isBind = json.optBoolean("isBind");
            // Unbound entries are skipped quietly and do not count as errors.
            if (!isBind) {
                return;
            }
            String userName = json.optString("user_name");
            String pass = json.optString("pass");
            String gameName = json.optString("game_name");
            String roleName = json.optString("role_name", "");
            String serverName = json.optString("server_name", "");
            String serverId = json.optString("server_id", "");
            // Deleting first means an existing row for the same user is replaced rather than
            // duplicated.
            UserInfoService.delete(userName,0);
            UserInfoService.insertUser(userName, pass);
            BnLog.d("ChannelDataMoveUtils", "move channelData");
            saveRoleInfo(userName, roleName, serverId, serverName, gameName);
            channelDataMoveSingleData(userName);
        } catch (Throwable t) {
            BnLog.catchLog("ChannelDataMoveUtils", "move channelData(" + key + ") error", t);
            isError = true;
        }
    }

    @SuppressLint("WrongConstant")
    private static void saveValueFromSdCard(Context context, JSONObject json, String keys) {
        try {
            BnLog.d("ChannelDataMoveUtils", "will save sdcard data");
            // A missing key yields an empty string, which fails to parse and sets isError through
            // the catch below.
            JSONObject sjson = new JSONObject(json.optString(keys));
            boolean isBind = sjson.optBoolean("isBind");
            if (!isBind) {
                return;
            }
            String userName = sjson.optString("user_name");
            String pass = sjson.optString("pass");
            String gameName = sjson.optString("game_name");
            String roleName = sjson.optString("role_name");
            String serverName = sjson.optString("server_name", "");
            String serverId = sjson.optString("server_id", "");

            UserInfoService.delete(userName,0);
            UserInfoService.insertUser(userName, pass);

            saveRoleInfo(userName, roleName, serverId, serverName, gameName);
            channelDataMoveSingleData(userName);
        } catch (Throwable t) {
            BnLog.catchLog("ChannelDataMoveUtils", "move channelData to sdcard error", t);
            isError = true;
        }
    }

    private static void channelDataMoveStart(Context context) {
        BnLog.d("ChannelDataMoveUtils", "channel data move start");
        // Clearing the flag stops an error from an earlier run blocking completion of this one.
        isError = false;
        createRoleInfo(context);
    }

    private static void channelDataMoveSingleData(String key) {
        BnLog.d("ChannelDataMoveUtils", "channel data move the key is: " + key);
    }

    private static void channelDataMoveFinish() {
        BnLog.d("ChannelDataMoveUtils", "channel data move finish");
        // After this point, any call to saveRoleInfo would fail on the null editor.
        mSharedPreferences = null;
        editor = null;
        if (!isError) {
            SharePreUtils.putBoolean("IS_MOVE_CHANNEL_DATA", true);
            // The savelogin reset happens only on a fully successful run, together with the move
            // flag.
            SharePreUtils.putBoolean("savelogin", false);
        }
    }

    private static void channelDataMoveError() {
        BnLog.d("ChannelDataMoveUtils", "channel data move error");
        mSharedPreferences = null;
        editor = null;
    }

    private static void createRoleInfo(Context context) {
        // Role data goes into a separate private file keyed by user name.
        mSharedPreferences = context.getSharedPreferences("CHANNEL_MOVE_ROLE", Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        editor.apply();
    }

    private static void saveRoleInfo(String userName,
                                     String roleName, String serverId,
                                     String serverName, String gameName) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("roleName", roleName);
        jsonObject.put("serverId", serverId);
        jsonObject.put("serverName", serverName);
        jsonObject.put("gameName", gameName);
        String ldata = jsonObject.toString();
        // For example, user "a" with role "r", server id "1", server "S" and game "g" is stored as
        // {"roleName":"r","serverId":"1","serverName":"S","gameName":"g"} under key "a". The
        // commit writes each user synchronously.
        editor.putString(userName, ldata);
        editor.commit();
    }

}
