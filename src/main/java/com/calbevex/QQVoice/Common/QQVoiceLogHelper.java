package com.calbevex.QQVoice.Common;

import com.calbevex.QQVoice.http.service.impl.CommonInfoServiceImpl;

/**
 * Collects the log lines of a SIP login; a failed login mails them through log2email.
 */
public class QQVoiceLogHelper {

	private static QQVoiceLogHelper instance;
	private final StringBuffer reportStrBuffer = new StringBuffer();

	public static synchronized QQVoiceLogHelper getInstance() {
		if (instance == null) {
			instance = new QQVoiceLogHelper();
		}
		return instance;
	}

	public void addLogInfo(String info) {
		Logger.i("QQVoiceLog", info);
		reportStrBuffer.append(Util.formatTime(System.currentTimeMillis())).append(' ').append(info).append('\n');
	}

	public void clearReportStrBuffer() {
		reportStrBuffer.setLength(0);
	}

	/**
	 * Sends the collected lines on a thread of its own, titled with the user and the error code.
	 */
	public void asyncSendLoginReport(final String username, final String errorCode) {
		final String content = reportStrBuffer.toString();
		new Thread("LoginReport") {
			@Override
			public void run() {
				new CommonInfoServiceImpl().log2email("login failed:" + username + " " + errorCode, content);
			}
		}.start();
	}
}
