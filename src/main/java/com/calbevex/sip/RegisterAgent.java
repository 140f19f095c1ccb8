package com.calbevex.sip;

import com.calbevex.zoolu.sip.provider.SipProvider;

public class RegisterAgent {
	public RegisterAgent(SipProvider provider, String from_url, String contact_url, String username,
			String realm, String passwd, RegisterAgentListener listener, CoreConfig config, String qvalue,
			String icsi) {
	}

	public boolean register() {
		return false;
	}

	public boolean unregister() {
		return false;
	}

	public void halt() {
	}
}
