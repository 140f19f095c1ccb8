/*
 * Stand-in for the SIP stack's provider: a UDP transport on one local port. Every SIP message
 * received goes to the registered listeners on the provider's receiver thread; messages are sent
 * as given.
 */
package com.calbevex.zoolu.sip.provider;

import com.calbevex.zoolu.sip.message.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipProvider {

	public interface SipProviderListener {
		void onReceivedMessage(SipProvider provider, Message message);
	}

	private final String viaAddress;
	private final DatagramSocket socket;
	private final CopyOnWriteArrayList<SipProviderListener> listeners = new CopyOnWriteArrayList<SipProviderListener>();

	public SipProvider(String viaAddress, int port) throws IOException {
		this.viaAddress = viaAddress;
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(viaAddress), port));
		Thread receiver = new Thread("SipProvider:" + port) {
			@Override
			public void run() {
				receive();
			}
		};
		receiver.setDaemon(true);
		receiver.start();
	}

	private void receive() {
		byte[] buf = new byte[65535];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				if (text.trim().length() == 0) {
					continue; // keep-alive
				}
				Message message = Message.parse(text);
				for (SipProviderListener listener : listeners) {
					listener.onReceivedMessage(this, message);
				}
			} catch (Exception e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getViaAddress() {
		return viaAddress;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public String getDefaultTransport() {
		return SipStack.default_transport_protocols[0];
	}

	public void addSipProviderListener(SipProviderListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeSipProviderListener(SipProviderListener listener) {
		listeners.remove(listener);
	}

	/** Sends the message to host:port over UDP; false when it could not be sent. */
	public boolean sendMessage(Message message, String host, int port) {
		try {
			byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void halt() {
		listeners.clear();
		socket.close();
	}
}
