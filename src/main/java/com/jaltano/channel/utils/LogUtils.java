/*
 * Thin wrappers over android.util.Log that write every message under the single tag BN_CHANNEL.
 */
package com.jaltano.channel.utils;

import android.util.Log;

public final class LogUtils {
	private static final String TAG = "BN_CHANNEL";

    public static void i(String msg) {
		Log.i(TAG, msg);
    }

    public static void d(String msg) {
		Log.d(TAG, msg);
    }

	public static void w(String msg) {
		Log.w(TAG, msg);
	}

    public static void e(String msg) {
		Log.e(TAG, msg);
    }

	/**
	 * The two-argument forms put the type in brackets before the message: i("Pay", "ok") logs
	 * "[Pay] ok".
	 */
	public static void i(String type, String msg) {
		Log.i(TAG, "[" + type + "] " + msg);
	}

	public static void d(String type, String msg) {
		Log.d(TAG, "[" + type + "] " + msg);
	}

	public static void w(String type, String msg) {
		Log.w(TAG, "[" + type + "] " + msg);
	}

	public static void e(String type, String msg) {
		Log.e(TAG, "[" + type + "] " + msg);
	}
}
