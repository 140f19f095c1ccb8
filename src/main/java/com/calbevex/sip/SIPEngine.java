/*
 * Runs one SIP account as a process-wide singleton that registers with a server and places,
 * answers and ends one voice call at a time. start() reads stored settings, resolves the server
 * through getServer(), configures SipStack, opens a SipProvider on a free port and builds the
 * CallAgent and RegisterAgent that register() and call() then drive. The agents report back
 * through the listener methods below, which move the static state and callState fields, forward
 * events to the SIPListener and re-arm listen() after a call ends. A registration failure reported
 * through onRetryRegister is retried once against the other server domain before it is reported to
 * the listener.
 */
package com.calbevex.sip;

import android.os.PowerManager;
import android.text.TextUtils;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.Common.Logger;
import com.calbevex.QQVoice.Common.QQVoiceLogHelper;
import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.ui.activity.LoginActivity;
import com.calbevex.voice.VoiceCore;
import com.calbevex.zoolu.net.IpAddress;
import com.calbevex.zoolu.net.SocketAddress;
import com.calbevex.zoolu.sip.provider.SipProvider;
import com.calbevex.zoolu.sip.provider.SipStack;

import java.net.UnknownHostException;

/**
 * The Class SIPEngine. Typical usage: SIPEngine.getInstance(listener), then
 * register() and call().
 */
public class SIPEngine implements RegisterAgentListener, CallAgentListener {

	private final static String TAG = "sip";
	public final static int STATE_ONLINE = 1;
	public final static int STATE_UNREGING = 3;
	public final static int STATE_REGING = 2;
	public final static int STATE_OFFLINE = 0;
	/**
	 * Static registration state: register() sets STATE_REGING once a request is sent,
	 * onRegisterSuccess sets STATE_ONLINE, and failure or unRegister sets STATE_OFFLINE.
	 */
	public static int state = STATE_OFFLINE;

	public final static int CALLSTATE_IDLE = 0;
	public final static int CALLSTATE_INCOMING = 1;
	public final static int CALLSTATE_OUTGOING = 2;
	public final static int CALLSTATE_RINGING = 3;
	public final static int CALLSTATE_ON = 4;
	public final static int CALLSTATE_HOLD = 5;
	/**
	 * Gates call handling: call() proceeds only from CALLSTATE_IDLE, answerCall only from
	 * CALLSTATE_INCOMING, and sendDTMF only in CALLSTATE_ON.
	 */
	public static int callState = CALLSTATE_IDLE;

	private CallAgent ca;
	private RegisterAgent ra;
	private SIPListener sipListener;
	public SipProvider sipProvider;
	private PowerManager.WakeLock pwLock;
	private CoreConfig coreConfig;
	private VoiceCore voiceCore;

	/** CA STATUS */
	public final static int CALL_IN = 0;
	public final static int CALL_RING = 1;
	public final static int CALL_ANSWER = 2;
	public final static int CALL_HANGUP = 3;
	public final static int CALL_END = 4;
	public final static int CALL_FAIL = 5;

	public final static int SIPREG_OK = 0; // 注册成功
	public final static int SIPREG_ERR = 1; // 网络错误
	public final static int SIPREG_AUTHERR = 2; // 验证错误
	public final static int SIPREG_NOACCOUNT = 3; // 无此用户
	public final static int SIPREG_TIMEOUT = 4; // 注册超时

	/**
	 * Last status code seen by changeStatus; a change back to CALL_IN re-arms listen().
	 */
	private int caState;
	/**
	 * start() sets this to true, and onRetryRegister clears it after restarting against the other
	 * domain, so there is one domain switch per start; onRegisterFailure tags its report "AS"
	 * while true and "RDS" after.
	 */
	private boolean retryRDS = true;

	private boolean isStart = false;
	private String callNumber;
	private static SIPEngine sipEngine = null;

	/**
	 * Instantiates a new sIP engine.
	 * 
	 * @param sipListener
	 *            the sip listener
	 */
	private SIPEngine(SIPListener sipListener) {
		coreConfig = CoreConfig.getInstance();
		voiceCore = VoiceCore.getInstance(coreConfig.getContext());
		this.sipListener = sipListener;
		start();
	}

