/*
 * Runs adding, loading, editing and deleting a web contact through QCore events against the
 * account server started by TestServer. Each step waits for its reply event and then checks the
 * contacts the server stored for account 1001. A second test stops the server right after starting
 * it and checks that a load reports failure.
 */
package com.calbevex.QQVoice.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbevex.QQVoice.Events;
import com.calbevex.QQVoice.TestServer;
import com.calbevex.QQVoice.core.QCore;
import com.calbevex.QQVoice.data.bean.Contact;
import com.calbevex.QQVoice.data.bean.WebContact;
import com.calbevex.server.AccountServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebContactSyncTest {

	/**
	 * Needed for the cast of the load event's untyped object to ArrayList<Contact>.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void addLoadEditDeleteThroughDataCore() throws Exception {
		// Stopped in finally, so a failed assertion does not leave the server running.
		AccountServer server = TestServer.start();
		try {
			Events events = Events.listen();
			QCore qcore = QCore.getInstance();
			WebContact contact = new WebContact();
			contact.setName("王五");
			contact.setNumber(WebContact.NUMBERTYPE_MOBILE, "移动电话", "13911112222");
			qcore.postCoreEvent(QCore.Q_ADD_CONTACT, contact);
			assertEquals(Boolean.TRUE, events.await(QCore.Q_ADD_CONTACT, 10000));
			// Read after the add event: the contact now carries the id under which the server
			// stored it.
			String serverId = contact.getID();
			assertTrue(server.account("1001").contacts.containsKey(serverId));

			qcore.postCoreEvent(QCore.Q_LOAD_SERVER_CONTACTS);
			ArrayList<Contact> loaded = (ArrayList<Contact>) events.await(QCore.Q_UPDATE_WEB_CONTACTS, 10000);
			assertEquals(1, loaded.size());
			assertEquals("王五", loaded.get(0).getName());
			assertEquals(serverId, loaded.get(0).getID());
			assertTrue(loaded.get(0).containNumber("13911112222"));

			Contact edited = loaded.get(0);
			edited.setName("王小五");
			qcore.postCoreEvent(QCore.Q_UPDATE_CONTACT, edited);
			events.await(QCore.Q_UPDATE_CONTACT, 10000);
			// The edit is checked on the server side: the stored entry for that id contains the
			// new name.
			assertTrue(server.account("1001").contacts.get(serverId).contains("王小五"));

			qcore.postCoreEvent(QCore.Q_DELETE_CONTACT, edited);
			events.await(QCore.Q_DELETE_CONTACT, 10000);
			assertTrue(server.account("1001").contacts.isEmpty());
		} finally {
			server.stop();
		}
	}

	@Test
	public void failedLoadSaysSo() throws Exception {
		// The app is still pointed at the stopped server's port, so the load cannot succeed.
		TestServer.start().stop();
		Events events = Events.listen();
		QCore.getInstance().postCoreEvent(QCore.Q_LOAD_SERVER_CONTACTS);
		events.await(QCore.Q_LOAD_WEBCONTACT_FAIL, 10000);
	}
}
