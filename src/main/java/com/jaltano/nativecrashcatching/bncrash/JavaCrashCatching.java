/*
 * Installs itself as the process-wide handler for uncaught Java exceptions and tracks live
 * activities through lifecycle callbacks. On a crash it shows a toast from a helper thread, logs
 * Build fields and appends a marker-delimited stack trace record to the log file for mAppId. It
 * then finishes the tracked activities and kills the process. The public file methods read, append
 * to, split and delete that file by key, so records are only found under the app id that init
 * received.
 */
package com.jaltano.nativecrashcatching.bncrash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jaltano.nativecrashcatching.utils.LogUtil;
import com.jaltano.nativecrashcatching.utils.SDCardUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义 Crash 处理类
 */
public class JavaCrashCatching implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "[JavaCrashCatching]:";
	private static JavaCrashCatching INSTANCE = new JavaCrashCatching();
	private String mAppId = "";
	/**
	 * Each key maps to key.log in this directory, shared by saveCrashInfo2File and every public
	 * file method.
	 */
	private String crashFilePath=Environment.getExternalStorageDirectory()+"/jaltano/crashlog/java_crash/";
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Filled by collectDeviceInfo with Build field names and values; it is only logged and never
     * cleared, so later crashes overwrite the same keys.
     */
    private Map<String, String> infos = new HashMap<>();
	private List<Activity> activityList=new ArrayList<>();
	private DateFormat timeformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	public static JavaCrashCatching getInstance() {
		return INSTANCE;
	}
	private boolean isCrash=false;

	// 初始化方法
	public void init(Context context, String mAppId) {
		try {
			this.mContext = context;
			this.mAppId = mAppId;
			// The previous handler is saved before replacing it so uncaughtException can hand off
			// to it; a second init call would store this object itself here.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);

			// An Application context gives ongoing tracking. An Activity context is added once,
			// and lifecycle events never remove it. Any other context tracks nothing.
			initActivityListener(context);
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	private void initActivityListener(Context context) {
		if (context instanceof Application) {
			((Application)context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
					LogUtil.d(TAG+"onActivityCreated:" + activity.getClass().toString());
                    // Activities are added here and removed again in onActivityDestroyed.
                    activityList.add(activity);
				}

				@Override
				public void onActivityStarted(@NonNull Activity activity) {
                    LogUtil.d(TAG+"onActivityStarted:" + activity.getClass().toString());
				}

				@Override
				public void onActivityResumed(@NonNull Activity activity) {
                    LogUtil.d(TAG+"onActivityResumed:" + activity.getClass().toString());
				}

				@Override
				public void onActivityPaused(@NonNull Activity activity) {
                    LogUtil.d(TAG+"onActivityPaused:" + activity.getClass().toString());
				}

				@Override
				public void onActivityStopped(@NonNull Activity activity) {
                    LogUtil.d(TAG+"onActivityStopped:" + activity.getClass().toString());
				}

				@Override
				public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                    LogUtil.d(TAG+"onActivitySaveInstanceState:" + activity.getClass().toString());
				}

				@Override
				public void onActivityDestroyed(@NonNull Activity activity) {
                    LogUtil.d(TAG+"onActivityDestroyed:" + activity.getClass().toString());
                    activityList.remove(activity);
				}
			});
		} else if (context instanceof Activity) {
            activityList.add((Activity)context);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so only then is the saved
        // handler used; any other throwable, or a missing saved handler, leads to shutdown here.
        if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
			LogUtil.d(TAG+"准备退出程序");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e(TAG, "error : ", e);
				e.printStackTrace();
			}
			// 退出程序
			removeAllActicity();
			// Tracked activities are finished before the process is killed; System.exit runs only
			// if killProcess returns.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	private void removeAllActicity() {
        try {
			LogUtil.d(TAG+"准备退出所有Activity");
			if (activityList != null && !activityList.isEmpty()) {
				Iterator<Activity> iterator = activityList.iterator();
				// Removing through the iterator lets the list shrink during the walk without a
				// ConcurrentModificationException.
				while (iterator.hasNext()) {
					Activity act = iterator.next();
					LogUtil.d(TAG+"开始退出所有Activity："+act.getClass().toString());
					if (act != null) {
						act.finish();
						iterator.remove();
					}
				}
			}
		} catch (Throwable e) {
            e.printStackTrace();
			LogUtil.d(TAG+"退出程序 关闭activity异常："+Log.getStackTraceString(e));
		}
		 
	}

	/**
	 * 自定义错误处理,收集设备信息并把错误信息保存到文件
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回 false.
	 */
    private boolean handleException(Throwable ex) {
		// Any non-null throwable counts as handled even if the file write fails, because
		// saveCrashInfo2File catches its own errors.
		if (ex == null) {
			return false;
		}
		// The crashing thread may have no Looper, so a new thread prepares one for the Toast and
		// then loops until the process is killed.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(mContext, "很抱歉,程序出现异常,即将退出.",
						Toast.LENGTH_SHORT).show();
                Looper.loop();
			}
        }.start();

		// 收集设备参数信息
		collectDeviceInfo(mContext);
		// 保存日志文件
		saveCrashInfo2File(ex);
		return true;
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 * @return 返回文件名称
	 */
	private String saveCrashInfo2File(Throwable ex) {
		StringBuffer sb = new StringBuffer();
        sb.append("@#$---"+"\n");
		sb.append("Time:"+timeformatter.format(new Date())+"\n");
		sb.append(Log.getStackTraceString(ex));
		// Past 2800 characters, the text from index 2800 up to the last character is cut, so a
		// 3000-character buffer becomes 2801. The closing marker is appended afterwards, so
		// getJavaCrashArray can still match the record.
		int len = sb.length();
        if (sb.length() > 2800) {
            sb.delete(2800, len - 1);
        }
        sb.append("---@#$"+"\n");
		try {
			long timestamp = System.currentTimeMillis();
			String time = formatter.format(new Date());
            String fileName ="";

			// The name depends only on mAppId, so every crash for one app id is appended to the
			// same file; the timestamp and date above play no part.
			fileName = mAppId + ".log";
			// When external storage is not mounted nothing is written, but the file name is still
			// returned.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
                File dir = new File(crashFilePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				SDCardUtil.getInstance().writerCrashContent(new File(crashFilePath + fileName),sb.toString(),true);
			}
			return fileName;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "an error occured while writing file...", e);
		}
		return null;
	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param ctx
	 */
	private void collectDeviceInfo(Context ctx) {
        try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "an error occured when collect package info", e);
		}
		// Fields are read statically via reflection. A null or non-static field makes get or
		// toString throw, which is logged for that field while the loop continues.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
            try {
				field.setAccessible(true);
				infos.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
				Log.e(TAG, "an error occured when collect crash info", e);
            }
		}
		LogUtil.d(TAG+infos.toString());
	}

	public void sendcrachReport() {
	}
	public void delJavaCrashFile(String key){
		String time = formatter.format(new Date());
		String fileName ="";
		fileName = key + ".log";
		File file=new File(crashFilePath + fileName);
		SDCardUtil.getInstance().delSDCard(file);
	}
	public String getJavaCrashFileContent(String key){
		String fileContent="";
		String time = formatter.format(new Date());
		String fileName ="";
		fileName = key + ".log";
		File file=new File(crashFilePath + fileName);
		try {
			fileContent = SDCardUtil.getInstance().getCrashContent(file);
		} catch (Throwable e) {
            e.printStackTrace();
		}
		return fileContent;
	}
	public void writerJavaCrashContent(String key,String msg,boolean append){
		String time = formatter.format(new Date());
		String fileName ="";
		fileName = key + ".log";
		File file=new File(crashFilePath + fileName);
		// This never creates a file, so a key with no earlier crash file is logged and skipped.
		if (!file.exists()) {
			LogUtil.d(TAG+"writerJavaCrashToSDCard ,"+file+" is not exists");
			return;
		}
		try {
			SDCardUtil.getInstance().writerCrashContent(file, msg, append);
		} catch (Throwable e) {
            e.printStackTrace();
		}
	}
	public ArrayList<String> getJavaCrashArray(String key){
        ArrayList<String> upList = new ArrayList<>();
		String time = formatter.format(new Date());
		String fileName  = key + ".log";
		File file=new File(crashFilePath + fileName);
		// A missing file, empty content or a read failure each give an empty list, never null.
		if (!file.exists()) {
			LogUtil.d(TAG+"javaCrashFile "+file+" not exits");
			return upList;
		}
		try {
			String fileContent = SDCardUtil.getInstance().getCrashContent(file);
			if (TextUtils.isEmpty(fileContent)) {
				LogUtil.d(TAG+"getSDCardJavaCrashArray fileContent is Empty");
				return upList;
			}
			// The lazy match runs from an opening marker to the nearest closing marker, so each
			// element is one whole record, markers included; text outside the markers is dropped.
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