	/**
	 * Gets the single instance of SIPEngine. It is only created once.
	 * 
	 * @param sipListener
	 *            the sip listener
	 * @return single instance of SIPEngine
	 */
	public synchronized static SIPEngine getInstance(SIPListener sipListener) {
		// Synchronized so concurrent first calls build one engine; once it exists, the listener
		// argument is ignored.
		if (sipEngine == null)
			sipEngine = new SIPEngine(sipListener);
		return sipEngine;
	}

	/**
	 * Returns null until getInstance has run.
	 */
	public static SIPEngine getSIPEngine() {
		return sipEngine;
	}



    /**
     * Initialises the SIP stack, provider and agents if not already started.
     *
     * @return true, if successful
     */
	public boolean start() {

		// Repeated calls are cheap; stop() clears isStart so that the next start() rebuilds the
		// provider and both agents.
		if (isStart && ca != null && ra != null)
			return true;

		retryRDS = true;
		try {
			coreConfig.username = ConfigUtil.getString("Number", "");
			coreConfig.passwd = ConfigUtil.getString("Password").toUpperCase();
			// getServer also stores its result under "Server"; the returned host:port becomes the
			// realm that from_url is qualified with below.
			coreConfig.realm = getServer();

			// sip init
			SipStack.init(null);
			SipStack.debug_level = 0;
			SipStack.max_retransmission_timeout = 4000;
			SipStack.default_transport_protocols = new String[1];
			SipStack.default_transport_protocols[0] = ConfigUtil.getString(
					"protocol", "udp");
			SipStack.default_port = ConfigUtil
					.getInt("port", 5071);
			SipStack.ua_info = "iDLing For Android V1.3.6.248";
			SipStack.qua_info = getQUserAgent();
			IpAddress.setLocalIpAddress();
			int port = Util.getAvailablePort(SipStack.default_port);
			// The provider must exist before getContactURL, which reads its port and default
			// transport.
			sipProvider = new SipProvider(IpAddress.localIpAddress, port);
			coreConfig.contact_url = getContactURL(coreConfig.username);
			// from_url is "fromuser" when set, otherwise the username; for username "1001" and
			// realm "host:6060" it becomes "1001@host:6060".
			if (ConfigUtil.getString("fromuser", "")
					.length() == 0)
				coreConfig.from_url = coreConfig.username;
			else
				coreConfig.from_url = ConfigUtil.getString(
						"fromuser", "");
			if (coreConfig.from_url.indexOf("@") < 0) {
				coreConfig.from_url += "@" + coreConfig.realm;
			}

			// Stays null unless mmtel is set; RegisterAgent receives it either way.
			String icsi = null;
			if (coreConfig.mmtel) {
				icsi = "\"urn%3Aurn-7%3A3gpp-service.ims.icsi.mmtel\"";
			}

			ca = new CallAgent(sipProvider, SIPEngine.this, coreConfig);
			ra = new RegisterAgent(sipProvider, coreConfig.from_url,
					coreConfig.contact_url, coreConfig.username,
					coreConfig.realm, coreConfig.passwd, this, coreConfig,
					coreConfig.qvalue, icsi);

			caState = CALL_IN;
			listen();
		} catch (Exception e) {
			e.printStackTrace();
			QQVoiceLogHelper.getInstance().addLogInfo(
					"sip start error:" + e.getMessage());
			isStart = false;
			return false;
		}

		if (ca == null || ra == null) {
			isStart = false;
			return false;
		}
		isStart = true;
		return true;
	}

	/**
	 * Stop.
	 */
	public void stop() {
		// Runs before isStart is cleared, because runTimer only reaches the listener while
		// started.
		runTimer(0);
		isStart = false;
		if (ra != null)
			ra.halt();
		if (ca != null)
			ca.hangup();
		if (sipProvider != null)
			sipProvider.halt();
	}

