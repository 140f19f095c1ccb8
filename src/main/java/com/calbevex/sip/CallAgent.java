/*
 * Drives a single SIP call as a small state machine (IDLE, OUTGOING, INCOMING, ACTIVE), shared by
 * the app's public calls and the provider and transaction callbacks. States are read and changed
 * under the object lock. Each method notes which listener event to fire and fires it after the
 * lock is released. Dialog data (Call-ID, tagged From and To, remote target, CSeq, the INVITE and
 * its last response) is set when a call starts and reused for every later message in it.
 */
package com.calbevex.sip;

import com.calbevex.QQVoice.Common.Logger;
import com.calbevex.zoolu.sip.message.Message;
import com.calbevex.zoolu.sip.provider.SipProvider;
import com.calbevex.zoolu.sip.provider.SipStack;
import com.calbevex.zoolu.sip.transaction.TransactionClient;

import java.util.UUID;

/**
 * One call at a time over the provider. Outgoing: INVITE to the number at the realm, a 401/407
 * answered once with digest authentication, 180/183 ringing, 200 acknowledged and accepted, a
 * final error refused, no answer a timeout. Incoming (while listening): 180 sent and the caller
 * reported; accept answers 200. hangup sends BYE in a call, CANCEL while ringing out, 486 to an
 * unanswered incoming call. The peer's BYE closes the call, its CANCEL cancels it.
 * onStatusChanged reports SIPEngine's CALL_* states. Listener calls are made outside the lock.
 */
public class CallAgent implements SipProvider.SipProviderListener, TransactionClient.TransactionClientListener {

	private static final String TAG = "CallAgent";
	/**
	 * Call states; every transition happens while this object's lock is held.
	 */
	private static final int IDLE = 0, OUTGOING = 1, INCOMING = 2, ACTIVE = 3;

	private final SipProvider provider;
	private final CallAgentListener listener;
	private final CoreConfig config;

	private int state = IDLE;
	/**
	 * Set by listen and cleared by the first INVITE taken, so each listen admits one incoming
	 * call; INVITEs at other times get 486.
	 */
	private boolean listening = false;
	/**
	 * Allows one digest retry per call, so a second 401 or 407 ends the call as refused.
	 */
	private boolean authTried;
	private String callId, localParty, remoteParty, remoteTarget;
	private long cseq;
	private Message invite;
	private Message lastResponse;
	/**
	 * INVITE answers from an older transaction, such as the one replaced by the authenticated
	 * resend, are ignored by comparing against this reference.
	 */
	private TransactionClient inviteTransaction;

	public CallAgent(SipProvider provider, CallAgentListener listener, CoreConfig config) {
		this.provider = provider;
		this.listener = listener;
		this.config = config;
		// Receives every message the provider gets; onReceivedMessage keeps only requests.
		provider.addSipProviderListener(this);
	}

	/** Takes the next incoming call. */
	public synchronized void listen() {
		listening = true;
	}

	public boolean call(String number, boolean video) {
		synchronized (this) {
			if (state != IDLE) {
				return false;
			}
			// The Call-ID and From tag are new for each call; To has no tag until a 2xx supplies
			// it.
			callId = UUID.randomUUID() + "@" + provider.getViaAddress();
			localParty = "<sip:" + config.from_url + ">;tag=" + newTag();
			remoteTarget = "sip:" + number + "@" + config.realm;
			remoteParty = "<" + remoteTarget + ">";
			cseq = 0;
			authTried = false;
			// State is set before the lock is released, so a second call sees OUTGOING and returns
			// false.
			state = OUTGOING;
		}
		listener.onStatusChanged(SIPEngine.CALL_RING, "calling " + number);
		// A failed first send puts the agent back to IDLE so another call can start.
		if (!sendInvite(null, null)) {
			synchronized (this) {
				state = IDLE;
			}
			return false;
		}
		return true;
	}

	private synchronized boolean sendInvite(String authHeader, String authorization) {
		// Each INVITE, including the authenticated resend, takes the next CSeq: 1 for the first, 2
		// for the retry.
		Message req = newRequest("INVITE", remoteTarget, ++cseq);
		req.addHeader("Contact", "<sip:" + config.contact_url + ">");
		req.addHeader("User-Agent", SipStack.ua_info);
		if (authorization != null) {
			req.addHeader(authHeader, authorization);
		}
		req.setBody("application/sdp", sdp());
		invite = req;
		// The new transaction replaces the old one, so late answers to the unauthenticated INVITE
		// no longer match.
		inviteTransaction = new TransactionClient(provider, req, serverHost(), serverPort(), this);
		return inviteTransaction.request();
	}

