package com.calbevex.QQVoice;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.Common.EncryptUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs sipp (Debian's sip-tester) with a scenario of stubs/sipp on loopback. Its messages are
 * traced to target/sipp/.
 */
public class Sipp {

	public static final String NUMBER = "8801001";
	public static final String PASSWORD = "123456";

	private final Process process;
	private final File dir;

	private Sipp(String scenario, String... args) throws Exception {
		dir = new File("target/sipp/" + scenario + "-" + System.nanoTime());
		dir.mkdirs();
		List<String> cmd = new ArrayList<String>(Arrays.asList("sipp", "-sf", new File("stubs/sipp/" + scenario + ".xml")
				.getAbsolutePath(), "-i", "127.0.0.1", "-mi", "127.0.0.1", "-nostdin", "-trace_msg", "-trace_err"));
		cmd.addAll(Arrays.asList(args));
		process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.log")).start();
		// none outlives the test JVM, even when a test fails before stopping it
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		Thread.sleep(300);
	}

	/** The SIP server on port, knowing the test account, which the app is pointed at. */
	public static Sipp server(int port) throws Exception {
		ConfigUtil.setString("ServerDomain", "127.0.0.1");
		ConfigUtil.setInt("ServerPort", port);
		ConfigUtil.setString("Number", NUMBER);
		ConfigUtil.setString("Password", EncryptUtil.md5(PASSWORD));
		return new Sipp("server", "-p", String.valueOf(port), "-set", "user", NUMBER, "-set", "pass",
				EncryptUtil.md5(PASSWORD).toUpperCase());
	}

	/** One call from a caller scenario to the app's SIP port. */
	public static Sipp caller(String scenario, int appPort) throws Exception {
		return new Sipp(scenario, "127.0.0.1:" + appPort, "-s", NUMBER, "-m", "1", "-timeout", "30");
	}

	/** Whether sipp ended within the time with every call of its scenario done. */
	public boolean succeeded(long millis) throws InterruptedException {
		return process.waitFor(millis, TimeUnit.MILLISECONDS) && process.exitValue() == 0;
	}

	/** All the messages sipp traced. */
	public String messages() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (File f : dir.listFiles()) {
			if (f.getName().endsWith("_messages.log")) {
				sb.append(new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	public void stop() {
		process.destroy();
	}
}
