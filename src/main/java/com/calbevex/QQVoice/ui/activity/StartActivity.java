package com.calbevex.QQVoice.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.core.QCore;

/**
 * The launcher: a stored UID logs in to SIP (event 100) and opens the main tabs; otherwise the
 * login screen.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TextUtils.isEmpty(ConfigUtil.getUserUid())) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			QCore.getInstance().postCoreEvent(QCore.Q_SIP_LOGIN);
			startActivity(new Intent(this, TabMainActivity.class));
		}
		finish();
	}
}
