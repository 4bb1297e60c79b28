/*
 * Produces a device identifier that persists across calls and keeps small key/value records in a
 * JSON file on external storage. getDeviceID tries the stored ID first. Failing that, it derives
 * one from telephony and secure-settings values, and as a last resort it uses a random UUID; any
 * newly made ID is written back through savaSdCardData. The file holds one outer JSON object keyed
 * either by the MD5 hex of the app's first signing certificate (when isMIUI is true) or by
 * "default", and each value is an inner JSON object mapping record keys to values. Reads, writes
 * and deletes all go through getSdCardData and the same file path.
 */
package com.jaltano.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jaltano.sdk.statistics.BnLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONObject;

public class DeviceInfoModel {
    /**
     * Three system property names; isMIUI treats the presence of any one of them as a match,
     * without looking at its value.
     */
    private final static String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private final static String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private final static String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    /**
     * DEVICE_ID is the record key for the stored ID inside the inner object, DEFAULT is the outer
     * key used when isMIUI is false, and DEVICE_INFO is hashed with HashUtils.md5 to form the file
     * name.
     */
    public final static String DEVICE_ID = "device_id";
    public final static String DEFAULT = "default";
    public final static String DEVICE_INFO = "deviceInfo";

    private final static DeviceInfoModel instance = new DeviceInfoModel();

    public static DeviceInfoModel getInstance() {
        return instance;
    }

