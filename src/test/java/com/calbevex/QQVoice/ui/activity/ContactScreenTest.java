/*
 * Tests the contacts screen in two modes. In local mode it works against a Robolectric
 * ContactsProvider under the contacts authority, where addOutside writes rows the way another app
 * would and phoneNames reads them back as name:number. That test covers section sorting, jumping
 * from the letter bar, search by character, digits or initials, add, edit, delete, reload after an
 * outside change, and a nameless contact. In cloud mode it works against the account server,
 * covering add, edit, delete and a failed load. names renders the adapter as section header plus
 * name per row, and pick taps a row and chooses from its menu.
 */
package com.calbevex.QQVoice.ui.activity;

import static com.calbevex.QQVoice.Events.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calbevex.QQVoice.Events;
import com.calbevex.QQVoice.TestServer;
import com.calbevex.QQVoice.core.QCore;
import com.calbevex.QQVoice.data.bean.LocalContact;
import com.calbevex.QQVoice.ui.adapter.ContactListAdapter;
import com.calbevex.host.ContactsProvider;
import com.calbevex.server.AccountServer;
import com.garlero.idingling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactScreenTest {

	/** A contact added by another app, straight into the phone's contacts. */
	private static void addOutside(String name, String number) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// The raw contact id from the returned URI ties the name row and the phone row to one
		// contact.
		long raw = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(StructuredName.DISPLAY_NAME, name);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		// The same values are reused; StructuredName.DISPLAY_NAME and Phone.NUMBER map to the same
		// data column, so the number replaces the name in the phone row.
		v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, number);
		v.put(Phone.TYPE, Phone.TYPE_MOBILE);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
	}

	private static String phoneNames() {
		StringBuilder sb = new StringBuilder();
		// Sorted by display name and joined as name:number with spaces; try-with-resources closes
		// the cursor.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME)) {
			while (c.moveToNext()) {
				sb.append(c.getString(0)).append(':').append(c.getString(1)).append(' ');
			}
		}
		return sb.toString().trim();
	}

	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		ContactListAdapter adapter = (ContactListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The expected strings show only the first row of a section carrying its letter, for
			// example W王八 followed by plain 王百.
			sb.append(adapter.getHeader(i)).append(adapter.getItem(i).getName()).append(' ');
		}
		return sb.toString().trim();
	}

	/** Fills and confirms the add or edit form. */
	private static void fillForm(String name, String number) {
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.name_et)).setText(name);
		((EditText) form.findViewById(R.id.number_et)).setText(number);
		form.findViewById(R.id.positiveButton).performClick();
	}

	/** Taps row position and picks call (0), edit (1) or delete (2). */
	private static void pick(ListView list, int position, int item) {
		// A null view is enough for the click listener here; position is also passed as the id.
		list.performItemClick(null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void localContactsSortJumpSearchAndEdit() throws Exception {
		// Gives ContentResolver calls in this test a working contacts provider.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		addOutside("张三", "13800000001");
		addOutside("李四", "13800000002");
		addOutside("Alice", "138-0000-0003");
		for (int i = 0; i < 12; i++) {
			addOutside("王" + "一二三四五六七八九十百千".charAt(i), "1390000000" + i);
		}
		ContactActivity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.contact_listview);
		// 3 named contacts plus 12 王 contacts gives 15 rows.
		idleUntil(() -> list.getAdapter().getCount() == 15);
		// Sections come out as A, L, W, Z; within W, 王八 sorts before 王百.
		assertTrue(names(list).startsWith("AAlice L李四 W王八 王百 "));
		assertTrue(names(list).endsWith(" Z张三"));

		// the letter W on the RapidView jumps to the first 王
		View letters = screen.findViewById(R.id.letterlistview);
		// y is the middle of slot 23 when the letter bar's height is split into 28 equal slots,
		// the slot the test expects to be W.
		float y = (23 + 0.5f) * letters.getHeight() / 28;
		long t = SystemClock.uptimeMillis();
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, y, 0));
		// Measuring and laying out at 480×150 creates row views, so the scroll position set by the
		// jump can be read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 150);
		// Position 2 is the first 王 after Alice and 李四; a top within 40 px of zero means the jump
		// scrolled it to the top.
		int top = list.getChildAt(2 - list.getFirstVisiblePosition()).getTop();
		assertTrue(top >= 0 && top < 40);

		EditText search = (EditText) screen.findViewById(R.id.search_et);
		// Each query is cleared back to empty before the next one is typed.
		search.setText("李");
		assertEquals("L李四", names(list));
		search.setText("");
		// Matches all three 138 numbers, including Alice's hyphenated one, so separators are
		// ignored; the 139 numbers contain 90000000 and do not match.
		search.setText("80000000");
		assertEquals("AAlice L李四 Z张三", names(list));
		search.setText("");
		// Initials match: zs finds 张三.
		search.setText("zs");
		assertEquals("Z张三", names(list));
		search.setText("");

		screen.findViewById(R.id.btn_title_rightbutton).performClick();
		// An empty name is refused with a toast and nothing is added.
		fillForm("", "13700000000");
		assertEquals(screen.getString(R.string.contact_name_is_empty), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.btn_title_rightbutton).performClick();
		fillForm("Bob", "13700000000");
		// The new contact reaches the list (16 rows) and the phone's contacts.
		idleUntil(() -> list.getAdapter().getCount() == 16);
		assertTrue(phoneNames().contains("Bob:13700000000"));

		// Bob now sorts at position 1, after Alice in section A.
		pick(list, 1, 1); // Bob
		fillForm("Bobby", "13700000009");
		// The edit is written back to the phone's contacts.
		idleUntil(() -> phoneNames().contains("Bobby:13700000009"));

		// Position 2 is now 李四, after Alice and Bob; delete asks for confirmation.
		pick(list, 2, 2); // 李四
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 15 && !phoneNames().contains("李四"));

		// a change made outside the app reloads the list
		addOutside("赵六", "13800000006");
		// The list reloads by itself after an insert made outside the app.
		idleUntil(() -> list.getAdapter().getCount() == 16);
		// Row 15 is the last one, 赵六, which sorts after 张三; choosing call starts CallActivity.
		pick(list, 15, 0);
		assertEquals(CallActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// a contact without a name still gets its number
		LocalContact nameless = new LocalContact();
		// An empty name does not stop the number from being written; it reads back with nothing
		// before the colon.
		nameless.setName("");
		nameless.setNumber(Phone.TYPE_MOBILE, null, "13700000001");
		assertTrue(nameless.add());
		assertTrue(phoneNames().contains(":13700000001"));
	}

	@Test
	public void cloudContactsLoadAddEditDeleteAndFailure() throws Exception {
		AccountServer http = TestServer.start();
		try {
			ContactActivity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
			View switcher = screen.findViewById(R.id.contact_switch_sv);
			long t = SystemClock.uptimeMillis();
			// A swipe across the switcher from x=20 to its right edge flips the screen to the
			// other list.
			switcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
			switcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, switcher.getWidth() - 10, 10, 0));
			final ListView list = (ListView) screen.findViewById(R.id.contact_listview);
			QCore.getInstance().postCoreEvent(QCore.Q_LOAD_SERVER_CONTACTS);
			// Waits until the server contacts have been loaded before adding one.
			Events.listen().await(QCore.Q_UPDATE_WEB_CONTACTS, 10000);

			screen.findViewById(R.id.btn_title_rightbutton).performClick();
			fillForm("周七", "13600000007");
			// Adding in this mode sends the contact to account 1001 on the server.
			idleUntil(() -> list.getAdapter().getCount() == 1);
			assertEquals(1, http.account("1001").contacts.size());
			// Reloading from the server shows the same contact, filed under Z.
			QCore.getInstance().postCoreEvent(QCore.Q_LOAD_SERVER_CONTACTS);
			idleUntil(() -> names(list).equals("Z周七"));

			pick(list, 0, 1);
			fillForm("周小七", "13600000008");
			// The edit reaches the server with both the new name and the new number.
			idleUntil(() -> http.account("1001").contacts.values().toString().contains("周小七"));
			assertTrue(http.account("1001").contacts.values().toString().contains("13600000008"));

			pick(list, 0, 2);
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			// Delete removes the contact on the server and from the list.
			idleUntil(() -> http.account("1001").contacts.isEmpty() && list.getAdapter().getCount() == 0);

			// With the server stopped, the next load fails and shows a toast; stopping again in
			// finally is harmless to the test.
			http.stop();
			QCore.getInstance().postCoreEvent(QCore.Q_LOAD_SERVER_CONTACTS);
			idleUntil(() -> screen.getString(R.string.contact_get_web_contact_fail).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			http.stop();
		}
	}
}
