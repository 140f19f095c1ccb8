package com.calbevex.QQVoice.Common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbevex.QQVoice.core.QCore;

/**
 * Logs in to SIP again (event 101) when the network comes back.
 */
public class NetCheckReceiver extends BroadcastReceiver {

	private static final String TAG = "NetCheckReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Util.checkNetwork(context)) {
			Logger.i(TAG, "network connected, relogin");
			QCore.getInstance().postCoreEvent(QCore.Q_SIP_RELOGIN, null, true);
		}
	}
}
