/*
 * Receives the keep-alive alarm and, if a network is available, posts Q_SIP_KEEPALIVE so SIPCore
 * registers again; with no network that tick is skipped.
 */
package com.calbevex.QQVoice.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbevex.QQVoice.Common.Logger;
import com.calbevex.QQVoice.Common.Util;

public class SIPTimerReceiver extends BroadcastReceiver {
	private static final String TAG = "SIPTimerReceiver";
	public static final String ALARM_INTENT = "com.garlero.idingling.alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Util.checkNetwork(null)) {
			Logger.i(TAG, "have keep alive ");
			QCore.getInstance().postCoreEvent(QCore.Q_SIP_KEEPALIVE);
		}
	}

}
