/*
 * Tests the login screen and logout against the account server and a Sipp server. Empty fields are
 * rejected locally without any HTTP request. A wrong password shows the server's message and
 * stores no user. A good login stores uid, number and password MD5 and opens the tabs. A password
 * the account server accepts but SIP refuses shows the login failure with the 403 code. Logout
 * sends an unregister with Expires: 0, clears records, quick numbers and web contacts, and makes
 * StartActivity send the user to login.
 */
package com.calbevex.QQVoice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.Common.EncryptUtil;
import com.calbevex.QQVoice.Events;
import com.calbevex.QQVoice.Sipp;
import com.calbevex.QQVoice.TestServer;
import com.calbevex.QQVoice.core.QCore;
import com.calbevex.QQVoice.data.ContactManager;
import com.calbevex.QQVoice.data.RecordManager;
import com.calbevex.QQVoice.data.bean.RecordData;
import com.calbevex.server.AccountServer;
import com.garlero.idingling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Types both fields and presses login.
	 */
	private static void type(LoginActivity login, String number, String password) {
		((EditText) login.findViewById(R.id.login_name)).setText(number);
		((EditText) login.findViewById(R.id.login_passwd)).setText(password);
		login.findViewById(R.id.btn_login_login).performClick();
	}

	/** The message of the next dialog the screen shows. */
	private static String awaitDialogText(Dialog previous) throws InterruptedException {
		// Passes the dialog seen before so an older dialog is not mistaken for the new one.
		return ((TextView) Events.awaitDialog(previous).findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void loginChecksFieldsAccountAndSip() throws Exception {
		AccountServer http = TestServer.start();
		// Clears any stored user so the screen starts logged out.
		ConfigUtil.setString("UID", "");
		Sipp sip = Sipp.server(16065);
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			type(login, "", "123456");
			assertEquals(login.getString(R.string.login_accountempty), ShadowToast.getTextOfLatestToast());
			type(login, "13800138000", "");
			assertEquals(login.getString(R.string.login_pwdempty), ShadowToast.getTextOfLatestToast());
			// Both empty-field cases were rejected before any request reached the account server.
			assertEquals(0, http.requests);

			type(login, "13800138000", "wrong");
			assertEquals("用户名或密码错误，请重新输入后再试!", awaitDialogText(null));
			// A refused login stores no user id.
			assertEquals("", ConfigUtil.getUserUid());

			type(login, "13800138000", "123456");
			// Copied to finals so the lambda can use them.
			final LoginActivity first = login;
			final Intent[] started = new Intent[1];
			Events.idleUntil(() -> (started[0] = shadowOf(first).getNextStartedActivity()) != null);
			Intent next = started[0];
			assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("1001", ConfigUtil.getUserUid());
			assertEquals("8801001", ConfigUtil.getString("Number"));
			// Only the MD5 of the password is stored.
			assertEquals(EncryptUtil.md5("123456"), ConfigUtil.getUserMd5Pswd());
			assertFalse(LoginActivity.isFirstRegist);
			assertTrue(login.isFinishing());

			// the account service takes a password the SIP server refuses: the refusal is shown
			http.account("1001").md5Password = EncryptUtil.md5("other");
			// A fresh login screen, since the first one finished after the successful login.
			login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			// Remembered so awaitDialogText waits for a dialog newer than this one.
			Dialog before = ShadowDialog.getLatestDialog();
			type(login, "13800138000", "other");
			// The account server accepts the new password, but the SIP server still expects the
			// old one, so registration fails with 403.
			assertEquals(login.getString(R.string.login_fail) + "(403)", awaitDialogText(before));
		} finally {
			sip.stop();
			http.stop();
		}
	}

	@Test
	public void logoutUnregistersForgetsAndAsksToLogIn() throws Exception {
		AccountServer http = TestServer.start();
		Sipp sip = Sipp.server(16066);
		try {
			Events events = Events.sipLogin();
			QCore qcore = QCore.getInstance();
			// One call log gives one record row and one quick number to be cleared later.
			qcore.postCoreEvent(QCore.Q_ADD_CALLLOG, new RecordData("13912345678", RecordData.RECORD_CALLOUT,
					System.currentTimeMillis(), "语音通话 通话时长:00:10"));
			qcore.postCoreEvent(QCore.Q_LOAD_SERVER_CONTACTS);
			// Waits up to about 2 s for the call log to be processed.
			for (int i = 0; i < 100 && RecordManager.getInstance().getCloneQuickNumbers().isEmpty(); i++) {
				Thread.sleep(20);
			}
			assertEquals(1, RecordManager.getInstance().getCloneIndexRecords().size());
			assertEquals(1, RecordManager.getInstance().getCloneQuickNumbers().size());

			MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
			// The title's right button logs out: login opens at once and the stored uid is
			// cleared.
			more.findViewById(R.id.btn_title_rightbutton).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
			assertEquals("", ConfigUtil.getUserUid());
			// Gives the unregister time to reach the server; Expires: 0 in a REGISTER ends the
			// registration.
			Thread.sleep(1000);
			assertTrue(sip.messages().contains("Expires: 0"));
			assertTrue(RecordManager.getInstance().getCloneIndexRecords().isEmpty());
			assertTrue(RecordManager.getInstance().getCloneQuickNumbers().isEmpty());
			assertTrue(ContactManager.getInstance().getCloneWebContacts().isEmpty());

			// With no stored user, StartActivity routes to login.
			Robolectric.buildActivity(StartActivity.class).setup();
			assertEquals(LoginActivity.class.getName(),
					shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		} finally {
			sip.stop();
			http.stop();
		}
	}
}
