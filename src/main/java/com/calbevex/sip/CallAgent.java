package com.calbevex.sip;

import com.calbevex.zoolu.sip.provider.SipProvider;

public class CallAgent {
	public CallAgent(SipProvider provider, CallAgentListener listener, CoreConfig config) {
	}

	public void listen() {
	}

	public boolean call(String number, boolean video) {
		return false;
	}

	public void hangup() {
	}

	public boolean accept() {
		return false;
	}

	public void info(char key, int duration) {
	}
}
