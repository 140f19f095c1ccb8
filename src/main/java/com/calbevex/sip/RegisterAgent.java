/*
 * Builds REGISTER requests by hand and sends each through its own TransactionClient to the host
 * and port taken from realm, with this agent as the listener for every transaction. register and
 * unregister both go through send, which resets the per-registration state and terminates any
 * transaction still running; request builds and sends one message. The final-response callback may
 * call request once more with digest credentials. State shared with the callbacks is guarded by
 * the object's monitor, and listener calls are made after that lock is released.
 */
package com.calbevex.sip;

import com.calbevex.QQVoice.Common.EncryptUtil;
import com.calbevex.QQVoice.Common.Logger;
import com.calbevex.zoolu.sip.message.Message;
import com.calbevex.zoolu.sip.provider.SipProvider;
import com.calbevex.zoolu.sip.provider.SipStack;
import com.calbevex.zoolu.sip.transaction.TransactionClient;

import java.util.UUID;

/**
 * Registers the user at the realm ("host:port"). A 401 or 407 is answered once with MD5 digest
 * authentication from username and passwd. 200 reports onRegisterSuccess, a final refusal
 * onRegisterFailure(code); no answer reports onRetryRegister(408) for a first registration and
 * onReRegister for the refresh of one that had succeeded. An unregister (expiry 0) reports nothing.
 */
public class RegisterAgent implements TransactionClient.TransactionClientListener {

	private static final String TAG = "RegisterAgent";

	private final SipProvider provider;
	/**
	 * qvalue and icsi may be null; a null one leaves its Contact parameter out.
	 */
	private final String fromUrl, contactUrl, username, realm, passwd, qvalue, icsi;
	private final RegisterAgentListener listener;
	private final CoreConfig config;
	private final String host;
	private final int port;

	/**
	 * Fresh for each send and reused by the authenticated retry, so both requests belong to one
	 * registration; cseq is never reset, so it keeps growing across every request this agent
	 * sends.
	 */
	private String callId, fromTag;
	private long cseq = 0;
	/**
	 * The expiry of the current send; 0 marks an unregister, whose answer is only logged.
	 */
	private int expires;
	/**
	 * Set once a challenge has been answered for this send, so a second 401 or 407 is reported as
	 * a failure instead of being answered again.
	 */
	private boolean authTried;
	/**
	 * Whether the last reported registration got a 2xx; a timeout uses it to choose onReRegister
	 * or onRetryRegister.
	 */
	private boolean registered = false;
	/**
	 * Never cleared: after halt, send returns false and every callback is ignored.
	 */
	private boolean halted = false;
	/**
	 * The newest transaction; callbacks from any other transaction are dropped.
	 */
	private TransactionClient transaction;

	public RegisterAgent(SipProvider provider, String from_url, String contact_url, String username,
			String realm, String passwd, RegisterAgentListener listener, CoreConfig config, String qvalue,
			String icsi) {
		this.provider = provider;
		this.fromUrl = from_url;
		this.contactUrl = contact_url;
		this.username = username;
		this.realm = realm;
		this.passwd = passwd;
		this.listener = listener;
		this.config = config;
		this.qvalue = qvalue;
		this.icsi = icsi;
		int colon = realm.lastIndexOf(':');
		host = colon < 0 ? realm : realm.substring(0, colon);
		port = colon < 0 ? 5060 : Integer.parseInt(realm.substring(colon + 1));
	}

	public boolean register() {
		return send(config.refresh_time);
	}

	public boolean unregister() {
		return send(0);
	}

	/** Stops the registration under way; no listener call follows. */
	public synchronized void halt() {
		halted = true;
		if (transaction != null) {
			transaction.terminate();
		}
	}

	private synchronized boolean send(int expires) {
		if (halted) {
			return false;
		}
		// The replaced transaction is terminated, and its late callbacks then fail the tc ==
		// transaction check.
		if (transaction != null) {
			transaction.terminate();
		}
		this.expires = expires;
		authTried = false;
		callId = UUID.randomUUID() + "@" + provider.getViaAddress();
		// The From tag is the bit pattern of a random double, in hex.
		fromTag = Long.toHexString(Double.doubleToLongBits(Math.random()));
		return request(null, null);
	}

