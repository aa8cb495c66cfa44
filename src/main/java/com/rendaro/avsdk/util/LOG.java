/*
 * Sends every message to android.util.Log under the single tag HJAVSDK, and does nothing until
 * enableLog(true) turns on both output and caller details. Each public method passes its text,
 * plus an optional tag that becomes part of the message text, to buildMsg, which adds thread and
 * caller information.
 */
package com.rendaro.avsdk.util;

import android.util.Log;

public class LOG {
	public static void v(String message) {
		if (LOG_ENABLE) {
			Log.v(TAG, buildMsg("", message));
		}
	}
	
	public static void d(String tag, String message) {
		if (LOG_ENABLE) {
			Log.d(TAG, buildMsg(tag, message));
		}
	}

	public static void d(String message) {
		if (LOG_ENABLE) {
			Log.d(TAG, buildMsg("", message));
		}
	}

	public static void i(String message) {
		if (LOG_ENABLE) {
			Log.i(TAG, buildMsg("", message));
		}
	}
	
	public static void i(String tag, String message) {
		if (LOG_ENABLE) {
			Log.i(TAG, buildMsg(tag, message));
		}
	}

	public static void e(String message) {
		if (LOG_ENABLE) {
			Log.e(TAG, buildMsg("", message));
		}
	}
	
	public static void e(String message, Exception e) {
		if (LOG_ENABLE) {
			Log.e(TAG, buildMsg("", message), e);
		}
	}
	
	public static void e(String tag, String message) {
		if (LOG_ENABLE) {
			Log.e(TAG, buildMsg(tag, message));
		}
	}

	private static String buildMsg(String message) {
		return buildMsg("", message);
	}
	
	private static String buildMsg(String tag, String msg) {
		StringBuilder sb = new StringBuilder();
		if (DETAIL_ENABLE) {
			// Takes the frame four levels into the current stack as the caller, which holds only
			// while buildMsg is called directly from a public LOG method; an extra wrapper layer
			// would report the wrong frame.
			StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
			String threadName = Thread.currentThread().getName();
			sb.append("[ ");
			sb.append(threadName);
			sb.append(": ");
			sb.append(caller.getFileName());
			sb.append(": ");
			sb.append(caller.getLineNumber());
			sb.append(": ");
			sb.append(caller.getMethodName());
		}
		// Appended even when details are off, so plain messages start with "() ] ___ ".
		sb.append("() ] ___ ");
		sb.append(tag).append("   ");
		sb.append(msg);
		return sb.toString();
	}
	
	/**
	 * One switch sets both flags, so output and caller details are always on or off together.
	 */
	public static void enableLog(boolean enable){
		DETAIL_ENABLE = enable;
		LOG_ENABLE = enable;
	}

	private static final String TAG = "HJAVSDK";
	/**
	 * Off by default, so nothing is logged until enableLog(true) is called.
	 */
	private static boolean LOG_ENABLE = false;
	private static boolean DETAIL_ENABLE = false;
}
