/*
 * Drives the call screens end to end against a Sipp server and checks the call records they leave
 * behind. One test dials out from the dial pad, checks the number shown, sends a key, and hangs
 * up. A second runs three incoming scripts (answered, refused, cancelled by the caller), each
 * expected to finish the screen and write a record of a given type. The last builds quick numbers
 * from call logs, opens the quick panel with a swipe, deletes an entry, and checks it stays
 * deleted. awaitRecord polls RecordManager for a record newer than a timestamp taken just before
 * each call.
 */
package com.calbevex.QQVoice.ui.activity;

import static com.calbevex.QQVoice.Events.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevex.QQVoice.Events;
import com.calbevex.QQVoice.Sipp;
import com.calbevex.QQVoice.TestServer;
import com.calbevex.QQVoice.core.QCore;
import com.calbevex.QQVoice.data.RecordManager;
import com.calbevex.QQVoice.data.bean.RecordData;
import com.calbevex.QQVoice.data.bean.WebContact;
import com.calbevex.server.AccountServer;
import com.calbevex.sip.SIPEngine;
import com.garlero.idingling.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

	/**
	 * Re-reads the status text on every call so idleUntil can wait for a given status to appear.
	 */
	private static String status(Activity call) {
		return ((TextView) call.findViewById(R.id.callstatus_tv)).getText().toString();
	}

	/** The newest record of number, once the call screen has added it. */
	private static RecordData awaitRecord(String number, long after) throws InterruptedException {
		// queryData takes a list of numbers, so the single number is wrapped.
		ArrayList<String> numbers = new ArrayList<String>();
		numbers.add(number);
		for (int i = 0; i < 100; i++) {
			ArrayList<RecordData> oldestFirst = RecordManager.getInstance().queryData(numbers, 0, false);
			// The time check skips records left by earlier calls to the same number, such as the
			// 4000 call or earlier loop cases.
			if (!oldestFirst.isEmpty() && oldestFirst.get(oldestFirst.size() - 1).getTime() >= after) {
				return oldestFirst.get(oldestFirst.size() - 1);
			}
			Thread.sleep(50);
		}
		// Gives up after about 5 s (100 × 50 ms); callers either assert non-null or fail when
		// dereferencing.
		return null;
	}

	@Test
	public void outgoingCallFromTheDialPad() throws Exception {
		Sipp server = Sipp.server(16067);
		try {
			Events.sipLogin();
			PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
			// Dialing with an empty number only shows a toast and starts no call.
			phone.findViewById(R.id.call_button).performClick();
			assertEquals(phone.getString(R.string.call_number_is_empty), ShadowToast.getTextOfLatestToast());
			// 1, 3, 9, 9, then delete removes the last 9, leaving 139; the 8 below makes 1398, as
			// checked when the call screen opens.
			for (int id : new int[] { R.id.d_one, R.id.d_three, R.id.d_nine, R.id.d_nine, R.id.del_button }) {
				phone.findViewById(id).performClick();
			}
			phone.findViewById(R.id.d_eight).performClick();
			// Taken just before dialing so awaitRecord ignores any older record for 1398.
			long before = System.currentTimeMillis();
			phone.findViewById(R.id.call_button).performClick();
			// Robolectric records the started activity instead of launching it, so the call screen
			// is built from that intent.
			Intent dial = shadowOf(phone).getNextStartedActivity();
			final CallActivity call = Robolectric.buildActivity(CallActivity.class, dial).setup().get();
			assertEquals("1398", ((TextView) call.findViewById(R.id.number_tv)).getText().toString());
			// Both statuses must appear in order: dialing first, then in progress once the server
			// answers.
			idleUntil(() -> status(call).equals(call.getString(R.string.card_title_dialing)));
			idleUntil(() -> status(call).equals(call.getString(R.string.card_title_in_progress)));
			// The key pressed during the call is expected to reach the server as a message
			// containing Signal=5, checked below.
			call.findViewById(R.id.d_five).performClick();
			Thread.sleep(300);
			call.findViewById(R.id.btn_cancel_call).performClick();
			idleUntil(call::isFinishing);
			RecordData record = awaitRecord("1398", before);
			assertNotNull(record);
			assertEquals(RecordData.RECORD_CALLOUT, record.getType());
			// The record content is the call duration in mm:ss form.
			assertTrue(record.getContent().matches("\\d\\d:\\d\\d"));
			// Gives the BYE time to reach the server before its log is read.
			Thread.sleep(300);
			assertTrue(server.messages().contains("Signal=5"));
			assertTrue(server.messages().contains("BYE sip:callee@"));

			// refused by the callee: the screen closes too
			final CallActivity busy = Robolectric.buildActivity(CallActivity.class,
					new Intent(dial).putExtra("number", "4000")).setup().get();
			// Per the comment above, the callee refuses 4000; the only check is that the screen
			// closes on its own.
			idleUntil(busy::isFinishing);
		} finally {
			server.stop();
		}
	}

	@Test
	public void incomingCallAnsweredRefusedAndCancelled() throws Exception {
		Sipp server = Sipp.server(16068);
		try {
			Events.sipLogin();
			Robolectric.buildActivity(TabMainActivity.class).setup();
			// The local SIP port is needed so each caller script sends its INVITE to the app.
			int port = SIPEngine.getSIPEngine().sipProvider.getPort();
			// Each case is caller script, action, expected record type: answered gives 3, refused
			// and caller-cancelled give 4. The cancel case clicks nothing, so the caller ends the
			// call.
			String[][] cases = { { "caller", "accept", "3" }, { "caller", "refuse", "4" }, { "caller_cancel", "", "4" } };
			for (String[] c : cases) {
				long before = System.currentTimeMillis();
				Sipp caller = Sipp.caller(c[0], port);
				final Intent[] ring = new Intent[1];
				// The ringing screen is started on the application context, so its intent is read
				// there; the array lets the lambda store it.
				idleUntil(() -> (ring[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
				final CallActivity call = Robolectric.buildActivity(CallActivity.class, ring[0]).setup().get();
				assertEquals(View.VISIBLE, call.findViewById(R.id.accept_button).getVisibility());
				String number = ((TextView) call.findViewById(R.id.number_tv)).getText().toString();
				if (c[1].equals("accept")) {
					call.findViewById(R.id.accept_button).performClick();
					assertEquals(call.getString(R.string.card_title_in_progress), status(call));
				} else if (c[1].equals("refuse")) {
					call.findViewById(R.id.refuse_button).performClick();
				}
				idleUntil(call::isFinishing);
				// The caller script must finish successfully within 10 s, so the app's answer or
				// refusal reached it.
				assertTrue(caller.succeeded(10000));
				// The number shown on the ringing screen is used to look up the record written for
				// this case.
				assertEquals(Integer.parseInt(c[2]), awaitRecord(number, before).getType());
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void quickNumbersListTheMostCalledAndDeletedOnesStayOut() throws Exception {
		AccountServer http = TestServer.start();
		try {
			Events events = Events.listen();
			// Adding the contact gives the quick list a name to show for 13700001111.
			WebContact friend = new WebContact();
			friend.setName("老李");
			friend.setNumber(WebContact.NUMBERTYPE_MOBILE, "移动电话", "13700001111");
			QCore.getInstance().postCoreEvent(QCore.Q_ADD_CONTACT, friend);
			events.await(QCore.Q_ADD_CONTACT, 10000);
			// 1111 is called three times, 2222 twice and 3333 once, giving three distinct quick
			// numbers with 1111 ranked first.
			String[] calls = { "13700001111", "13700002222", "13700001111", "13700003333", "13700002222", "13700001111" };
			for (String number : calls) {
				QCore.getInstance().postCoreEvent(QCore.Q_ADD_CALLLOG, new RecordData(number, RecordData.RECORD_CALLOUT,
						System.currentTimeMillis(), "语音通话 通话时长:00:01"));
			}
			// Call logs are processed asynchronously, so this waits up to about 2 s for all three
			// quick numbers.
			for (int i = 0; i < 100 && RecordManager.getInstance().getCloneQuickNumbers().size() < 3; i++) {
				Thread.sleep(20);
			}

			PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
			assertFalse(phone.isShowQuickLayout());
			View panels = phone.findViewById(R.id.rl_quick).getRootView();
			long t = SystemClock.uptimeMillis();
			// A leftward swipe from x=300 to x=60 on the root view opens the quick panel.
			panels.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
			panels.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 205, 0));
			panels.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 205, 0));
			assertTrue(phone.isShowQuickLayout());

			ListView list = (ListView) phone.findViewById(R.id.lv_quick_numbers);
			// Idling lays out the list rows so getChildAt returns views.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(3, list.getAdapter().getCount());
			View first = list.getChildAt(0);
			assertEquals("老李", ((TextView) first.findViewById(R.id.tv_quick_name)).getText().toString());
			assertEquals("13700001111", ((TextView) first.findViewById(R.id.tv_quick_number)).getText().toString());
			// Row 1 is 2222, the second most called, as the check after the reload confirms.
			list.getChildAt(1).findViewById(R.id.iv_quick_dele_number).performClick();
			assertEquals(2, list.getAdapter().getCount());

			// the deleted number stays out when the list is loaded again
			QCore.getInstance().postCoreEvent(QCore.Q_ADD_CALLLOG, new RecordData("13700002222", RecordData.RECORD_CALLOUT,
					System.currentTimeMillis(), "语音通话 通话时长:00:01"));
			// Even after another call to 2222, reloading must leave it out, so the deletion is
			// stored and not just removed from the view.
			QCore.getInstance().postCoreEvent(QCore.Q_LOAD_QUICK_NUMBERS);
			Thread.sleep(500);
			assertFalse(RecordManager.getInstance().getCloneQuickNumbers().contains("13700002222"));

			// Tapping a quick number closes the panel and puts the number in the dial field.
			list.performItemClick(list.getChildAt(0), 0, 0);
			assertFalse(phone.isShowQuickLayout());
			assertEquals("13700001111", ((TextView) phone.findViewById(R.id.phone_et)).getText().toString());
		} finally {
			http.stop();
		}
	}
}