	private boolean request(String authHeader, String authorization) {
		Message req = Message.newRequest("REGISTER", "sip:" + realm);
		// Every request, the retry included, gets a new branch made of z9hG4bK and a UUID without
		// hyphens, so each one starts a new transaction.
		req.addHeader("Via", "SIP/2.0/" + provider.getDefaultTransport().toUpperCase() + " " + provider.getViaAddress() + ":"
				+ provider.getPort() + ";branch=z9hG4bK" + UUID.randomUUID().toString().replace("-", "") + ";rport");
		req.addHeader("Max-Forwards", "70");
		req.addHeader("From", "<sip:" + fromUrl + ">;tag=" + fromTag);
		req.addHeader("To", "<sip:" + fromUrl + ">");
		req.addHeader("Call-ID", callId);
		// Pre-increment: the first request carries CSeq 1, its authenticated retry 2, and the next
		// send 3.
		req.addHeader("CSeq", ++cseq + " REGISTER");
		req.addHeader("Contact", "<sip:" + contactUrl + ">" + (qvalue != null ? ";q=" + qvalue : "")
				+ (icsi != null ? ";+g.3gpp.icsi-ref=" + icsi : "") + ";expires=" + expires);
		req.addHeader("Expires", String.valueOf(expires));
		req.addHeader("User-Agent", SipStack.ua_info);
		req.addHeader("X-QUA", SipStack.qua_info);
		if (authorization != null) {
			req.addHeader(authHeader, authorization);
		}
		// The transaction is stored before request() runs, so callbacks it fires already match the
		// field.
		transaction = new TransactionClient(provider, req, host, port, this);
		return transaction.request();
	}

	@Override
	public void onTransProvisionalResponse(TransactionClient tc, Message resp) {
	}

	@Override
	public void onTransFinalResponse(TransactionClient tc, Message resp) {
		int code = resp.getStatusCode();
		boolean report;
		synchronized (this) {
			// Answers to a halted agent or to a superseded transaction are ignored.
			if (halted || tc != transaction) {
				return;
			}
			// Only the first challenge is answered: a 401 is answered with Authorization and a 407
			// with Proxy-Authorization. The retry is sent while this lock is held and replaces
			// transaction.
			if ((code == 401 || code == 407) && !authTried) {
				authTried = true;
				request(code == 401 ? "Authorization" : "Proxy-Authorization",
						digest(resp, "REGISTER", "sip:" + realm, username, passwd));
				return;
			}
			// Only registrations (expires > 0) update registered and reach the listener.
			report = expires > 0;
			if (report) {
				registered = code >= 200 && code < 300;
			}
		}
		Logger.i(TAG, "REGISTER answered " + code);
		if (!report) {
			return;
		}
		// Any 2xx counts as success; any other final code, including a second challenge, goes to
		// onRegisterFailure.
		if (code >= 200 && code < 300) {
			listener.onRegisterSuccess();
		} else {
			listener.onRegisterFailure(code);
		}
	}

	@Override
	public void onTransTimeout(TransactionClient tc) {
		boolean wasRegistered;
		synchronized (this) {
			// A timed-out unregister is dropped like a stale or halted one.
			if (halted || tc != transaction || expires == 0) {
				return;
			}
			wasRegistered = registered;
		}
		Logger.i(TAG, "REGISTER timed out");
		if (wasRegistered) {
			listener.onReRegister();
		} else {
			listener.onRetryRegister(CoreConfig.RR_TIMEOUT);
		}
	}

	/**
	 * The value of an Authorization (or Proxy-Authorization) header answering the challenge of
	 * resp (RFC 2617, MD5, with qop=auth when the server offers it).
	 */
	static String digest(Message resp, String method, String uri, String username, String passwd) {
		String challenge = resp.getHeader(resp.getStatusCode() == 407 ? "Proxy-Authenticate" : "WWW-Authenticate");
		String realm = param(challenge, "realm");
		String nonce = param(challenge, "nonce");
		String opaque = param(challenge, "opaque");
		String qop = param(challenge, "qop");
		// With qop the response is md5(ha1:nonce:00000001:cnonce:auth:ha2); without qop it is
		// md5(ha1:nonce:ha2). The nonce count stays 00000001 because each challenge is answered
		// only once.
		String ha1 = EncryptUtil.md5(username + ":" + realm + ":" + passwd);
		String ha2 = EncryptUtil.md5(method + ":" + uri);
		StringBuilder auth = new StringBuilder("Digest username=\"" + username + "\", realm=\"" + realm + "\", nonce=\""
				+ nonce + "\", uri=\"" + uri + "\", algorithm=MD5");
		String response;
		if (qop != null && qop.contains("auth")) {
			String cnonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
			response = EncryptUtil.md5(ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + ha2);
			auth.append(", qop=auth, nc=00000001, cnonce=\"").append(cnonce).append('"');
		} else {
			response = EncryptUtil.md5(ha1 + ":" + nonce + ":" + ha2);
		}
		auth.append(", response=\"").append(response).append('"');
		if (opaque != null) {
			auth.append(", opaque=\"").append(opaque).append('"');
		}
		return auth.toString();
	}

	/** A parameter of a Digest challenge, unquoted, or null. */
	private static String param(String challenge, String name) {
		// The name must follow whitespace or a comma, so a name that ends another parameter's name
		// is not matched. Group 2 holds a quoted value without its quotes; group 3 holds an
		// unquoted value up to the next comma or whitespace. For example, qop="auth,auth-int"
		// yields auth,auth-int.
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("[\\s,]" + name + "=(\"([^\"]*)\"|([^,\\s]*))", java.util.regex.Pattern.CASE_INSENSITIVE)
				.matcher(challenge);
		return m.find() ? (m.group(2) != null ? m.group(2) : m.group(3)) : null;
	}
}
