/*
 * Static logging calls that go straight to android.util.Log. printErrorMessage logs the
 * exception's text and its stack trace under the fixed tag "QQVoice".
 */
package com.calbevex.QQVoice.Common;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, so every class logs the same way.
 */
public class Logger {

	public static void i(String tag, String msg) {
		// String.valueOf turns a null msg into the text "null" before it reaches Log.
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void printErrorMessage(Exception e) {
		Log.e("QQVoice", String.valueOf(e), e);
	}
}
