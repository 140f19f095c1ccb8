/*
 * Stand-in for the SIP stack's global settings: the static fields the app sets before it builds
 * a SipProvider, read by the provider and the transactions.
 */
package com.calbevex.zoolu.sip.provider;

public class SipStack {

	public static int debug_level = 0;
	/** First retransmission interval of a request (T1), in ms. */
	public static long retransmission_timeout = 500;
	/** Longest retransmission interval (T2), in ms. */
	public static long max_retransmission_timeout = 4000;
	/** How long a request waits for an answer before it times out, in ms. */
	public static long transaction_timeout = 32000;
	public static String[] default_transport_protocols = { "udp" };
	public static int default_port = 5060;
	public static String ua_info = "";
	public static String qua_info = "";

	/**
	 * Loads no file: the settings are the fields above, which callers set directly.
	 */
	public static void init(String file) {
	}
}
