package com.calbevex.sip;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.calbevex.QQVoice.QApplication;
import com.calbevex.zoolu.net.IpAddress;

/**
 * The SIP account and agent settings SIPEngine fills in before it builds its agents.
 */
public class CoreConfig {

	/** Call end reasons passed to SIPListener.onCallEnd. */
	public static final int RR_OK = 0;
	public static final int RR_TIMEOUT = 408;

	private static CoreConfig instance;

	public String username;
	public String passwd;
	public String realm;
	public String contact_url;
	public String from_url;
	public boolean mmtel = false;
	public String qvalue = null;
	/** Registration expiry and keep-alive interval, in seconds. */
	public int refresh_time = 600;

	public static synchronized CoreConfig getInstance() {
		if (instance == null) {
			instance = new CoreConfig();
		}
		return instance;
	}

	public Context getContext() {
		return QApplication.getInstance().getAppContext();
	}

	/** "manufacturer model", with spaces turned into '_' for the user agent. */
	public String getDevInfo() {
		return (Build.MANUFACTURER + "_" + Build.MODEL).replace(' ', '_');
	}

	public String getLocalIpAddress() {
		return IpAddress.localIpAddress;
	}

	public static String getClientInfo() {
		return "Android " + Build.VERSION.RELEASE + " " + Build.MODEL;
	}

	public static String getDevID() {
		return Settings.Secure.getString(QApplication.getInstance().getAppContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
