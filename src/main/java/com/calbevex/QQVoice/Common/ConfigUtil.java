package com.calbevex.QQVoice.Common;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbevex.QQVoice.QApplication;

/**
 * The app's settings, kept in one SharedPreferences file. "UID", "Number" and "Password" hold the
 * logged-in account; "Password" is the md5 hex of the user's password.
 */
public class ConfigUtil {

	private static final String PREFS_NAME = "config";

	private static SharedPreferences getPrefs() {
		return QApplication.getInstance().getAppContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key) {
		return getString(key, "");
	}

	public static String getString(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public static void setString(String key, String value) {
		getPrefs().edit().putString(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return getPrefs().getInt(key, defValue);
	}

	public static void setInt(String key, int value) {
		getPrefs().edit().putInt(key, value).commit();
	}

	public static String getUserUid() {
		return getString("UID");
	}

	public static String getUserMd5Pswd() {
		return getString("Password");
	}

	/**
	 * The versionName of the installed package, or "" when it can't be read.
	 */
	public static String getVersion() {
		Context ctx = QApplication.getInstance().getAppContext();
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Logger.printErrorMessage(e);
			return "";
		}
	}
}
