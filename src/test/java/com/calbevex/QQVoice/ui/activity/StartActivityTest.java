/*
 * Tests StartActivity's routing. With no stored user it opens LoginActivity and finishes. With uid
 * 1001 stored it opens TabMainActivity and SIP registration against a local Sipp server succeeds.
 */
package com.calbevex.QQVoice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.Events;
import com.calbevex.QQVoice.Sipp;
import com.calbevex.QQVoice.core.QCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void newUserGetsLoginAndStoredUserLogsInToTabs() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		Sipp server = Sipp.server(16064);
		try {
			ConfigUtil.setString("UID", "1001");
			// The listener is created before the screen starts, so the success reported during
			// start-up can be awaited.
			Events events = Events.listen();
			start = Robolectric.buildActivity(StartActivity.class).setup().get();
			next = shadowOf(start).getNextStartedActivity();
			assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
			events.await(QCore.Q_REGISTER_SUCCESS, 10000);
		} finally {
			server.stop();
		}
	}
}