    //判读是不是小米手机
    public static boolean isMIUI() {
        // An exact, case-sensitive match on manufacturer or brand returns true before any property
        // lookup is made.
        String manufacturer = Build.MANUFACTURER;
        String dev_brand = Build.BRAND;
        if ("Xiaomi".equals(manufacturer) || "Xiaomi".equals(dev_brand)) {
            return true;
        }

        try {
            // Any failure from BuildProperties is caught and counts as no match, so the method
            // returns false rather than throwing.
            BuildProperties prop = BuildProperties.newInstance();
            return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (Throwable e) {
            return false;
        }
    }

    //获取设备ID
    public String getDeviceID(Context context) {
        //独立储存ID
        String deviceId = "";
        // Stage one: a previously stored ID wins. Exceptions are swallowed, so a missing or
        // unreadable file just leaves deviceId empty.
        try {
            deviceId = getSdCardDeviceID(context);
        } catch (Throwable e) {
        }
        try {
            if (!TextUtils.isEmpty(deviceId))
                return deviceId;

            // Stage two is reached only when no stored ID exists. The whole stage sits in a
            // catch-all, so a SecurityException from the telephony getters falls through to the
            // random fallback below.
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Concatenating with "" turns each value into a String, whose hashCode then feeds
                // the UUID.
                final String tmDevice = "" + tm.getDeviceId();
                final String tmSerial = "" + tm.getSimSerialNumber();
                final String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

                // The most significant 64 bits are the sign-extended hash of the Android ID; the
                // least significant are the device-ID hash shifted left 32 bits, ORed with the
                // sign-extended SIM-serial hash.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                deviceId = deviceUuid.toString();

                if (TextUtils.isEmpty(tmDevice) || TextUtils.isEmpty(tmSerial) || TextUtils.isEmpty(androidId))
                    deviceId = "";

                // A derived ID is saved so that the next call returns it from stage one.
                if (!TextUtils.isEmpty(deviceId)) {
                    BnLog.d("DeviceInfoModel", "getSystem DeviceID Success , DeviceID : " + deviceId);
                    //如果是真实ID,保存到SD卡，防止下次卸载之后ID丢失的问题
                    savaSdCardData(context, DEVICE_ID, deviceId);
                }
            }
        } catch (Throwable e) {
        }
        //如果ID为空就用随机的UUID
        if (TextUtils.isEmpty(deviceId)) {
            // Stage three: a random UUID is used and saved, so later calls read it back from the
            // file only if the write succeeded; otherwise each call yields a fresh random ID.
            deviceId = UUID.randomUUID().toString();
            BnLog.d("DeviceInfoModel", "Random DeviceID Success , DeviceID : " + deviceId);
            savaSdCardData(context, DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * Returns "" when the file is absent or unparsable, or when it has no entry under the outer
     * key for the current device kind. Matching devices read only the signature-keyed entry and
     * others only the "default" entry, so an entry written under the other kind is ignored.
     */
    public String getSdCardDeviceID(Context context) {
        String deviceID = "";
        try {
            JSONObject deviceInfo = getSdCardData(DEVICE_ID);

            if (deviceInfo != null) {
                if (isMIUI() && deviceInfo.has(getSignMd5Str(context))) {
                    BnLog.d("DeviceInfoModel", "isMIUI = tue , md5 : " + getSignMd5Str(context));
                    // The outer value comes back as a JSON string, so it is parsed a second time
                    // to reach the DEVICE_ID record.
                    JSONObject deviceIdInfo = new JSONObject(deviceInfo.optString(getSignMd5Str(context), ""));
                    deviceID = deviceIdInfo.optString(DEVICE_ID);
                } else if (!isMIUI() && deviceInfo.has(DEFAULT)) {
                    JSONObject deviceIdInfo = new JSONObject(deviceInfo.optString(DEFAULT, ""));
                    deviceID = deviceIdInfo.optString(DEVICE_ID);
                }
                BnLog.d("DeviceInfoModel", "SD Card Data , " + DEVICE_ID + " : " + deviceID);
            }
        } catch (Throwable e) {
            // Logs and returns "", which makes getDeviceID move on to deriving an ID.
            BnLog.catchLog(e);
        }
        return deviceID;
    }

    //读取重要的数据
    public JSONObject getSdCardData(String key) {
        // The key argument appears only in log messages: every key reads the same file and gets
        // the whole outer object. Any failure, including a missing file, returns null.
        try {
            StringBuilder builder = new StringBuilder();

            String targetDirStr = Environment.getExternalStorageDirectory() + "/jaltano/data";

            File myImageFile = new File(targetDirStr + "/" + HashUtils.md5(DEVICE_INFO));

            BufferedReader buf = new BufferedReader(new FileReader(myImageFile));

            String readString = "";

            // readLine drops line breaks, so lines are joined directly; the single-line JSON
            // written by the save methods parses unchanged.
            while ((readString = buf.readLine()) != null) {
                builder.append(readString);
            }
            buf.close();
            BnLog.d("DeviceInfoModel", "get " + key + " Data Success");
            return new JSONObject(builder.toString());
        } catch (Throwable e) {
            BnLog.catchLog("DeviceInfoModel", "get SD Card : " + key + " File Fail , Data Exception", e);
            return null;
        }
    }

    /**
     * Merges one key/value into the inner object for the current device kind and rewrites the
     * whole file; it does nothing when external storage isn't mounted. Example: with no file on a
     * non-matching device, keyInfo becomes {"device_id":"X"} and the file ends up as
     * {"default":"{\"device_id\":\"X\"}"}.
     */
    public void savaSdCardData(Context context, String key, Object value) {
        try {
            JSONObject keyInfo = new JSONObject();
            BnLog.d("DeviceInfoModel", "start Sava " + key + " Data");

            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                BnLog.d("DeviceInfoModel", "No Permission Read SD Card , " + key + " Sava Data Fail");
                return;
            }
            // The current file is read first so that other keys, and the other device kind's
            // entry, survive the rewrite.
            JSONObject deviceInfo = getSdCardData(key);
            if (deviceInfo == null) {
                deviceInfo = new JSONObject();
            } else if (isMIUI() && deviceInfo.has(getSignMd5Str(context))) {
                BnLog.d("DeviceInfoModel", "isMIUI = tue , md5 : " + getSignMd5Str(context));
                keyInfo = new JSONObject(deviceInfo.optString(getSignMd5Str(context)));
            } else if (!isMIUI() && deviceInfo.has(DEFAULT)) {
                keyInfo = new JSONObject(deviceInfo.optString(DEFAULT));
            }

            // put replaces any earlier value under the same key.
            keyInfo.put(key, value);

            // The inner object is stored as a JSON string, which is why readers parse the outer
            // value a second time.
            if (isMIUI()) {
                deviceInfo.put(getSignMd5Str(context), keyInfo.toString());
            } else {
                deviceInfo.put(DEFAULT, keyInfo.toString());
            }

            String targetDirStr = Environment.getExternalStorageDirectory() + "/jaltano/data";

            File targetDir = new File(targetDirStr);
            // Creates the directory chain on first write. The mkdirs result isn't checked, so a
            // failure shows up as an exception from FileWriter and is logged in the catch.
            if (!targetDir.exists())
                targetDir.mkdirs();

            // FileWriter truncates the file, so the file always holds just the latest complete
            // object.
            FileWriter fileWriter = new FileWriter(targetDir + "/" + HashUtils.md5(DEVICE_INFO));

            fileWriter.flush();
            fileWriter.write(deviceInfo.toString());
            fileWriter.close();
            BnLog.d("DeviceInfoModel", key + " Data Sava SD Card Success");
        } catch (Throwable e) {
            BnLog.catchLog("DeviceInfoModel", " Sava SD Card Fail , " + key + " Data Exception", e);
        }
    }

    /**
     * Removes one key from the inner object and rewrites the file; it logs and returns when the
     * file can't be read.
     */
    public void delSdCardData(Activity context, String key) {
        try {
            BnLog.d("DeviceInfoModel", "start Del " + key + " Data");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                JSONObject deviceInfo = getSdCardData(key);

                if (deviceInfo == null) {
                    BnLog.d("DeviceInfoModel", key + " Data Del Fail , Data Does Not Exist");
                    return;
                }
                // Starts from the "default" entry, which the signature-keyed entry replaces on
                // matching devices when present. When "default" is missing, optString gives "",
                // new JSONObject("") throws, and the catch below logs it.
                JSONObject keyInfo = new JSONObject(deviceInfo.optString(DEFAULT));

                if (isMIUI() && deviceInfo.has(getSignMd5Str(context))) {
                    BnLog.d("DeviceInfoModel", "isMIUI = tue , md5 : " + getSignMd5Str(context));
                    keyInfo = new JSONObject(deviceInfo.optString(getSignMd5Str(context)));
                }

                if (keyInfo.has(key)) {
                    BnLog.d("DeviceInfoModel", "Del " + key + " Success");
                    keyInfo.remove(key);
                }

                // Here the inner object is put as a JSONObject rather than a string. It is then
                // written as a nested object, and readers still receive it as text through
                // optString.
                if (isMIUI()) {
                    deviceInfo.put(getSignMd5Str(context), keyInfo);
                } else {
                    deviceInfo.put(DEFAULT, keyInfo);
                }

                String targetDirStr = Environment.getExternalStorageDirectory() + "/jaltano/data";

                File targetDir = new File(targetDirStr);
                if (!targetDir.exists())
                    targetDir.mkdirs();

                FileWriter fileWriter = new FileWriter(targetDir + "/" + HashUtils.md5(DEVICE_INFO));

                fileWriter.flush();
                fileWriter.write(deviceInfo.toString());
                fileWriter.close();
                BnLog.d("DeviceInfoModel", key + " Data Del SD Card Success");
            } else {
                BnLog.d("DeviceInfoModel", "No Permission Read SD Card , " + key + " Del Data Fail");
            }
        } catch (Throwable e) {
            BnLog.catchLog("DeviceInfoModel", "Del SD Card Data Fail , " + key + " Data Exception", e);
        }
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the first signing certificate, or "" if the
     * package lookup fails; it is recomputed on every use as the outer file key.
     */
    public String getSignMd5Str(Context context) {
        String sHA1 = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            sHA1 = encryptionMD5(packageInfo.signatures[0].toByteArray());
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return sHA1;
    }

    /**
     * Hex-encodes the digest, adding a leading zero for single-digit bytes: byte 0x0A gives "a",
     * padded to "0a", while 0xF3 gives "f3". Returns "" if the digest fails.
     */
    public String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        } catch (Throwable e) {
        }
        return md5StrBuff.toString();
    }

}
