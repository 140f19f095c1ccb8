package com.calbevex.QQVoice.Common;

import android.os.Handler;

import com.calbevex.QQVoice.http.result.UpdateResult;
import com.calbevex.QQVoice.http.service.impl.CommonInfoServiceImpl;

/**
 * Asks the service for the newest version on its own thread and always sends the handler one
 * message: 100 for a forced update, 101 for an optional one (obj is the UpdateResult), 102 when
 * there is none or the check failed.
 */
public class CheckVersionThread extends Thread {

	public static final int UPDATE_FORCED = 100;
	public static final int UPDATE_OPTIONAL = 101;
	public static final int UPDATE_NONE = 102;

	private Handler handler;

	public CheckVersionThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		UpdateResult result = new CommonInfoServiceImpl().checkUpdate();
		int what = UPDATE_NONE;
		if (result != null && result.isValid()) {
			what = result.getForced() == 1 ? UPDATE_FORCED : UPDATE_OPTIONAL;
		}
		handler.sendMessage(handler.obtainMessage(what, result));
	}
}
