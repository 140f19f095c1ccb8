package com.calbevex.QQVoice;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.Common.EncryptUtil;
import com.calbevex.server.AccountServer;

/**
 * Starts the account server stand-in on a free loopback port and points the app at it, logged in
 * as the seed account (uid 1001, password 123456).
 */
public class TestServer {

	public static AccountServer start() throws Exception {
		AccountServer server = new AccountServer(0);
		ConfigUtil.setString("HttpServer", "http://127.0.0.1:" + server.getPort());
		ConfigUtil.setString("UID", "1001");
		ConfigUtil.setString("Number", "8801001");
		ConfigUtil.setString("Password", EncryptUtil.md5("123456"));
		return server;
	}
}
