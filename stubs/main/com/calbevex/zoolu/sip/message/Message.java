/*
 * Stand-in for the SIP stack's message class: one SIP request or response as text, with the
 * header and line access the agents use. Compact header names are read as their long forms.
 */
package com.calbevex.zoolu.sip.message;

import java.util.ArrayList;
import java.util.List;

public class Message {

	private static final String[][] COMPACT = { { "v", "Via" }, { "f", "From" }, { "t", "To" },
			{ "i", "Call-ID" }, { "m", "Contact" }, { "l", "Content-Length" }, { "c", "Content-Type" } };

	private String firstLine;
	private final List<String[]> headers = new ArrayList<String[]>();
	private String body = "";

	private Message(String firstLine) {
		this.firstLine = firstLine;
	}

	public static Message newRequest(String method, String requestUri) {
		return new Message(method + " " + requestUri + " SIP/2.0");
	}

	/**
	 * A response to req: its Via, From, To, Call-ID and CSeq, with toTag added to To when To has
	 * no tag yet.
	 */
	public static Message newResponse(Message req, int code, String reason, String toTag) {
		Message resp = new Message("SIP/2.0 " + code + " " + reason);
		for (String[] h : req.headers) {
			if (h[0].equalsIgnoreCase("Via")) {
				resp.addHeader("Via", h[1]);
			}
		}
		resp.addHeader("From", req.getHeader("From"));
		String to = req.getHeader("To");
		if (toTag != null && to.indexOf(";tag=") < 0) {
			to += ";tag=" + toTag;
		}
		resp.addHeader("To", to);
		resp.addHeader("Call-ID", req.getCallId());
		resp.addHeader("CSeq", req.getHeader("CSeq"));
		return resp;
	}

	public static Message parse(String text) {
		int split = text.indexOf("\r\n\r\n");
		String head = split < 0 ? text : text.substring(0, split);
		String[] lines = head.split("\r\n");
		Message msg = new Message(lines[0].trim());
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0) {
				msg.addHeader(longName(lines[i].substring(0, colon).trim()), lines[i].substring(colon + 1).trim());
			}
		}
		msg.body = split < 0 ? "" : text.substring(split + 4);
		return msg;
	}

	private static String longName(String name) {
		for (String[] pair : COMPACT) {
			if (pair[0].equalsIgnoreCase(name)) {
				return pair[1];
			}
		}
		return name;
	}

	public boolean isRequest() {
		return !firstLine.startsWith("SIP/2.0");
	}

	public String getMethod() {
		return isRequest() ? firstLine.substring(0, firstLine.indexOf(' ')) : getCSeqMethod();
	}

	public String getRequestUri() {
		return firstLine.split(" ")[1];
	}

	public int getStatusCode() {
		return isRequest() ? 0 : Integer.parseInt(firstLine.split(" ")[1]);
	}

	/** The first value of the header, or null. */
	public String getHeader(String name) {
		for (String[] h : headers) {
			if (h[0].equalsIgnoreCase(name)) {
				return h[1];
			}
		}
		return null;
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void setHeader(String name, String value) {
		removeHeader(name);
		addHeader(name, value);
	}

	public void removeHeader(String name) {
		for (int i = headers.size() - 1; i >= 0; i--) {
			if (headers.get(i)[0].equalsIgnoreCase(name)) {
				headers.remove(i);
			}
		}
	}

	public String getCallId() {
		return getHeader("Call-ID");
	}

	public long getCSeqNumber() {
		return Long.parseLong(getHeader("CSeq").trim().split("\\s+")[0]);
	}

	public String getCSeqMethod() {
		return getHeader("CSeq").trim().split("\\s+")[1];
	}

	public void setBody(String contentType, String body) {
		this.body = body == null ? "" : body;
		setHeader("Content-Type", contentType);
	}

	public String getBody() {
		return body;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(firstLine).append("\r\n");
		for (String[] h : headers) {
			if (!h[0].equalsIgnoreCase("Content-Length")) {
				sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
			}
		}
		sb.append("Content-Length: ").append(body.getBytes(java.nio.charset.StandardCharsets.UTF_8).length).append("\r\n\r\n");
		return sb.append(body).toString();
	}
}
