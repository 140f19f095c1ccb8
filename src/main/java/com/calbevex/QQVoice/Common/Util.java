package com.calbevex.QQVoice.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.calbevex.QQVoice.QApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class Util {

	/** The app's open activities, finished together when the app exits. */
	public static ArrayList<Activity> acitvitys = new ArrayList<Activity>();

	private static final HanyuPinyinOutputFormat PINYIN_FORMAT = new HanyuPinyinOutputFormat();
	static {
		PINYIN_FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		PINYIN_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		PINYIN_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static void openUri(Context ctx, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * True when a network is connected. A null context means the application's.
	 */
	public static boolean checkNetwork(Context ctx) {
		if (ctx == null) {
			ctx = QApplication.getInstance().getAppContext();
		}
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * The first UDP port from port upwards that can be bound now.
	 */
	public static int getAvailablePort(int port) {
		for (int p = port; p < port + 100; p++) {
			try {
				new DatagramSocket(p).close();
				return p;
			} catch (IOException e) {
				Logger.i("Util", "port in use:" + p);
			}
		}
		return port;
	}

	/**
	 * Drops everything but digits, '*' and '#', e.g. "+86 138-0013" gives "861380013".
	 */
	public static String adjustNumber(String number) {
		return number == null ? "" : number.replaceAll("[^0-9*#]", "");
	}

	/**
	 * Each Chinese character becomes its own lowercase syllable; a run of other characters stays
	 * as one segment. Segments are joined by "_": "张三" gives "zhang_san", "Tom" gives "Tom".
	 */
	public static String getPinYin(String name) {
		if (name == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		StringBuilder other = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN_FORMAT);
			} catch (Exception e) {
				Logger.printErrorMessage(e);
			}
			if (pinyins == null || pinyins.length == 0) {
				other.append(c);
				continue;
			}
			appendSegment(result, other.toString());
			other.setLength(0);
			appendSegment(result, pinyins[0]);
		}
		appendSegment(result, other.toString());
		return result.toString();
	}

	private static void appendSegment(StringBuilder sb, String segment) {
		if (segment.length() == 0) {
			return;
		}
		if (sb.length() > 0) {
			sb.append('_');
		}
		sb.append(segment);
	}

	/**
	 * True when key appears in the name's whole pinyin or in its initials, ignoring case: "张三"
	 * matches "zhangs" and "zs".
	 */
	public static boolean matchPinYin(String name, String key) {
		String keyStr = key.toLowerCase();
		StringBuilder full = new StringBuilder();
		StringBuilder initials = new StringBuilder();
		for (String syllable : getPinYin(name).toLowerCase().split("_")) {
			if (syllable.length() > 0) {
				full.append(syllable);
				initials.append(syllable.charAt(0));
			}
		}
		return full.indexOf(keyStr) >= 0 || initials.indexOf(keyStr) >= 0;
	}

	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhoneNumber(String number) {
		return number != null && number.matches("1[0-9]{10}");
	}

	public static String makeUUID() {
		return UUID.randomUUID().toString();
	}

	public static String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	public static int DipToPixels(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getPhoneWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it; null gives null.
	 */
	public static String toUTF8String(InputStream is) throws IOException {
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	/** The integer value of str, or -1 when it is not one. */
	public static int strToInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