	/**
	 * An empty stored domain is replaced by the primary domain and port 6060, and both are saved.
	 * If the name does not resolve, a fixed address is used, chosen by whether the domain is the
	 * secondary one.
	 */
	public String getServer() {
		boolean isMaster = true;

		String curServerDomain = ConfigUtil.getString("ServerDomain", "");
		int curServerPort = ConfigUtil.getInt("ServerPort", 6060);

		if (TextUtils.isEmpty(curServerDomain)) {
			curServerDomain = "sip.voice.example";
			ConfigUtil.setString("ServerDomain",curServerDomain);
			ConfigUtil.setInt("ServerPort",6060);
		}
		if (TextUtils.equals(curServerDomain, "sip2.voice.example"))
			isMaster = false;

		String server;
		try {
			SocketAddress addr = new SocketAddress(IpAddress.getByName(curServerDomain), curServerPort);
			server = addr.toString();
		} catch (UnknownHostException e) {
			// fall back to fixed addresses when the domain can't be resolved
			if (isMaster) {
				server = "203.0.113.10:6060";
			}else {
				server = "203.0.113.20:6060";
			}
		}
		ConfigUtil.setString("Server",server);
		return server;
	}

	/**
	 * Switches domains for the next getServer: any non-empty domain other than the secondary
	 * becomes the secondary, while the secondary or an empty value becomes the primary; the port
	 * is reset to 6060 either way.
	 */
	public void resetServer() {
		String curServerDomain = ConfigUtil.getString("ServerDomain", "");

		if (!TextUtils.isEmpty(curServerDomain) && !TextUtils.equals(curServerDomain,"sip2.voice.example")) {
			ConfigUtil.setString("ServerDomain","sip2.voice.example");
			ConfigUtil.setInt("ServerPort",6060);
		} else {
			ConfigUtil.setString("ServerDomain","sip.voice.example");
			ConfigUtil.setInt("ServerPort",6060);
		}
	}

	/**
	 * The value reaches the listener unchanged: 0 from stop() and unRegister(), and refresh_time
	 * after registration outcomes.
	 */
	public void runTimer(int timer) {
		Logger.i(TAG, "keep alive :" + timer);
		if (isStart) {
			if(sipListener != null)
				sipListener.onKeepAlive(timer);
		}
	}

	/**
	 * Only register()'s result is returned, since register() itself calls start() again if the
	 * engine is not started.
	 */
	public boolean reStart() {
		this.stop();
		this.start();
		return this.register();
	}

	/**
	 * Creates the CallAgent on demand; it is called after every ended call so the next incoming
	 * call can arrive.
	 */
	public  void listen() {
		if (ca == null) {
			ca = new CallAgent(sipProvider, SIPEngine.this, coreConfig);
		}
		ca.listen();
	}

	/**
	 * True only means the request was sent; the outcome arrives later through onRegisterSuccess or
	 * onRegisterFailure. Returns false without network or when start() fails, and any other false
	 * result hands refresh_time to the keep-alive timer.
	 */
	public synchronized boolean register() {
		boolean result = false;
		QQVoiceLogHelper.getInstance().clearReportStrBuffer();
		if (!Util.checkNetwork(null)) {
			return false;
		}
		if (!isStart || ra == null) {
			if (!start()) {
				return false;
			}
		}

		try {
			if (ra != null) {
				if (ra.register()) {
					state = STATE_REGING;
					result = true;
					QQVoiceLogHelper.getInstance().addLogInfo("start register。。。");
				}
			}
		}catch (Exception ex) {
			QQVoiceLogHelper.getInstance().addLogInfo(" register error:" + ex.getMessage());
			result = false;
		}

		if (!result) {
			runTimer(coreConfig.refresh_time);
		}
		return result;
	}

	public void unRegister() {
		// State goes offline before the request, whatever its outcome.
		runTimer(0);
		state = STATE_OFFLINE;
		if (ra != null) {
			if (ra.unregister()) {
				state = STATE_OFFLINE;
			}
		}
	}

