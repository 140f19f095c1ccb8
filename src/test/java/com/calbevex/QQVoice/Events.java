package com.calbevex.QQVoice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.calbevex.QQVoice.core.QCore;
import com.calbevex.QQVoice.core.UIEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * Records QCore's UI events, as a screen would receive them, so a test can wait for one.
 */
public class Events implements UIEventListener {

	private final List<Object[]> received = new ArrayList<Object[]>();

	public static Events listen() {
		Events events = new Events();
		QCore.getInstance().addUIListener(events);
		return events;
	}

	@Override
	public synchronized void onUIEvent(Object source, int event, Object obj) {
		received.add(new Object[] { event, obj });
		notifyAll();
	}

	/** Waits for the next event with this code and returns its object, dropping it from the list. */
	public synchronized Object await(int event, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			for (Object[] e : received) {
				if ((Integer) e[0] == event) {
					received.remove(e);
					return e[1];
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				fail("no event " + event + " within " + millis + " ms");
			}
			wait(left);
		}
	}

	/** Runs the main looper until done holds, as the screen would go on showing. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("not done in time");
	}

	/** The next dialog shown after previous. */
	public static Dialog awaitDialog(final Dialog previous) throws InterruptedException {
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Logs in to SIP (event 100) and waits for the registration (102); the events that follow. */
	public static Events sipLogin() throws InterruptedException {
		Events events = listen();
		QCore.getInstance().postCoreEvent(QCore.Q_SIP_LOGIN);
		events.await(QCore.Q_REGISTER_SUCCESS, 10000);
		return events;
	}
}
