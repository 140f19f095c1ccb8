package com.calbevex.sip;

/**
 * What a RegisterAgent reports back.
 */
public interface RegisterAgentListener {
	/** The server answered the REGISTER with 200. */
	public void onRegisterSuccess();

	/** The server refused the REGISTER with a final code. */
	public void onRegisterFailure(int code);

	/** No answer came within the retransmission time. */
	public void onRetryRegister(int code);

	/** The registration has to be done again from the start. */
	public void onReRegister();
}