	public void hangup() {
		int was;
		synchronized (this) {
			was = state;
			// State goes to IDLE before any message is built, so answers still in flight find the
			// call ended; a 2xx that arrives after this is acknowledged and then closed with BYE.
			state = IDLE;
			if (was == ACTIVE) {
				request("BYE", null, null);
			} else if (was == OUTGOING) {
				// The CANCEL copies the INVITE's Via branch, From, Call-ID, CSeq number and To.
				Message cancel = inviteSibling("CANCEL", invite.getHeader("To"));
				new TransactionClient(provider, cancel, serverHost(), serverPort(), this).request();
			} else if (was == INCOMING) {
				respond(invite, 486, "Busy Here");
			}
		}
		// Hangup is reported only if a call existed, and only after the lock is released.
		if (was != IDLE) {
			listener.onStatusChanged(SIPEngine.CALL_HANGUP, "hangup");
		}
	}

	public boolean accept() {
		synchronized (this) {
			if (state != INCOMING) {
				return false;
			}
			// The 200 carries the same To tag as the earlier 180, taken from localParty.
			Message ok = Message.newResponse(invite, 200, "OK", tagOf(localParty));
			ok.addHeader("Contact", "<sip:" + config.contact_url + ">");
			ok.setBody("application/sdp", sdp());
			send(ok, invite);
			state = ACTIVE;
		}
		listener.onStatusChanged(SIPEngine.CALL_ANSWER, "accepted");
		return true;
	}

	/** Sends the DTMF key in an INFO request (application/dtmf-relay) during a call. */
	public synchronized void info(char key, int duration) {
		if (state == ACTIVE) {
			// Key 5 with duration 160 gives the body Signal=5 CRLF Duration=160 CRLF.
			request("INFO", "application/dtmf-relay", "Signal=" + key + "\r\nDuration=" + duration + "\r\n");
		}
	}

	// ------------------------------------------------------------ messages

	private static String newTag() {
		// Eight characters of a random UUID, used as a dialog tag.
		return UUID.randomUUID().toString().substring(0, 8);
	}

	private static String tagOf(String party) {
		int i = party.indexOf(";tag=");
		// Returns the text after ;tag= up to the next parameter: "<sip:u@h>;tag=ab12;x=1" gives
		// "ab12", and no tag gives null.
		return i < 0 ? null : party.substring(i + 5).split(";")[0];
	}

	private String serverHost() {
		// realm must contain a colon; the host is everything before the last one.
		return config.realm.substring(0, config.realm.lastIndexOf(':'));
	}

	private int serverPort() {
		// The port is everything after the last colon: realm "host:5060" gives 5060.
		return Integer.parseInt(config.realm.substring(config.realm.lastIndexOf(':') + 1));
	}

	/** "host:port" of a SIP URI such as "sip:user@host:port;transport=udp" or "<sip:host>". */
	private static String[] hostPort(String uri) {
		// Drops any display name and angle brackets, then the sip: or sips: scheme.
		String s = uri.replaceAll("^.*<|>.*$", "").replaceFirst("^sips?:", "");
		s = s.substring(s.indexOf('@') + 1).split(";")[0];
		int colon = s.lastIndexOf(':');
		// Without a port, 5060 is used: "sip:user@host;transport=udp" gives host and 5060, while
		// "user@host:5080" gives host and 5080.
		return colon < 0 ? new String[] { s, "5060" } : new String[] { s.substring(0, colon), s.substring(colon + 1) };
	}

	private Message newRequest(String method, String uri, long number) {
		Message req = Message.newRequest(method, uri);
		// Each new request gets a new branch with the z9hG4bK prefix, plus rport, so it forms its
		// own transaction.
		req.addHeader("Via", "SIP/2.0/UDP " + provider.getViaAddress() + ":" + provider.getPort() + ";branch=z9hG4bK"
				+ UUID.randomUUID().toString().replace("-", "") + ";rport");
		req.addHeader("Max-Forwards", "70");
		req.addHeader("From", localParty);
		req.addHeader("To", remoteParty);
		req.addHeader("Call-ID", callId);
		// Callers pass the CSeq number: in-dialog requests take ++cseq, while the ACK of a 2xx
		// reuses the INVITE's number.
		req.addHeader("CSeq", number + " " + method);
		return req;
	}

