/*
 * Fronts the native crash catcher: init and die forward to CrashCatching's JNI wrappers, and the
 * other methods manage per-key log files in a separate native_crash directory. The file methods
 * mirror JavaCrashCatching's: they read, append to, split and delete key.log. They split records
 * on the same markers, so only native records written in that marker format are returned as
 * elements.
 */
package com.jaltano.nativecrashcatching.bncrash;

import android.os.Environment;
import android.text.TextUtils;

import com.jaltano.nativecrashcatching.utils.LogUtil;
import com.jaltano.nativecrashcatching.utils.SDCardUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NativeCrashCatching {
    private static final String TAG="[NativeCrashCatching]:";
	private static NativeCrashCatching instance=new NativeCrashCatching();
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	private String crashPath=Environment.getExternalStorageDirectory()+"/jaltano/crashlog/native_crash/";
	public static NativeCrashCatching getInstance(){
		return instance;
	}
	public void init(String mAppId,String url) {
		// The first call into CrashCatching is what triggers loading the native library.
		CrashCatching.init(mAppId,url);
	}
	public void die() {
		CrashCatching.die();
	}

	public void delNativeCrashFile(String key){
		String time = formatter.format(new Date());
		String fileName ="";
		fileName = key + ".log";
		File file=new File(crashPath + fileName);
		SDCardUtil.getInstance().delSDCard(file);
	}
	public String getNativeCrashFileContent(String key){
		String fileContent="";
		String time = formatter.format(new Date());
		String fileName ="";
		fileName = key + ".log";
		File file=new File(crashPath + fileName);
		try {
			// Any read failure is printed and leaves the empty string as the result.
			fileContent = SDCardUtil.getInstance().getCrashContent(file);
		} catch (Throwable e) {
            e.printStackTrace();
		}
		return fileContent;
	}
	public void writerNativeCrashContent(String key,String msg,boolean append){
		String time = formatter.format(new Date());
		String fileName ="";
		fileName = key + ".log";
		File file=new File(crashPath + fileName);
		// Appending never creates the file; a missing file is logged and the message dropped.
		if (!file.exists()) {
			LogUtil.d(TAG+"writerNativeCrashToSDCard ,"+file+" is not exists");
			return;
		}
		try {
			SDCardUtil.getInstance().writerCrashContent(file, msg, append);
		} catch (Throwable e) {
            e.printStackTrace();
		}
	}
	public ArrayList<String> getNativeCrashArray(String key){
        ArrayList<String> upList = new ArrayList<>();
		String time = formatter.format(new Date());
		String fileName ="";
		fileName = key + ".log";
		File file=new File(crashPath + fileName);
		if (!file.exists()) {
			LogUtil.d(TAG+"nativeCrashFile "+file+" not exits");
			return upList;
		}
		try {
			String fileContent = SDCardUtil.getInstance().getCrashContent(file);
			if (TextUtils.isEmpty(fileContent)) {
				LogUtil.d(TAG+"getSDCardNativeCrashArray  fileContent is Empty");
				return upList;
			}
			// Each match spans an opening marker to the nearest closing one, markers included; a
			// missing file, empty content or a read failure yields an empty list.
			Pattern crashPattern = Pattern.compile("@#\\$---\n[\\s\\S]*?---@#\\$\n");
			Matcher crashMatcher = crashPattern.matcher(fileContent);
			while (crashMatcher.find()) {
				String data =crashMatcher.group();
				upList.add(data);
			}
		} catch (Throwable e) {
            e.printStackTrace();
		}
        return upList;
	}

}