	/**
	 * Returns 0 when the agent accepted the call, 1 when it refused, and -1 on an exception or
	 * while another call is under way. A non-zero result runs onCallEnd, unless another call
	 * is under way.
	 */
	public int call(String num) {
		int result = -1;
		if (ca == null) {
			start();
		}

		try {
			if (!Util.checkNetwork(null)) {
			}


			// A call already under way is left alone; no second call is placed.
			if (callState != CALLSTATE_IDLE) {
				return result;
			}

			callNumber = num;
			// The adjusted number is dialled, while callNumber keeps the number as given.
			String number = Util.adjustNumber(num);
			if (ca == null) {
				ca = new CallAgent(sipProvider, this, coreConfig);
			}
			// Set before ca.call so that onCallRinging or onCallAccepted, which require an
			// outgoing state, are accepted if they arrive during the call.
			callState = CALLSTATE_OUTGOING;
			boolean bool = ca.call(number, false);
			if (bool) {
				result = 0;
			} else {
				callState = CALLSTATE_IDLE;
				result = 1;
			}
		} catch (Exception ex) {
			callState = CALLSTATE_IDLE;
			ex.printStackTrace();
			result = -1;
		}
		if (result != 0)
			onCallEnd();

		return result;
	}

	/**
	 * Local hang-up: stops audio and ringback, goes idle, hangs up, re-arms listening and reports
	 * RR_OK.
	 */
	public void endCall() {
		voiceCore.reset();
		voiceCore.ringback(false);
		callState = CALLSTATE_IDLE;
		if (ca != null) {
			ca.hangup();
		}
		this.listen();
		if (sipListener != null) {
			sipListener.onCallEnd(CoreConfig.RR_OK);
		}
	}

	public void answerCall() {
		if (callState == CALLSTATE_INCOMING) {
			if (ca == null) {
				ca = new CallAgent(sipProvider, SIPEngine.this, coreConfig);
			}
			// If accept fails, the state stays CALLSTATE_INCOMING.
			boolean result = ca.accept();
			if (result)
				callState = CALLSTATE_ON;
		}
	}

	public void sendDTMF(char key) {
		if (callState == CALLSTATE_ON && ca != null){
			ca.info(key,250);
		}
	}

	private String getQUserAgent() {
		String usernumber = ConfigUtil.getString("UID");
		String devinfo = coreConfig.getDevInfo();
		String localIP = coreConfig.getLocalIpAddress();
		// Fields are joined with '*' around the fixed client name and device info.
		String QuserAgent = usernumber + "*iDLing For Android V1.3.6.248@"
				+ devinfo + "*3*9*" + localIP;
		return QuserAgent;
	}

	/**
	 * Drops any domain from the username and appends the local IP, the provider port and the
	 * transport; "alice@realm" on port 5071 over udp gives "alice@<local IP>:5071;transport=udp".
	 * A port of 0 is left out.
	 */
	private String getContactURL(String username) {
		String localPart = username;
		int local = username.indexOf("@");
		if (local != -1) {
			localPart = username.substring(0, local);
		}

		return new StringBuilder()
				.append(localPart)
				.append("@")
				.append(IpAddress.localIpAddress)
				.append(
						(sipProvider.getPort() == 0 ? "" : (":" + sipProvider
								.getPort()))).append(";transport=")
				.append(sipProvider.getDefaultTransport()).toString();
	}

	public void check() {

	}

	@Override
	public void onRegisterSuccess() {
		Logger.e(TAG, "SIP REGISTER SUCCESS");

		QQVoiceLogHelper.getInstance().clearReportStrBuffer();
		state = STATE_ONLINE;
		if (sipListener != null)
			sipListener.onRegisterOK();
		runTimer(coreConfig.refresh_time);
	}

	@Override
	public void onRegisterFailure(int code) {
		state = STATE_OFFLINE;
		if (sipListener != null)
			sipListener.onRegisterError(code);
		
		if(!LoginActivity.isFirstRegist){
			runTimer(coreConfig.refresh_time);
		}else{
			Logger.i(TAG, "this is first regist");
		}
		
		QQVoiceLogHelper.getInstance().addLogInfo(
				"SIP register failed");
		String errorCode = code + "";
		if (retryRDS)
			errorCode = errorCode + "AS";
		else
			errorCode = errorCode + "RDS";
		QQVoiceLogHelper.getInstance().asyncSendLoginReport(
				coreConfig.username, errorCode);
	}

