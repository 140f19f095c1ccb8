package com.calbevex.QQVoice.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.core.QCore;
import com.garlero.idingling.R;

/**
 * The more tab: log out (event 119), forget the account so the next start asks to log in, and
 * show the login screen.
 */
public class MoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		findViewById(R.id.btn_title_rightbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QCore.getInstance().postCoreEvent(QCore.Q_LOGOUT);
				ConfigUtil.setString("UID", "");
				startActivity(new Intent(MoreActivity.this, LoginActivity.class));
				if (getParent() != null) {
					getParent().finish();
				}
				finish();
			}
		});
	}
}
