/*
 * Application object that publishes itself as the static instance, so ConfigUtil, Util and others
 * can reach the app context. It also ties the phone's contacts to the core: it watches them for
 * changes and triggers a first load. onAppExit tears down SIP, the core threads, notifications and
 * open activities in that order.
 */
package com.calbevex.QQVoice;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.ContactsContract;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.core.QCore;
import com.calbevex.QQVoice.core.SIPCore;

import java.util.ArrayList;

public class QApplication extends Application {

	/**
	 * Set only in onCreate, so getInstance returns null before the application is created.
	 */
	private static QApplication instance;
	private ContentObserver contactObserver;
	/**
	 * Guards against registering or unregistering the observer twice; both methods are
	 * synchronized, so a check and its update happen together.
	 */
	private boolean contactObserving = false;

	public static QApplication getInstance() {
		return instance;
	}

	public Context getAppContext() {
		return getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before anything calls getInstance, including the QCore work posted below.
		instance = this;
		// A change in the phone's contacts reloads them; pending reloads collapse into one.
		contactObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				QCore.getInstance().postCoreEvent(QCore.Q_LOAD_LOCAL_CONTACTS, null, true);
			}
		};
		registerContactObserver();
		// The first load of local contacts, posted without the flag the observer passes.
		QCore.getInstance().postCoreEvent(QCore.Q_LOAD_LOCAL_CONTACTS);
	}

	public synchronized void registerContactObserver() {
		if (!contactObserving) {
			// With true, a change under any URI below the contacts authority also reaches
			// onChange.
			getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, contactObserver);
			contactObserving = true;
		}
	}

	public synchronized void unRegisterContactObserver() {
		if (contactObserving) {
			getContentResolver().unregisterContentObserver(contactObserver);
			contactObserving = false;
		}
	}

	/**
	 * Stops SIP (event 105, handled at once, since the core threads quit right after), quits the
	 * core threads, removes the running notification and finishes every open activity.
	 */
	public void onAppExit() {
		QCore qcore = QCore.getInstance();
		SIPCore.getInstance(qcore).handleCoreEvent(QCore.Q_SIP_STOP, null);
		qcore.onExit();
		unRegisterContactObserver();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		// Loops over a copy, so the loop stays valid if finishing an activity changes
		// Util.acitvitys.
		for (Activity activity : new ArrayList<Activity>(Util.acitvitys)) {
			activity.finish();
		}
		Util.acitvitys.clear();
	}
}
