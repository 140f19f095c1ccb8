package com.calbevex.QQVoice.ui.activity;

import android.app.Activity;

public class LoginActivity extends Activity {
	public static boolean isFirstRegist = false;
}
