package com.calbevex.QQVoice.ui.activity;

import android.app.Activity;

import com.calbevex.QQVoice.core.UIEventListener;

public class ContactActivity extends Activity implements UIEventListener {
	@Override
	public void onUIEvent(Object source, int event, Object obj) {
	}
}
