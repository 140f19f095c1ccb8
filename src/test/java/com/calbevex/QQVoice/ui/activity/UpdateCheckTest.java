/*
 * Starts the stub account server, builds TabMainActivity under Robolectric and checks the dialog
 * that awaitDialog returns: its negative button is visible, today's date is stored under
 * checkVersionDate, and a click on its positive button starts an activity whose data is the
 * server's version.url. It then sets version.forced to 1, clears the stored date and builds the
 * activity again, expecting a second dialog with the negative button gone. The server is stopped
 * in finally, so a failing assertion does not leave it running.
 */
package com.calbevex.QQVoice.ui.activity;

import static com.calbevex.QQVoice.Events.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.TestServer;
import com.calbevex.server.AccountServer;
import com.garlero.idingling.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Test
	public void newerVersionShowsDialogWhoseButtonOpensItsUrl() throws Exception {
		AccountServer server = TestServer.start();
		try {
			TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
			Dialog optional = awaitDialog(null);
			assertNotNull(optional);
			assertEquals(View.VISIBLE, optional.findViewById(R.id.negativeButton).getVisibility());
			assertEquals(new SimpleDateFormat("yyyy年MM月DD").format(new Date()), ConfigUtil.getString("checkVersionDate"));
			optional.findViewById(R.id.positiveButton).performClick();
			assertEquals(server.data.getProperty("version.url"),
					shadowOf(tabs).getNextStartedActivity().getData().toString());

			// once a day: a new start asks again only when the stored day is not today
			server.data.setProperty("version.forced", "1");
			server.data.setProperty("version.desc", "");
			ConfigUtil.setString("checkVersionDate", "");
			Robolectric.buildActivity(TabMainActivity.class).setup();
			Dialog forced = awaitDialog(optional);
			assertNotNull(forced);
			assertEquals(View.GONE, forced.findViewById(R.id.negativeButton).getVisibility());
		} finally {
			server.stop();
		}
	}
}
