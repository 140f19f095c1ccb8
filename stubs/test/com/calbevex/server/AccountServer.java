/*
 * Stand-in for the app's HTTP account service (httpservice and the login token URL): a small
 * stateful server on loopback, seeded from stubs/server-data.properties. Like the real service it
 * checks each request's sign (md5 of the sorted parameters and a password: the account's md5
 * password, or the shared sign password) and answers XML with the codes of the app's error table.
 * Payment is a billing service: orders are created, never paid.
 * Run alone: java -cp target/test-classes com.calbevex.server.AccountServer [port]
 */
package com.calbevex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AccountServer {

	public static final String SIGN_PASSWORD = "YOUR_SIGN_PASSWORD";
	public static final String DES_KEY = "YOUR_DES_KEY";

	/** One account's state. */
	public static class Account {
		public String uid, number, phone, md5Password, name, bindphone = "";
		public double balance;
		public int threshold, minute, callbackminute;
		public String lastDraw = "", monthlyBought = "";
		public final Map<String, String> contacts = new LinkedHashMap<String, String>();
	}

	private final HttpServer http;
	/** The seed data; a test may change a figure before it asks. */
	public final Properties data = new Properties();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Set<String> tokens = new HashSet<String>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Integer> codeCounts = new HashMap<String, Integer>();
	private final Set<String> checkedPhones = new HashSet<String>();
	private int nextId = 1;
	/** How many requests came. */
	public int requests = 0;
	/** What log2email and feedback received: title or email, then the text. */
	public final List<String[]> mails = new ArrayList<String[]>();

	public static void main(String[] args) throws Exception {
		AccountServer server = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8780);
		System.out.println("account server on http://127.0.0.1:" + server.getPort());
	}

	public AccountServer(int port) throws IOException {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/server-data.properties"),
				StandardCharsets.UTF_8)) {
			data.load(in);
		}
		Account a = new Account();
		a.uid = data.getProperty("account.uid");
		a.number = data.getProperty("account.number");
		a.phone = data.getProperty("account.phone");
		a.md5Password = md5(data.getProperty("account.password"));
		a.name = data.getProperty("account.name");
		a.balance = Double.parseDouble(data.getProperty("account.balance"));
		a.threshold = Integer.parseInt(data.getProperty("account.threshold"));
		a.minute = Integer.parseInt(data.getProperty("account.minute"));
		a.callbackminute = Integer.parseInt(data.getProperty("account.callbackminute"));
		accounts.put(a.uid, a);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/httpservice", this::serve);
		http.createContext("/getlogintoken1", this::serve);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized Account account(String uidOrPhone) {
		for (Account a : accounts.values()) {
			if (a.uid.equals(uidOrPhone) || a.phone.equals(uidOrPhone) || a.number.equals(uidOrPhone)) {
				return a;
			}
		}
		return null;
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		requests++;
		String reply;
		if (ex.getRequestURI().getPath().endsWith("getlogintoken1")) {
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.add(token);
			reply = token;
		} else {
			String query = "POST".equals(ex.getRequestMethod())
					? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
					: ex.getRequestURI().getRawQuery();
			Map<String, String> p = new TreeMap<String, String>();
			for (String pair : (query == null ? "" : query).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			try {
				reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + handle(p) + "</root>";
			} catch (Exception e) {
				reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + result(0) + "</root>";
			}
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String result(int code) {
		return "<result>" + code + "</result>";
	}

	private static String el(String name, Object value) {
		return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The sign both ends compute: md5 of "k1=v1&k2=v2" (sorted, sign left out) and the password. */
	static boolean signOk(Map<String, String> p, String password) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("sign")) {
				sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return md5(sb.append(password).toString()).equals(p.get("sign"));
	}

	private String handle(Map<String, String> p) throws Exception {
		String cmd = p.get("cmd");
		// Requests signed with the shared sign password.
		switch (cmd) {
		case "checkupdate": case "log2email": case "activateadds": case "getcode": case "checkcode":
		case "register": case "resetpswd":
			if (!signOk(p, SIGN_PASSWORD)) {
				return result(101);
			}
			return shared(cmd, p);
		case "getexpcode": {
			Account a = account(p.get("phone"));
			String password = desDecode(p.get("password"));
			if (a == null) {
				return result(204);
			}
			return result(signOk(p, password) && md5(password).equals(a.md5Password) ? 1 : 303);
		}
		default:
			break;
		}
		// Requests signed with the account's md5 password.
		Account a = account(cmd.equals("getuserinfo") ? p.get("phone") : p.get("uid"));
		if (a == null) {
			return result(204);
		}
		if (!signOk(p, a.md5Password)) {
			return result(303);
		}
		return own(cmd, p, a);
	}

	private String shared(String cmd, Map<String, String> p) throws Exception {
		String phone = p.get("phone");
		switch (cmd) {
		case "checkupdate":
			if (compareVersions(data.getProperty("version"), p.get("version")) <= 0) {
				return result(0);
			}
			return result(1) + el("forced", data.getProperty("version.forced")) + el("version", data.getProperty("version"))
					+ el("url", data.getProperty("version.url")) + el("desc", data.getProperty("version.desc"));
		case "log2email":
			mails.add(new String[] { p.get("title"), p.get("content") });
			return result(1);
		case "activateadds":
			return result(p.get("mac") == null ? 0 : 1);
		case "getcode":
			return issueCode(phone, true);
		case "checkcode":
			if (empty(p.get("code"))) {
				return result(502);
			}
			if (!p.get("code").equals(codes.get(phone))) {
				return result(503);
			}
			checkedPhones.add(phone);
			return result(1);
		case "register": {
			if (account(phone) != null) {
				return result(161);
			}
			if (empty(p.get("code")) || !p.get("code").equals(codes.get(phone))) {
				return result(503);
			}
			Account a = new Account();
			a.uid = String.valueOf(2000 + nextId++);
			a.number = "88" + a.uid;
			a.phone = phone;
			a.name = phone;
			a.md5Password = md5(desDecode(p.get("password")));
			accounts.put(a.uid, a);
			return result(1) + userInfo(a);
		}
		default: { // resetpswd
			Account a = account(phone);
			if (a == null) {
				return result(204);
			}
			if (!checkedPhones.remove(phone)) {
				return result(503);
			}
			a.md5Password = md5(desDecode(p.get("password")));
			return result(1);
		}
		}
	}

	private String own(String cmd, Map<String, String> p, Account a) throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		switch (cmd) {
		case "getuserinfo":
			return result(1) + userInfo(a);
		case "changepswd":
			a.md5Password = md5(desDecode(p.get("password")));
			return result(1);
		case "getbalance":
			return result(1) + el("balance", String.format("%.2f", a.balance)) + el("openpay", data.getProperty("account.openpay"))
					+ el("expiredate", data.getProperty("account.expiredate"));
		case "getusablebiz":
			return result(1) + el("threshold", a.threshold) + el("expiredate", data.getProperty("account.expiredate"))
					+ el("callbackthreshold", data.getProperty("account.callbackthreshold"))
					+ el("callbackexpiredate", data.getProperty("account.callbackexpiredate"))
					+ el("fee", String.format("%.2f", a.balance)) + el("feeexpiredate", data.getProperty("account.feeexpiredate"));
		case "getexpfee":
			return token(p) ? result(1) + el("minute", a.minute) + el("callbackminute", a.callbackminute) : result(105);
		case "getactivityrecord": {
			StringBuilder sb = new StringBuilder(result(1));
			for (int i = 1; data.getProperty("activity." + i) != null; i++) {
				String[] f = data.getProperty("activity." + i).split("\\|");
				sb.append("<record>").append(el("name", f[0])).append(el("time", f[1])).append(el("award", f[2])).append("</record>");
			}
			return sb.toString();
		}
		case "getcontact": {
			StringBuilder sb = new StringBuilder(result(1));
			for (String contact : a.contacts.values()) {
				sb.append(contact);
			}
			return sb.toString();
		}
		case "setcontact":
			return setContact(a, p.get("type"), p.get("contact"));
		case "getbindcode": {
			String phone = p.get("phone");
			if (empty(phone)) {
				return result(202);
			}
			if (!phone.matches("1[0-9]{10}")) {
				return result(203);
			}
			Account owner = account(phone);
			if (owner != null && owner != a || phone.equals(a.bindphone)) {
				return result(201);
			}
			return issueCode(phone, false);
		}
		case "bindphone":
			if (!token(p)) {
				return result(105);
			}
			if (empty(p.get("code")) || !p.get("code").equals(codes.get(p.get("phone")))) {
				return result(503);
			}
			a.bindphone = p.get("phone");
			return result(1);
		case "callback":
			if (!token(p)) {
				return result(105);
			}
			if (empty(a.bindphone)) {
				return result(601);
			}
			return result(a.bindphone.equals(p.get("callee")) ? 603 : 1);
		case "feedback":
			if (empty(p.get("email"))) {
				return result(402);
			}
			if (!p.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return result(403);
			}
			mails.add(new String[] { p.get("email"), p.get("text") });
			return result(1);
		case "getware": {
			StringBuilder sb = new StringBuilder(result(1));
			for (String key : sortedKeys("type.")) {
				String[] f = data.getProperty(key).split("\\|");
				sb.append("<type>").append(el("id", key.substring(5))).append(el("name", f[0])).append(el("desc", f[1]))
						.append(el("rule", f[2])).append("</type>");
			}
			for (String key : sortedKeys("ware.")) {
				String[] f = data.getProperty(key).split("\\|");
				sb.append("<ware>").append(el("id", key.substring(5))).append(el("name", f[0])).append(el("desc", f[1]))
						.append(el("imageUrl", "")).append(el("fee", f[2])).append(el("typeId", f[3]))
						.append(el("threshold", f[4])).append(el("periodday", f[5])).append("</ware>");
			}
			return sb.toString();
		}
		case "buyware": {
			if (!token(p)) {
				return result(105);
			}
			String ware = data.getProperty("ware." + p.get("wareid"));
			if (ware == null) {
				return result(703);
			}
			String[] f = ware.split("\\|");
			double fee = Double.parseDouble(f[2]);
			if (a.balance < fee) {
				return result(801);
			}
			String month = today.substring(0, 7);
			if ("2".equals(f[3]) && month.equals(a.monthlyBought)) {
				return result(802);
			}
			if ("2".equals(f[3])) {
				a.monthlyBought = month;
			}
			a.balance -= fee;
			a.threshold += Integer.parseInt(f[4]);
			return result(1);
		}
		case "createalipayorder":
		case "yeepayCreateOrder": {
			String ware = data.getProperty("ware." + p.get("wareid"));
			if (ware == null) {
				return result(703);
			}
			String order = "out_trade_no=\"" + UUID.randomUUID().toString().replace("-", "") + "\"&subject=\""
					+ ware.split("\\|")[0] + "\"&total_fee=\"" + ware.split("\\|")[2] + "\"&uid=\"" + a.uid + "\"";
			return result(1) + el("paydata", order);
		}
		case "weibodraw":
			if (!token(p)) {
				return result(105);
			}
			if (Integer.parseInt(p.get("fans")) < 10) {
				return result(902);
			}
			if (today.equals(a.lastDraw)) {
				return result(901);
			}
			a.lastDraw = today;
			return result(1) + el("awardname", data.getProperty("lottery.award"));
		default:
			return result(0);
		}
	}

	private List<String> sortedKeys(String prefix) {
		List<String> keys = new ArrayList<String>();
		for (Object key : new TreeMap<Object, Object>(data).keySet()) {
			if (key.toString().startsWith(prefix)) {
				keys.add(key.toString());
			}
		}
		return keys;
	}

	private String userInfo(Account a) {
		return el("uid", a.uid) + el("number", a.number) + el("bindphone", a.bindphone) + el("name", a.name)
				+ el("encrypttype", 0);
	}

	/** A six-digit code for phone; after codes.max of them, 504 (getcode) or 109 (getbindcode). */
	private String issueCode(String phone, boolean withRemain) {
		int max = Integer.parseInt(data.getProperty("codes.max"));
		int count = codeCounts.containsKey(phone) ? codeCounts.get(phone) : 0;
		if (count >= max) {
			return result(withRemain ? 504 : 109);
		}
		codeCounts.put(phone, count + 1);
		codes.put(phone, String.valueOf(100000 + (int) (Math.random() * 900000)));
		return result(1) + (withRemain ? el("remainnum", max - count - 1) : "");
	}

	/** The code last issued to phone, as the phone's SMS would show it. */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	private String setContact(Account a, String type, String xml) throws Exception {
		Element c = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		String id = c.getAttribute("id");
		if ("1".equals(type)) {
			id = "w" + nextId++;
		} else if (!a.contacts.containsKey(id)) {
			return result(0);
		}
		if ("3".equals(type)) {
			a.contacts.remove(id);
		} else {
			StringBuilder sb = new StringBuilder("<contact id=\"" + esc(id) + "\" name=\"" + esc(c.getAttribute("name")) + "\">");
			NodeList items = c.getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				sb.append("<item name=\"").append(esc(item.getAttribute("name"))).append("\">")
						.append(esc(item.getTextContent())).append("</item>");
			}
			a.contacts.put(id, sb.append("</contact>").toString());
		}
		return result(1) + el("contactid", id);
	}

	private boolean token(Map<String, String> p) {
		return tokens.contains(p.get("token"));
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int xi = i < x.length ? parse(x[i]) : 0, yi = i < y.length ? parse(y[i]) : 0;
			if (xi != yi) {
				return xi - yi;
			}
		}
		return 0;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String desDecode(String base64) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}
}
