/*
 * Loads the bn_crash_log native library once, on first use of the class, and wraps its two JNI
 * entry points in static methods that log and swallow any Throwable.
 */
package com.jaltano.nativecrashcatching.bncrash;

import com.jaltano.nativecrashcatching.utils.LogUtil;

public abstract class CrashCatching {
    private static final String TAG="[CrashCatching]:";

	static {
		LogUtil.d(TAG+"start load native lib");
		try {
			// A load failure still lets the class initialize; later native calls then throw and
			// are caught inside init and die.
			System.loadLibrary("bn_crash_log");
		} catch (Throwable t) {
			t.printStackTrace();
			LogUtil.d(TAG+"can not find lib");
		}
	}

	private CrashCatching() {

	}

	public static void init(String mAppId,String mUrl) {
		LogUtil.d(TAG+"native lib start init");
        try {
			initNative(mAppId,mUrl);
        } catch (Throwable e) {
            e.printStackTrace();
			LogUtil.d(TAG+"can not find init function");
        }
	}

	public static void die() {
		LogUtil.d(TAG+"test die");
        try {
			dieNative();
        } catch (Throwable e) {
            e.printStackTrace();
			LogUtil.d(TAG+"can not find die function");
        }
	}

	private native static void initNative(String mAppId,String mUrl);

	private native static void dieNative();

}