	@Override
	public void onRetryRegister(int code) {
		if (retryRDS) {
			this.resetServer();
			this.stop();
			if (!this.start()) {
				this.onRegisterFailure(code);
			} else {
				retryRDS = false;
				if (!this.register()) {
					this.onRegisterFailure(code);
				} else {
					retryRDS = false;
				}
			}

		} else {
			this.onRegisterFailure(code);
		}
	}

	@Override
	public void onStatusChanged(int code, String info) {
		changeStatus(code,info);
	}

	/**
	 * Synchronized so status updates from agent threads are applied one at a time; a repeated code
	 * does nothing.
	 */
	private synchronized void changeStatus(int code, String info) {

		if (caState != code) {
			caState = code;
			if (caState == CALL_IN) {
				listen();
			}
		}
	}

	/**
	 * Only CALL_IN changes the state, and the listener is not notified.
	 */
	public void onCallEvent(int event, String number) {
		callNumber = number;
		switch (event) {
		case CALL_IN:
			callState = CALLSTATE_INCOMING;
			break;
		default:
			break;
		}
	}

	/**
	 * Ignored unless idle, so a second caller cannot replace callNumber during a call.
	 */
	public void onCallIncoming(String callerNumber) {

		if (callState == CALLSTATE_IDLE) {
			callNumber = callerNumber;
			callState = CALLSTATE_INCOMING;
			if (sipListener != null)
				sipListener.onCallIn(callNumber);
		}
	}

	public void onCallModifying() {
		
	}

	/**
	 * Only an outgoing call moves to ringing; late or repeated callbacks are ignored.
	 */
	public void onCallRinging() {
		if (callState == CALLSTATE_OUTGOING) {
			callState = CALLSTATE_RINGING;
			if (sipListener != null)
				sipListener.onCallRing();
		}
	}

	public void onCallAccepted() {
		if (callState == CALLSTATE_OUTGOING
				|| callState == CALLSTATE_RINGING) {
			callState = CALLSTATE_ON;
			if (sipListener != null)
				sipListener.onCallOK();
		}
	}

	/**
	 * Ends only an outgoing or ringing call, passing the agent's reason to the listener.
	 */
	public void onCallRefused(int reason) {
		if (callState == CALLSTATE_OUTGOING
				|| callState == CALLSTATE_RINGING) {
			voiceCore.reset();
			callState = CALLSTATE_IDLE;
			if (sipListener != null)
				sipListener.onCallEnd(reason);
			listen();
		}
	}

	public void onCallConfirmed() {
		
	}

	/**
	 * Ends the call in any state and reports RR_TIMEOUT.
	 */
	public void onCallTimeout() {
		voiceCore.reset();
		callState = CALLSTATE_IDLE;
		if (sipListener != null)
			sipListener.onCallEnd(CoreConfig.RR_TIMEOUT);
		listen();
	}

	/**
	 * Only an unanswered incoming call is ended here.
	 */
	public void onCallCanceling() {
	
		if (callState == CALLSTATE_INCOMING){
			voiceCore.reset();
			callState = CALLSTATE_IDLE;
			if (sipListener != null)
				sipListener.onCallEnd(CoreConfig.RR_OK);
			listen();
		}
	}

	/**
	 * Only a connected call is ended here.
	 */
	public void onCallClosing() {
		if (callState == CALLSTATE_ON){
			voiceCore.reset();
			callState = CALLSTATE_IDLE;
			if (sipListener != null)
				sipListener.onCallEnd(CoreConfig.RR_OK);
			listen();
		}
	}

	/**
	 * Stops audio only; the state change is left to onCallClosing.
	 */
	public void onCallClosed() {
		voiceCore.reset();
	}

	public void onCallEnd() {
		voiceCore.reset();
		callState = CALLSTATE_IDLE;
		if (sipListener != null)
			sipListener.onCallEnd(CoreConfig.RR_OK);
		this.listen();
	}

	@Override
	public void onReRegister() {
		this.reStart();
		
	}
}
