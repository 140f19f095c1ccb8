package com.calbevex.QQVoice.ui.activity;

import android.app.Activity;

public class PhoneActivity extends Activity {
	public boolean isShowQuickLayout() {
		return false;
	}

	public void initQuickLayout() {
	}
}
