/*
 * Stand-in for the SIP stack's IpAddress (the app's zoolu-based stack is not available here):
 * a small replacement with the members the app calls, backed by java.net.
 */
package com.calbevex.zoolu.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpAddress {

	/** The address the SIP provider binds to and puts in Via and Contact. */
	public static String localIpAddress = "127.0.0.1";

	private final InetAddress inetAddress;

	public IpAddress(InetAddress inetAddress) {
		this.inetAddress = inetAddress;
	}

	/**
	 * This stand-in serves a host whose SIP traffic stays on loopback, so the local address is the
	 * loopback one.
	 */
	public static void setLocalIpAddress() {
		localIpAddress = InetAddress.getLoopbackAddress().getHostAddress();
	}

	public static IpAddress getByName(String host) throws UnknownHostException {
		return new IpAddress(InetAddress.getByName(host));
	}

	public InetAddress getInetAddress() {
		return inetAddress;
	}

	@Override
	public String toString() {
		return inetAddress.getHostAddress();
	}
}
