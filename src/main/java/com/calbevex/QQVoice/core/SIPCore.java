/*
 * Runs SIP work on its own handler thread and turns SIPEngine callbacks into UI events through
 * QCore. Login, relogin and keep-alive take a partial wake lock before calling the engine. The
 * lock is released at once if that call reports failure, otherwise when a registration result
 * arrives. The interval passed to onKeepAlive schedules the alarm whose receiver posts
 * Q_SIP_KEEPALIVE back here.
 */
package com.calbevex.QQVoice.core;

import android.content.Context;
import android.os.PowerManager;

import com.calbevex.QQVoice.Common.Logger;
import com.calbevex.QQVoice.QApplication;
import com.calbevex.sip.CoreConfig;
import com.calbevex.sip.SIPEngine;
import com.calbevex.sip.SIPListener;

/**
 * 内核交互模块类 
 * 负责各个模块与SIP模块的交互，例如，与UI收发消息，与网络模块SIP收发消息，与定时器模块收发消息 
 */
public class SIPCore extends CoreEventHandler implements SIPListener {
	private static final String TAG = "SIPCore";
	private static final String WAKE_LOCK_SIPCORE_TAG = "iDingling.SIPCore";
	private static SIPCore instance = null;
	private Context context;
	private PowerManager.WakeLock pwLock = null;
	
	private SIPEngine sipEngine;
	
	/**
	 * The first call's QCore is kept; the constructor hands this object to SIPEngine as its
	 * listener.
	 */
	public static synchronized SIPCore getInstance(QCore qc) {
		if ( null == instance)
			instance = new SIPCore(qc);
		return instance;
	}
	
	private SIPCore(QCore qcore) {
		this.qcore = qcore;
		context = QApplication.getInstance().getAppContext();
		//获取SIPEngine实例
		sipEngine = SIPEngine.getInstance(this);
	}
	/**
	 * 在SIPCore的消息线程中执行sip操作，如注册、拨号
	 */
	@Override
	public void handleCoreEvent(int what, Object obj) {
		Logger.i(LOG_TAG, "sip core current thread name:"+Thread.currentThread().getId());
		switch (what) {
		case QCore.Q_SIP_LOGIN: {
			//先停止之前的连接
			sipEngine.stop();
			wakeLock(true);
			// Because of short-circuit evaluation, register is not tried when start fails. On
			// success the lock stays held until onRegisterOK, onRegisterError or onRegisterEvent
			// releases it.
			if (!(sipEngine.start() && sipEngine.register())) {
				sipEngine.stop();
				notifySIPEvent(QCore.Q_REGISTER_FAIL, -7);
				wakeLock(false);
			}
			break;
		}
		case QCore.Q_SIP_RELOGIN:{
			wakeLock(true);
			if (!sipEngine.reStart()) {
				wakeLock(false);
			}
			break;
		}
		case QCore.Q_SIP_KEEPALIVE: {
			wakeLock(true);
			if (!sipEngine.register()) {
				wakeLock(false);
			}
			break;
		}
		case QCore.Q_SIP_STOP:{
			sipEngine.stop();
			break;
		}
		case QCore.Q_CALL_OUT: {
			// obj must be a String; another type throws, and the base handler logs it.
			sipEngine.call((String) obj);
			break;                            //拨号
		}
		case QCore.Q_END_CALL: {
			sipEngine.endCall();
			break;
		}
		case QCore.Q_CALL_OK: {
			sipEngine.answerCall();
			break;
		}
		case QCore.Q_SEND_DTMF: {
			// Only the first character is sent, so "5" sends '5'; an empty string throws, and the
			// base handler logs it.
			sipEngine.sendDTMF(((String) obj).charAt(0));
			break;
		}
		case QCore.Q_LOGOUT:{
			sipEngine.unRegister();
			break;
		}
		default:
			break;
		}
	}

	private void notifySIPEvent(int what) {
		qcore.notifyUIEvent(what);
	}

	private void notifySIPEvent(int what, Object obj) {
		qcore.notifyUIEvent(what, obj);
	}


	// ===================wake lock===============================
	/*
	 * 全能锁, 锁屏注销可控
	 */
	public synchronized void wakeLock(boolean acquired) {
		// Not counted: acquiring while a lock exists does nothing, and one release ends it.
		// Synchronized since both handleCoreEvent and the engine callbacks call it.
		if (acquired) {
			if (null == pwLock) {
				PowerManager powerManager = (PowerManager) CoreConfig.getInstance().getContext().getSystemService(Context.POWER_SERVICE);
				pwLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_SIPCORE_TAG);
				pwLock.acquire();
			}
		}else {
			if (null != pwLock) {
				if (pwLock.isHeld())
					pwLock.release();
				 // Cleared so the next acquire creates a fresh lock.
				 pwLock = null;
			}
		}
	}
	// ====================== SIPListener =========================
	// handle SIP
	@Override
	public void onSIPEvent(int err) {
		
	}
	/**
	 * 注册成功
	 */
	@Override
	public void onRegisterOK() {
		notifySIPEvent(QCore.Q_REGISTER_SUCCESS);
		wakeLock(false);
	}
	/**
	 * 注册失败错误码
	 */
	@Override
	public void onRegisterError(int code) {
		notifySIPEvent(QCore.Q_REGISTER_FAIL, code);
		wakeLock(false);
	}
	/**
	 * 注册事件
	 */
	@Override
	public void onRegisterEvent(int code) {
		// Only 200 counts as success; any other code is passed on with Q_REGISTER_FAIL, and the
		// lock is released either way.
		if (code == 200) {
			notifySIPEvent(QCore.Q_REGISTER_SUCCESS);
		} else {
			notifySIPEvent(QCore.Q_REGISTER_FAIL, code);
		}
			wakeLock(false);
	}
	
	/**
	 * UI注册定时唤醒
	 */
	@Override
	public void onKeepAlive(int interval) {
		// Replaces any pending keep-alive alarm with one interval seconds ahead; zero or less only
		// cancels it.
		AlarmUtil.alarm(null, interval, SIPTimerReceiver.class);
	}
	//收到电话
	@Override
	public void onCallIn(String fromNumber) {
		notifySIPEvent(QCore.Q_CALL_IN, fromNumber);
	}
	//敲铃声
	@Override
	public void onCallRing() {
		notifySIPEvent(QCore.Q_CALL_RING);
	}
	//拨号成功
	@Override
	public void onCallOK(){
		notifySIPEvent(QCore.Q_CALL_OK);
	}
	//关闭电话
	@Override
	public void onCallEnd(int code) {
		notifySIPEvent(QCore.Q_CALL_END, code);
	}
	/**
	 * 180/183表示响铃，200表示同意接听，其他表示通话结束
	 */
	@Override
	public void onCallEvent(int code) {
		// For example, 183 gives Q_CALL_RING and 486 gives Q_CALL_END carrying 486.
		if (code == 200) {
			notifySIPEvent(QCore.Q_CALL_OK);
		}else{
			if(code==180||code==183){
				notifySIPEvent(QCore.Q_CALL_RING);
			}else{
				notifySIPEvent(QCore.Q_CALL_END, code);
			}
		}
	}
}
