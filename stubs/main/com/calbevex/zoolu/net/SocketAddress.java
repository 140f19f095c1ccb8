/*
 * Stand-in for the SIP stack's SocketAddress: an address and a port, written "address:port".
 */
package com.calbevex.zoolu.net;

public class SocketAddress {

	private final IpAddress ipAddress;
	private final int port;

	public SocketAddress(IpAddress ipAddress, int port) {
		this.ipAddress = ipAddress;
		this.port = port;
	}

	@Override
	public String toString() {
		return ipAddress + ":" + port;
	}
}
