/*
 * Gathers signals that help tell an emulator from a real phone. Each check probes one thing: a
 * light sensor, a dial handler, marker files, a named Bluetooth adapter, a PC-style CPU string or
 * a listed subscriber ID. getEmulatorInfo runs six of these checks and packs the results as
 * "1"/"0" strings alongside Build fields. isSimulator is a separate single verdict drawn from
 * Build strings, the network operator name and dial support, and getHardwareInfo builds a readable
 * multi-line dump. The class holds only constant lookup arrays, so the shared instance keeps no
 * state between calls.
 */
package com.jaltano.sdk.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jaltano.sdk.statistics.BnLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;

public class EmulatorManager {
    private static EmulatorManager ourInstance = new EmulatorManager();
    /**
     * Paths whose mere existence makes checkEmulatorFiles return true; their contents are never
     * read.
     */
    private String[] known_files = {
            "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace",
            "/system/bin/qemu-props",
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd"
    };

    /**
     * Subscriber IDs that checkImsiIDS compares, ignoring case, against the SIM's ID.
     */
    private String[] known_imsi_ids = {
            "310260000000000",
            "460076067205994",
            "460001067113753"
    };

    public static EmulatorManager getInstance() {
        return ourInstance;
    }

    /**
     * 判断手机是否有光线传感器
     */
    public boolean hasLightSensor(Context context) {
        // True when the sensor service reports a default light sensor. Nothing is caught here, so
        // an exception from the service lookup reaches the caller.
        boolean result = false;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        @SuppressLint("WrongConstant") Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (sensor != null) {
            result = true;
        }
        return result;
    }

