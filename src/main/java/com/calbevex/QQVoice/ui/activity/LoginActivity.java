/*
 * Checks the number and password against the account service on a background thread, stores the
 * account, then waits for the SIP registration answer before leaving the screen. login() checks
 * the input, hashes the password with MD5 and disables the button. onUserInfo then runs on the
 * main thread and either re-enables the button with an error, or saves the UID, number and hash
 * and posts the SIP login. The isFirstRegist flag links the two halves: onUserInfo sets it, and
 * onUIEvent clears it on the first register answer, so one login opens the tabs or shows one
 * failure.
 */
package com.calbevex.QQVoice.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.Common.EncryptUtil;
import com.calbevex.QQVoice.core.QCore;
import com.calbevex.QQVoice.core.UIEventListener;
import com.calbevex.QQVoice.http.HttpUtil;
import com.calbevex.QQVoice.http.result.UserInfoResult;
import com.calbevex.QQVoice.http.service.impl.UserServiceImpl;
import com.calbevex.QQVoice.ui.view.CustomDialog;
import com.garlero.idingling.R;

/**
 * Number and password: the account service checks them (UserService.getUserInfo), the account
 * is stored, and the SIP login (event 100) opens the main tabs on 102.
 */
public class LoginActivity extends Activity implements UIEventListener {

	/** True from a login until its first SIP registration has answered. */
	public static boolean isFirstRegist = false;

	private EditText nameEt, passwdEt;
	private View loginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logins);
		nameEt = (EditText) findViewById(R.id.login_name);
		passwdEt = (EditText) findViewById(R.id.login_passwd);
		loginBtn = findViewById(R.id.btn_login_login);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		// Stays registered for the whole life of the screen so the register answer reaches it; it
		// is removed in onDestroy.
		QCore.getInstance().addUIListener(this);
	}

	@Override
	protected void onDestroy() {
		QCore.getInstance().removeUIListener(this);
		super.onDestroy();
	}

	private void login() {
		final String number = nameEt.getText().toString().trim();
		String password = passwdEt.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			Toast.makeText(this, R.string.login_accountempty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.login_pwdempty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the MD5 hash is sent to the service and stored.
		final String md5Password = EncryptUtil.md5(password);
		// Stays disabled until an answer comes, so one login runs at a time; each failure path
		// enables it again.
		loginBtn.setEnabled(false);
		Toast.makeText(this, R.string.login_loginning, Toast.LENGTH_SHORT).show();
		new Thread("Login") {
			@Override
			public void run() {
				// The network call runs off the main thread; its result, which may be null, is
				// handed back through runOnUiThread.
				final UserInfoResult result = new UserServiceImpl().getUserInfo(number, md5Password);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onUserInfo(result, md5Password);
					}
				});
			}
		}.start();
	}

	private void onUserInfo(UserInfoResult result, String md5Password) {
		if (result == null || !result.isValid()) {
			loginBtn.setEnabled(true);
			// A null result is reported as a network error; an invalid one shows the service's own
			// description.
			showFailure(result == null ? HttpUtil.getErrorInfoByCode(HttpUtil.ACCESS_NET_ERROR) : result.getDesc());
			return;
		}
		ConfigUtil.setString("UID", result.getUid());
		ConfigUtil.setString("Number", result.getNumber());
		ConfigUtil.setString("Password", md5Password);
		// Set before the SIP login is posted, so the register answer that follows is taken as this
		// login's.
		isFirstRegist = true;
		QCore.getInstance().postCoreEvent(QCore.Q_SIP_LOGIN);
	}

	private void showFailure(String text) {
		CustomDialog.showAlert(this, getString(R.string.login_fail), text, getString(R.string.dialog_btn_sure), null, null, null);
	}

	/**
	 * Only the answer to a login counts, taken by the screen still shown; it is handled on the
	 * main thread, after SIPEngine has read isFirstRegist.
	 */
	@Override
	public void onUIEvent(Object source, final int event, final Object obj) {
		if (event != QCore.Q_REGISTER_SUCCESS && event != QCore.Q_REGISTER_FAIL) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFirstRegist || isFinishing()) {
					return;
				}
				// Cleared before acting, so a second register answer does nothing.
				isFirstRegist = false;
				if (event == QCore.Q_REGISTER_SUCCESS) {
					startActivity(new Intent(LoginActivity.this, TabMainActivity.class));
					finish();
				} else {
					loginBtn.setEnabled(true);
					// The failure object from the event is shown in brackets after the failure
					// text.
					showFailure(getString(R.string.login_fail) + "(" + obj + ")");
				}
			}
		});
	}
}
