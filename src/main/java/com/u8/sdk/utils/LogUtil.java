package com.u8.sdk.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "U8SDK";

	/** U8SDK.setDebug turns the log on and off. */
	public static boolean isDebug = true;

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (isDebug) {
			Log.i(TAG, msg);
		}
	}
}
