/*
 * Stand-in for the SIP stack's client transaction: sends one request over the provider,
 * retransmits it (T1 doubling up to T2) until an answer comes, and reports the answer, or a
 * timeout after SipStack.transaction_timeout. For an INVITE, a provisional answer ends the
 * retransmissions and the timeout, since the callee may ring for long.
 */
package com.calbevex.zoolu.sip.transaction;

import com.calbevex.zoolu.sip.message.Message;
import com.calbevex.zoolu.sip.provider.SipProvider;
import com.calbevex.zoolu.sip.provider.SipStack;

import java.util.Timer;
import java.util.TimerTask;

public class TransactionClient implements SipProvider.SipProviderListener {

	public interface TransactionClientListener {
		void onTransProvisionalResponse(TransactionClient tc, Message resp);

		void onTransFinalResponse(TransactionClient tc, Message resp);

		void onTransTimeout(TransactionClient tc);
	}

	private final SipProvider provider;
	private final Message request;
	private final String host;
	private final int port;
	private final TransactionClientListener listener;
	private Timer timer;
	private boolean done = false;

	public TransactionClient(SipProvider provider, Message request, String host, int port,
			TransactionClientListener listener) {
		this.provider = provider;
		this.request = request;
		this.host = host;
		this.port = port;
		this.listener = listener;
	}

	/** Sends the request; false when it could not be sent. */
	public synchronized boolean request() {
		provider.addSipProviderListener(this);
		if (!provider.sendMessage(request, host, port)) {
			terminate();
			return false;
		}
		timer = new Timer("TransactionClient", true);
		scheduleRetransmission(SipStack.retransmission_timeout);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (finish()) {
					listener.onTransTimeout(TransactionClient.this);
				}
			}
		}, SipStack.transaction_timeout);
		return true;
	}

	private void scheduleRetransmission(final long delay) {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (TransactionClient.this) {
					if (!done) {
						provider.sendMessage(request, host, port);
						scheduleRetransmission(Math.min(delay * 2, SipStack.max_retransmission_timeout));
					}
				}
			}
		}, delay);
	}

	private synchronized boolean finish() {
		if (done) {
			return false;
		}
		terminate();
		return true;
	}

	/** Stops retransmitting and waiting; later answers are ignored. */
	public synchronized void terminate() {
		done = true;
		if (timer != null) {
			timer.cancel();
		}
		provider.removeSipProviderListener(this);
	}

	@Override
	public void onReceivedMessage(SipProvider sipProvider, Message msg) {
		if (msg.isRequest() || !request.getCallId().equals(msg.getCallId())
				|| msg.getCSeqNumber() != request.getCSeqNumber() || !request.getMethod().equals(msg.getCSeqMethod())) {
			return;
		}
		if (msg.getStatusCode() < 200) {
			synchronized (this) {
				if (done) {
					return;
				}
				if (request.getMethod().equals("INVITE") && timer != null) {
					timer.cancel();
				}
			}
			listener.onTransProvisionalResponse(this, msg);
		} else if (finish()) {
			listener.onTransFinalResponse(this, msg);
		}
	}
}