	/** A CANCEL, or the ACK of a refusal: the INVITE's Via (so its branch), From, Call-ID and CSeq number. */
	private Message inviteSibling(String method, String to) {
		Message req = Message.newRequest(method, invite.getRequestUri());
		req.addHeader("Via", invite.getHeader("Via"));
		req.addHeader("Max-Forwards", "70");
		req.addHeader("From", invite.getHeader("From"));
		req.addHeader("To", to);
		req.addHeader("Call-ID", callId);
		req.addHeader("CSeq", invite.getCSeqNumber() + " " + method);
		return req;
	}

	/** An in-dialog request (BYE, INFO) to the remote target. */
	private void request(String method, String contentType, String body) {
		// Takes the next CSeq, so BYE and INFO numbers follow the INVITE's.
		Message req = newRequest(method, remoteTarget, ++cseq);
		if (body != null) {
			req.setBody(contentType, body);
		}
		String[] to = hostPort(remoteTarget);
		// Sent straight to the remote target's host and port, not through the realm.
		new TransactionClient(provider, req, to[0], Integer.parseInt(to[1]), this).request();
	}

	private void respond(Message req, int code, String reason) {
		// Responses to the call's INVITE share localParty's tag, so 180, 200, 486 and 487 belong
		// to one dialog; responses to other requests get a fresh tag.
		Message resp = Message.newResponse(req, code, reason, req == invite ? tagOf(localParty) : newTag());
		if (req == invite) {
			// Kept so a retransmitted INVITE can be answered again with the latest response.
			lastResponse = resp;
		}
		send(resp, req);
	}

	/** Sends a response to the address in the request's top Via. */
	private void send(Message resp, Message req) {
		// The second whitespace-separated field of the Via is its sent-by part: "SIP/2.0/UDP
		// host:5070;branch=x" gives host and 5070.
		String[] via = hostPort(req.getHeader("Via").split("\\s+")[1]);
		provider.sendMessage(resp, via[0], Integer.parseInt(via[1]));
	}

	private String sdp() {
		String ip = provider.getViaAddress();
		long id = System.currentTimeMillis() / 1000;
		// Offers PCMU, PCMA and telephone-event on the SIP port plus 1000, so SIP port 5060 gives
		// audio port 6060; the session id and version are the current time in seconds.
		return "v=0\r\no=- " + id + " " + id + " IN IP4 " + ip + "\r\ns=-\r\nc=IN IP4 " + ip + "\r\nt=0 0\r\n"
				+ "m=audio " + (provider.getPort() + 1000) + " RTP/AVP 0 8 101\r\na=rtpmap:0 PCMU/8000\r\n"
				+ "a=rtpmap:8 PCMA/8000\r\na=rtpmap:101 telephone-event/8000\r\n";
	}

	// ------------------------------------------------------------ answers to our requests

	@Override
	public void onTransProvisionalResponse(TransactionClient tc, Message resp) {
		int code = resp.getStatusCode();
		synchronized (this) {
			// Only 180 or 183 answers to the current INVITE, while still calling out, are passed
			// on.
			if (tc != inviteTransaction || state != OUTGOING || (code != 180 && code != 183)) {
				return;
			}
		}
		listener.onCallRinging();
	}

	@Override
	public void onTransFinalResponse(TransactionClient tc, Message resp) {
		int code = resp.getStatusCode();
		String method = resp.getCSeqMethod();
		// A final answer to BYE, whatever its code, reports the call closed.
		if (method.equals("BYE")) {
			listener.onCallClosed();
			return;
		}
		if (!method.equals("INVITE")) {
			return;
		}
		boolean accepted = false, refused = false;
		synchronized (this) {
			if (tc != inviteTransaction) {
				return;
			}
			if (code >= 200 && code < 300) {
				// The To of the 2xx carries the peer's tag, and its Contact becomes the target of
				// ACK, BYE and INFO.
				remoteParty = resp.getHeader("To");
				if (resp.getHeader("Contact") != null) {
					remoteTarget = resp.getHeader("Contact").replaceAll("^.*<|>.*$", "");
				}
				// The ACK of a 2xx reuses the INVITE's CSeq number with a new branch and goes
				// straight to the remote target.
				Message ack = newRequest("ACK", remoteTarget, invite.getCSeqNumber());
				String[] to = hostPort(remoteTarget);
				provider.sendMessage(ack, to[0], Integer.parseInt(to[1]));
				if (state == OUTGOING) {
					state = ACTIVE;
					accepted = true;
				} else {
					// hung up while the answer was on its way
					state = ACTIVE;
					request("BYE", null, null);
					state = IDLE;
				}
			} else {
				// A non-2xx final answer is acknowledged to the realm with the INVITE's branch
				// before any retry.
				provider.sendMessage(inviteSibling("ACK", resp.getHeader("To")), serverHost(), serverPort());
				if ((code == 401 || code == 407) && !authTried && state == OUTGOING) {
					authTried = true;
					// Retries with credentials, using Authorization for 401 and
					// Proxy-Authorization for 407; returning here skips the refusal report.
					sendInvite(code == 401 ? "Authorization" : "Proxy-Authorization",
							RegisterAgent.digest(resp, "INVITE", remoteTarget, config.username, config.passwd));
					return;
				}
				// Reported as refused only while calling out; after a hangup the error ends the
				// call silently.
				refused = state == OUTGOING;
				state = IDLE;
			}
		}
		Logger.i(TAG, "INVITE answered " + code);
		if (accepted) {
			listener.onStatusChanged(SIPEngine.CALL_ANSWER, "accepted");
			listener.onCallAccepted();
		} else if (refused) {
			listener.onStatusChanged(SIPEngine.CALL_FAIL, "refused " + code);
			listener.onCallRefused(code);
		}
	}

