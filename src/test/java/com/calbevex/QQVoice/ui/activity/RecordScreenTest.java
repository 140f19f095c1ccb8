/*
 * Tests the call record screen with one contact having two numbers and one stranger. Thirteen call
 * logs give two rows, newest first, with the contact's row labelled by name. The contact's detail
 * list shows ten entries, then the rest on demand. A single delete and a clear-all must both
 * survive a reload from the database. row builds a row view straight from the adapter and reads
 * its name text; confirm presses OK on the latest dialog.
 */
package com.calbevex.QQVoice.ui.activity;

import static com.calbevex.QQVoice.Events.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.QQVoice.Events;
import com.calbevex.QQVoice.TestServer;
import com.calbevex.QQVoice.core.QCore;
import com.calbevex.QQVoice.data.bean.RecordData;
import com.calbevex.QQVoice.data.bean.WebContact;
import com.calbevex.server.AccountServer;
import com.garlero.idingling.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {

	/**
	 * Measures and lays out a tall list, then builds the row directly with getView, so positions
	 * off screen can still be read.
	 */
	private static String row(ListView list, int position) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
	}

	private static void confirm() {
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.positiveButton).performClick();
	}

	@Test
	public void recordsShowNewestFirstWithNamesDetailsPageAndDeletesStay() throws Exception {
		AccountServer http = TestServer.start();
		try {
			Events events = Events.listen();
			QCore qcore = QCore.getInstance();
			WebContact wang = new WebContact();
			wang.setName("老王");
			wang.setNumber(WebContact.NUMBERTYPE_MOBILE, "移动电话", "13600000001");
			wang.setNumber(WebContact.NUMBERTYPE_HOME, "家庭电话", "01088880001");
			qcore.postCoreEvent(QCore.Q_ADD_CONTACT, wang);
			events.await(QCore.Q_ADD_CONTACT, 10000);
			qcore.postCoreEvent(QCore.Q_LOAD_SERVER_CONTACTS);

			// calls to both of the contact's numbers, then the newest one from a stranger
			long t = System.currentTimeMillis() - 100000;
			String[] numbers = { "13600000001", "01088880001" };
			for (int i = 0; i < 12; i++) {
				// Twelve calls alternate between the contact's two numbers, 1 s apart; i=11, to
				// 01088880001, is the contact's newest.
				qcore.postCoreEvent(QCore.Q_ADD_CALLLOG, new RecordData(numbers[i % 2], RecordData.RECORD_CALLOUT, t + i * 1000,
						"语音通话 通话时长:00:0" + (i % 10)));
			}
			// The stranger's missed call at t+12000 is the newest of all, so it is expected first.
			qcore.postCoreEvent(QCore.Q_ADD_CALLLOG, new RecordData("13500000009", RecordData.RECORD_CALLMISS, t + 12000,
					"语音通话 通话时长:00:00"));
			// Awaits update events until one carries at least two rows, meaning both the contact
			// and the stranger have been processed.
			while (((ArrayList<?>) events.await(QCore.Q_UPDATE_CALLLOGS, 10000)).size() < 2) {
			}

			// the load from the database at start (TabMainActivity posts event 11), then the screen
			qcore.postCoreEvent(QCore.Q_LOAD_CALLLOGS);
			events.await(QCore.Q_UPDATE_CALLLOGS, 10000);
			final RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
			final ListView records = (ListView) screen.findViewById(R.id.records_list);
			idleUntil(() -> records.getAdapter().getCount() > 0);
			assertEquals(2, records.getAdapter().getCount());
			// A row reads number/name; the stranger has no contact, so the number fills both
			// parts.
			assertEquals("13500000009/13500000009", row(records, 0));
			// All twelve calls to both numbers collapse into one row, shown with the newest number
			// and the contact's name.
			assertEquals("01088880001/老王", row(records, 1));

			// details of the contact: ten, then the last two on demand
			records.performItemClick(null, 1, 1);
			final ListView details = (ListView) screen.findViewById(R.id.info_list);
			idleUntil(() -> details.getAdapter().getCount() == 10);
			final View more = screen.findViewById(R.id.loading_tv);
			assertEquals(View.VISIBLE, more.getVisibility());
			// The first tap loads the remaining two; the second finds nothing more and hides the
			// loader.
			more.performClick();
			idleUntil(() -> details.getAdapter().getCount() == 12);
			more.performClick();
			idleUntil(() -> more.getVisibility() == View.GONE);
			assertEquals(12, details.getAdapter().getCount());
			// The left title button goes back from details to the record list.
			screen.findViewById(R.id.btn_title_leftbutton).performClick();
			assertEquals(View.VISIBLE, screen.findViewById(R.id.record_linearlayout).getVisibility());

			// delete one, then clear all: both stay done after a reload
			records.getOnItemLongClickListener().onItemLongClick(records, null, 0, 0);
			confirm();
			assertEquals(1, records.getAdapter().getCount());
			// Gives the delete time to reach the database before reloading.
			Thread.sleep(300);
			qcore.postCoreEvent(QCore.Q_LOAD_CALLLOGS);
			events.await(QCore.Q_UPDATE_CALLLOGS, 10000);
			idleUntil(() -> records.getAdapter().getCount() == 1 && row(records, 0).endsWith("老王"));

			// The right title button clears all records after confirmation.
			screen.findViewById(R.id.btn_title_rightbutton).performClick();
			confirm();
			assertEquals(0, records.getAdapter().getCount());
			Thread.sleep(300);
			qcore.postCoreEvent(QCore.Q_LOAD_CALLLOGS);
			events.await(QCore.Q_UPDATE_CALLLOGS, 10000);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, records.getAdapter().getCount());
		} finally {
			http.stop();
		}
	}
}
