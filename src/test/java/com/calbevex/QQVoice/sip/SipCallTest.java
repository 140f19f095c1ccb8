package com.calbevex.QQVoice.sip;

import static org.junit.Assert.assertEquals;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.Events;
import com.calbevex.QQVoice.Sipp;
import com.calbevex.QQVoice.core.QCore;
import com.calbevex.sip.SIPEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SipCallTest {

	/** The screens' tests (CallScreenTest) run the rest of outgoing and incoming calls through the same events. */
	@Test
	public void busyCodeAndPeerHangupReachTheUi() throws Exception {
		Sipp server = Sipp.server(16062);
		try {
			Events events = Events.sipLogin();
			QCore qcore = QCore.getInstance();

			qcore.postCoreEvent(QCore.Q_CALL_OUT, "4000");
			assertEquals(486, events.await(QCore.Q_CALL_END, 10000));

			qcore.postCoreEvent(QCore.Q_CALL_OUT, "9000");
			events.await(QCore.Q_CALL_RING, 10000);
			events.await(QCore.Q_CALL_OK, 10000);
			events.await(QCore.Q_CALL_END, 10000);
			assertEquals(SIPEngine.CALLSTATE_IDLE, SIPEngine.callState);
		} finally {
			server.stop();
		}
	}

	@Test
	public void callEventsCountOnlyInTheirState() throws Exception {
		Events events = Events.listen();
		QCore.getInstance();
		SIPEngine engine = SIPEngine.getSIPEngine();
		SIPEngine.callState = SIPEngine.CALLSTATE_ON;
		ConfigUtil.setString("ServerDomain", "127.0.0.1");
		engine.call("9000"); // busy: no second call is placed
		engine.onCallIncoming("13900003333"); // busy: neither taken nor reported
		engine.onCallCanceling(); // only an unanswered incoming call can be cancelled
		engine.onCallRinging(); // only an outgoing call rings
		assertEquals(SIPEngine.CALLSTATE_ON, SIPEngine.callState);
		engine.onCallClosing();
		assertEquals(SIPEngine.CALLSTATE_IDLE, SIPEngine.callState);
		events.await(QCore.Q_CALL_END, 1000);
		engine.onCallIncoming("13900003333");
		assertEquals("13900003333", events.await(QCore.Q_CALL_IN, 1000));
		assertEquals(SIPEngine.CALLSTATE_INCOMING, SIPEngine.callState);
		engine.onCallAccepted(); // an incoming call is answered by answerCall, not by the peer
		assertEquals(SIPEngine.CALLSTATE_INCOMING, SIPEngine.callState);
	}
}
