package com.calbevex.QQVoice.ui.activity;

import android.app.Activity;

public class MoreActivity extends Activity {
}
