package com.u8.sdk;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SDKTools {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** unix time in seconds */
	public static String getTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * Packaging marks a logic channel n with an empty entry META-INF/prefix_n in the APK.
	 * Returns n, or null when the APK carries none.
	 */
	public static String getLogicChannel(Context context, String prefix) {
		String start = "META-INF/" + prefix + "_";
		try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
			Enumeration<? extends ZipEntry> entries = apk.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				if (name.startsWith(start)) {
					return name.substring(start.length());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
