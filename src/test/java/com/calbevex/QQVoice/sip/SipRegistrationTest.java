/*
 * Checks that SIP registration against a local Sipp server survives a keep-alive alarm and a
 * network change, and how failures are handled. The first test waits for the keep-alive alarm,
 * fires it, and expects a fresh register success. It then delivers a connectivity broadcast and
 * expects another success. The second test shows that a refused password comes back as a 403
 * failure and is mailed to the account server. It also shows that a port where nothing answers
 * leads to the second server, whose domain is then stored.
 */
package com.calbevex.QQVoice.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.Common.EncryptUtil;
import com.calbevex.QQVoice.Common.NetCheckReceiver;
import com.calbevex.QQVoice.Events;
import com.calbevex.QQVoice.Sipp;
import com.calbevex.QQVoice.TestServer;
import com.calbevex.QQVoice.core.QCore;
import com.calbevex.server.AccountServer;
import com.calbevex.zoolu.sip.provider.SipStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SipRegistrationTest {

	@Test
	public void staysRegisteredThroughKeepAliveAndNetworkChange() throws Exception {
		Sipp server = Sipp.server(16061);
		try {
			Events events = Events.sipLogin();

			Context app = RuntimeEnvironment.getApplication();
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
			// the keep-alive alarm is set right after the success is reported
			ShadowAlarmManager.ScheduledAlarm keepAlive = null;
			// Polls up to 100 times at 20 ms, about 2 s, so a slightly late alarm does not fail
			// the test.
			for (int i = 0; i < 100 && keepAlive == null; i++) {
				Thread.sleep(20);
				keepAlive = alarms.getNextScheduledAlarm();
			}
			assertNotNull(keepAlive);
			// Sending the alarm's PendingIntent only queues the broadcast; idling the main looper
			// delivers it before the await starts.
			keepAlive.operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			events.await(QCore.Q_REGISTER_SUCCESS, 10000);

			// Calls the receiver directly with CONNECTIVITY_ACTION to simulate a network change;
			// the await then expects a new successful registration.
			new NetCheckReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			events.await(QCore.Q_REGISTER_SUCCESS, 10000);
		} finally {
			server.stop();
		}
	}

	@Test
	public void refusalIsReportedAndSilentServerSwitchesOnce() throws Exception {
		AccountServer http = TestServer.start();
		Sipp second = Sipp.server(6060);
		try {
			Events events = Events.listen();
			// Has the form of an MD5 hex digest but is not md5(Sipp.PASSWORD), which the server
			// accepts in the second half, so the server refuses it.
			ConfigUtil.setString("Password", "0123456789abcdef0123456789abcdef");
			QCore.getInstance().postCoreEvent(QCore.Q_SIP_LOGIN);
			// The awaited event carries the SIP status code, so 403 confirms a refusal rather than
			// a timeout.
			assertEquals(403, events.await(QCore.Q_REGISTER_FAIL, 10000));
			// The failure report reaches the account server asynchronously, so this waits up to
			// about 5 s (100 × 50 ms) before reading the first mail.
			for (int i = 0; i < 100 && http.mails.isEmpty(); i++) {
				Thread.sleep(50);
			}
			assertTrue(http.mails.get(0)[0].contains("8801001 403AS"));

			// nothing answers on the first server: after the retransmissions the second one is tried
			SipStack.transaction_timeout = 3000;
			ConfigUtil.setString("Password", EncryptUtil.md5(Sipp.PASSWORD));
			ConfigUtil.setString("ServerDomain", "127.0.0.1");
			// Nothing listens on 16099, so the first server never answers.
			ConfigUtil.setInt("ServerPort", 16099);
			QCore.getInstance().postCoreEvent(QCore.Q_SIP_LOGIN);
			events.await(QCore.Q_REGISTER_SUCCESS, 15000);
			// After the switch the configured domain is overwritten with the second server's
			// domain.
			assertEquals("sip2.voice.example", ConfigUtil.getString("ServerDomain"));
		} finally {
			second.stop();
			http.stop();
		}
	}
}