	@Override
	public void onTransTimeout(TransactionClient tc) {
		synchronized (this) {
			// Timeouts of other transactions, or timeouts after the call has moved on, are
			// ignored.
			if (tc != inviteTransaction || state != OUTGOING) {
				return;
			}
			state = IDLE;
		}
		listener.onStatusChanged(SIPEngine.CALL_FAIL, "timeout");
		listener.onCallTimeout();
	}

	// ------------------------------------------------------------ requests from the peer

	@Override
	public void onReceivedMessage(SipProvider sipProvider, Message msg) {
		if (!msg.isRequest()) {
			return;
		}
		String method = msg.getMethod();
		int event = 0;
		String caller = null;
		synchronized (this) {
			// The Call-ID decides whether a request belongs to the current call.
			boolean sameCall = msg.getCallId().equals(callId);
			if (method.equals("INVITE")) {
				if (sameCall && state == INCOMING) {
					// A repeated INVITE for the ringing call gets the last response again and does
					// not start a new call.
					send(lastResponse, msg); // retransmission
				} else if (state == IDLE && listening) {
					listening = false;
					invite = msg;
					callId = msg.getCallId();
					// The caller's From and Contact give the remote party and target; our To gets
					// a new tag that later responses to this INVITE reuse.
					localParty = msg.getHeader("To") + ";tag=" + newTag();
					remoteParty = msg.getHeader("From");
					remoteTarget = msg.getHeader("Contact") != null
							? msg.getHeader("Contact").replaceAll("^.*<|>.*$", "")
							: remoteParty.replaceAll("^.*<|>.*$", "");
					cseq = 0;
					state = INCOMING;
					respond(msg, 180, "Ringing");
					// The caller is the user part of the From URI: "Name <sip:1001@host>;tag=x"
					// gives 1001.
					caller = remoteParty.replaceAll("^.*<|>.*$", "").replaceFirst("^sips?:", "").split("[@;]")[0];
					// Local codes for the switch below: 1 incoming, 2 confirmed, 3 canceled, 4
					// closed.
					event = 1;
				} else {
					respond(msg, 486, "Busy Here");
				}
			} else if (method.equals("ACK")) {
				// An ACK in the active call confirms it.
				event = sameCall && state == ACTIVE ? 2 : 0;
			} else if (method.equals("CANCEL")) {
				if (sameCall && state == INCOMING) {
					respond(msg, 200, "OK");
					// The CANCEL gets 200, and the pending INVITE is closed with 487.
					respond(invite, 487, "Request Terminated");
					state = IDLE;
					event = 3;
				} else {
					respond(msg, 481, "Call/Transaction Does Not Exist");
				}
			} else if (method.equals("BYE")) {
				if (sameCall && state == ACTIVE) {
					respond(msg, 200, "OK");
					state = IDLE;
					event = 4;
				} else {
					respond(msg, 481, "Call/Transaction Does Not Exist");
				}
			} else {
				// Any other request, such as INFO or OPTIONS, is just answered with 200.
				respond(msg, 200, "OK");
			}
		}
		switch (event) {
		case 1:
			listener.onStatusChanged(SIPEngine.CALL_RING, "incoming");
			listener.onCallIncoming(caller);
			break;
		case 2:
			listener.onCallConfirmed();
			break;
		case 3:
			listener.onStatusChanged(SIPEngine.CALL_END, "canceled");
			listener.onCallCanceling();
			break;
		case 4:
			listener.onStatusChanged(SIPEngine.CALL_END, "closed");
			listener.onCallClosing();
			break;
		default:
			break;
		}
	}
}