    /**
     * 判断手机是否能打电话
     */
    public boolean canCallPhone(Context context) {
        // Asks the package manager whether any activity handles a dial intent for a sample number;
        // nothing is dialled. A device with no dialer returns false.
        Intent intent = new Intent();//创建Intent对象
        intent.setData(Uri.parse("tel:123456"));//设置电话号码
        intent.setAction(Intent.ACTION_DIAL);//设置动作
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * 判断手机是否有模拟器的文件
     */
    public Boolean checkEmulatorFiles() {
        // Stops at the first path that exists; returns false when none do.
        Boolean result = false;
        for (String pipe : known_files) {
            File qemu_file = new File(pipe);
            if (qemu_file.exists()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 判断手机是否安装蓝牙设备
     */
    @SuppressLint("MissingPermission")
    public boolean hasBlueTooth() {
        try {
            // Returns false when there is no adapter, when its name is null or empty, or when any
            // exception occurs, such as a missing permission.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                return false;
            } else {
                String name = mBluetoothAdapter.getName();
                return !TextUtils.isEmpty(name);
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 判断PC的cpu
     */
    public boolean isPcCpu() {
        // Plain substring match on the lowercased cpuinfo text, so the letters match anywhere in
        // it. readCpuInfo returns "" on failure, which gives false.
        String cpuInfo = readCpuInfo();
        return cpuInfo.contains("intel") ||
                cpuInfo.contains("amd");
    }

    /**
     * 获取运营商
     */
    public String getOperatorName(Context context) {
        String operatorName = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Lowercased so callers can compare without caring about case; "" if the service or
            // call fails.
            operatorName = telephonyManager.getNetworkOperatorName().toLowerCase();

        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return operatorName;
    }

    /**
     * 判断Imsi
     */
    public Boolean checkImsiIDS(Context context) {
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A throw from getSubscriberId, such as a missing permission, is logged and false
            // returned. A null imsi matches nothing, because equalsIgnoreCase(null) is false.
            @SuppressLint("MissingPermission") String imsi = mTelephonyManager.getSubscriberId();
            for (String known_imsi_id : known_imsi_ids) {
                if (known_imsi_id.equalsIgnoreCase(imsi)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return false;
    }

    /**
     * 得到系统基本信息
     */
    @SuppressLint("MissingPermission")
    public StringBuffer getHardwareInfo(Context context) {
        StringBuffer sb = new StringBuffer("");
        try {
            // Every telephony value is read before anything is appended, so if one getter throws
            // the returned buffer is empty. Otherwise the text has one "label : value" line per
            // field, with null values printed as "null".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String line1Number = tm.getLine1Number(); //手机号码，有的可得，有的不可得
            String serialNumber = tm.getSimSerialNumber(); //SIM卡序列号
            String subscriberId = tm.getSubscriberId(); //IMSI
            String simCountryIso = tm.getSimCountryIso(); //获取SIM卡国家代码
            String simOperator = tm.getSimOperator(); //获取SIM卡运营商代码
            String simOperatorName = tm.getSimOperatorName(); //获取SIM卡运营商名字
            String ip = tm.getNetworkCountryIso(); //国家的iso码
            String operator = tm.getNetworkOperator(); //获取网络运营商代码
            String operatorName = tm.getNetworkOperatorName(); //网络运营商类型名
            int networkType = tm.getNetworkType(); //网络类型
            int phoneType = tm.getPhoneType(); //手机类型
            int simState = tm.getSimState(); //手机卡状态
            String softwareInfo = tm.getDeviceSoftwareVersion(); //系统版本


            sb.append("手机号码 : ");
            sb.append(line1Number);
            sb.append("\n手机卡序列号 : ");
            sb.append(serialNumber);
            sb.append("\nIMSI : ");
            sb.append(subscriberId);
            sb.append("\n手机卡国家 : ");
            sb.append(simCountryIso);
            sb.append("\n运营商 : ");
            sb.append(simOperator);
            sb.append("\n运营商名字 : ");
            sb.append(simOperatorName);
            sb.append("\n国家iso代码 : ");
            sb.append(ip);
            sb.append("\n网络运营商类型 : ");
            sb.append(operator);
            sb.append("\n网络类型名 : ");
            sb.append(operatorName);
            sb.append("\n网络类型 : ");
            sb.append(networkType);
            sb.append("\n手机类型 : ");
            sb.append(phoneType);
            sb.append("\n手机卡状态 : ");
            sb.append(simState);
            sb.append("\n系统版本 : ");
            sb.append(softwareInfo);
            sb.append("\n");
            // After a blank line, a second block lists Build constants, which need no permission
            // to read.
            sb.append("\n基板 : ");
            sb.append(Build.BOARD);
            sb.append("\n系统启动程序版本号 : ");
            sb.append(Build.BOOTLOADER);
            sb.append("\n系统定制商 : ");
            sb.append(Build.BRAND);
            sb.append("\ncpu指令集 : ");
            sb.append(Build.CPU_ABI);
            sb.append("\ncpu指令集2 : ");
            sb.append(Build.CPU_ABI2);
            sb.append("\n设置参数 : ");
            sb.append(Build.DEVICE);
            sb.append("\n显示屏参数 : ");
            sb.append(Build.DISPLAY);
            sb.append("\n无线电固件版本 : ");
            sb.append(Build.getRadioVersion());
            sb.append("\n硬件识别码 : ");
            sb.append(Build.FINGERPRINT);
            sb.append("\n硬件名称 : ");
            sb.append(Build.HARDWARE);
            sb.append("\nHOST : ");
            sb.append(Build.HOST);
            sb.append("\n修订版本列表 : ");
            sb.append(Build.ID);
            sb.append("\n硬件制造商 : ");
            sb.append(Build.MANUFACTURER);
            sb.append("\n版本 : ");
            sb.append(Build.MODEL);
            sb.append("\n硬件序列号 : ");
            sb.append(Build.SERIAL);
            sb.append("\n手机制造商 : ");
            sb.append(Build.PRODUCT);
            sb.append("\n描述Build的标签 : ");
            sb.append(Build.TAGS);
            sb.append("\nTIME : ");
            sb.append(Build.TIME);
            sb.append("\nbuilder类型 : ");
            sb.append(Build.TYPE);
            sb.append("\nUSER : ");
            sb.append(Build.USER);

        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return sb;
    }


    //判断是否模拟器
    public boolean isSimulator(Context context) {
        // The dial check is computed first but used as the last alternative below. A device with
        // no dial handler therefore counts as a simulator even when every Build test fails to
        // match.
        boolean canCallPhone = false;
        Intent intent = new Intent();//创建Intent对象
        intent.setData(Uri.parse("tel:123456"));//设置电话号码
        intent.setAction(Intent.ACTION_DIAL);//设置动作
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            canCallPhone = true;
        }

        // Any single match returns true, and || stops at the first match, so the operator-name
        // call runs only if the Build tests don't match. Fingerprint tests are lowercased first;
        // model, manufacturer and prefix tests are case-sensitive; the serial comparison ignores
        // case.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("MuMu")
                || Build.MODEL.contains("virtual")
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android")
                || !canCallPhone;
    }

    /**
     * 得到cpu汇编
     */
    public String readCpuInfo() {
        String result = "";
        try {
            // Runs cat as a child process and reads its stdout as UTF-8. Lines are joined without
            // separators and the result is lowercased, which is why isPcCpu matches lowercase
            // words. Any failure yields "".
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            StringBuffer sb = new StringBuffer();
            String readLine = "";
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            while ((readLine = responseReader.readLine()) != null) {
                sb.append(readLine);
            }
            responseReader.close();
            result = sb.toString().toLowerCase();
        } catch (Throwable e) {
        }
        return result;
    }

    public HashMap<String, String> getEmulatorInfo(Context context) {
        // Each of the six results is stored as "1" or "0" under a short key. All six are computed
        // before the first put, so a throw from hasLightSensor or canCallPhone, which don't catch,
        // leaves the map empty.
        HashMap<String, String> data = new HashMap<>();

        try {

            boolean hls = hasLightSensor(context);
            boolean hcp = canCallPhone(context);
            boolean hef = checkEmulatorFiles();
            boolean hbt = hasBlueTooth();
            boolean pcc = isPcCpu();
            boolean eimsi = checkImsiIDS(context);


            data.put("hls", hls ? "1" : "0");
            data.put("hcall", hcp ? "1" : "0");
            data.put("hef", hef ? "1" : "0");
            data.put("hbt", hbt ? "1" : "0");
            data.put("pcc", pcc ? "1" : "0");
            data.put("eimsi", eimsi ? "1" : "0");

            // The operator name is already lowercased by getOperatorName and is "" on failure; the
            // Build values are copied as they are.
            data.put("on", getOperatorName(context));
            data.put("brand", Build.BRAND);
            data.put("device", Build.DEVICE);
            data.put("fp", Build.FINGERPRINT);
            data.put("mfr", Build.MANUFACTURER);
            data.put("model", Build.MODEL);
            data.put("serial", Build.SERIAL);
            data.put("prod", Build.PRODUCT);
            data.put("tags", Build.TAGS);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return data;
    }
}
