/*
 * Tests the main tab screen. An ongoing notification with id 0x0a is posted. Each tab click
 * switches the tab tag and moves the highlight colour, checked by sampling a pixel of each tab's
 * top icon. Back asks before exiting: cancel keeps the screen, and a second back shows a new
 * dialog. The app's exit path finishes the screen and removes the notification.
 */
package com.calbevex.QQVoice.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.calbevex.QQVoice.QApplication;
import com.garlero.idingling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {

	/**
	 * ARGB colours expected at the sampled pixel of an unselected and a selected tab icon.
	 */
	private static final int NORMAL = 0xff9e9e9e;
	private static final int FOCUS = 0xff1e88e5;

	private static int iconColor(TabMainActivity tabs, int id) {
		RadioButton button = (RadioButton) tabs.findViewById(id);
		// Index 1 of getCompoundDrawables is the top drawable; pixel (4, 4) is taken as the icon's
		// colour.
		return ((BitmapDrawable) button.getCompoundDrawables()[1]).getBitmap().getPixel(4, 4);
	}

	@Test
	public void tabsSwitchBackAsksAndExitEndsTheApp() {
		TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
		NotificationManager nm = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification running = shadowOf(nm).getNotification(0x0a);
		assertNotNull(running);
		// The notification must be ongoing, so the user cannot swipe it away.
		assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		assertEquals("tag_dialpad", tabs.getTabHost().getCurrentTabTag());
		assertEquals(FOCUS, iconColor(tabs, R.id.tab_dialpad));
		int[] ids = { R.id.tab_record, R.id.tab_contacts, R.id.tab_more };
		String[] tags = { "tag_record", "tag_contacts", "tag_more" };
		int previous = R.id.tab_dialpad;
		// Each click must select its tag, highlight its own icon, and return the previous tab's
		// icon to normal.
		for (int i = 0; i < ids.length; i++) {
			tabs.findViewById(ids[i]).performClick();
			assertEquals(tags[i], tabs.getTabHost().getCurrentTabTag());
			assertEquals(FOCUS, iconColor(tabs, ids[i]));
			assertEquals(NORMAL, iconColor(tabs, previous));
			previous = ids[i];
		}

		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// Cancel only dismisses the dialog; the screen keeps running.
		ask.findViewById(R.id.negativeButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(tabs.isFinishing());
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second back shows a new dialog rather than the dismissed one.
		assertTrue(ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());

		// OK runs QApplication.onAppExit before the process is killed.
		QApplication.getInstance().onAppExit();
		assertTrue(tabs.isFinishing());
		// Exiting also removes the ongoing notification.
		assertNull(shadowOf(nm).getNotification(0x0a));
	}
}
