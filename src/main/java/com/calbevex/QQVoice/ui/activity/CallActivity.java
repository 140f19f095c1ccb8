package com.calbevex.QQVoice.ui.activity;

import android.app.Activity;
import android.content.Context;

public class CallActivity extends Activity {
	public static void callIn(Context context, String number) {
	}
}
