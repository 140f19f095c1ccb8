/*
 * The README's start: the host's part only. Robolectric stands in for the phone; this registers
 * the phone's contacts provider, which Robolectric lacks (ContactsProvider), runs the launcher as
 * Android would and prints the screen it reached. Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.calbevex.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;

import com.calbevex.QQVoice.ui.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		StartActivity launcher = Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		System.out.println("Screen reached: " + next.getComponent().getShortClassName());
	}
}
