/*
 * Callbacks through which SIPEngine reports registration results, incoming calls, call progress,
 * end reasons and keep-alive timer values.
 */
package com.calbevex.sip;

public interface SIPListener {

	public void onCallEvent(int event);
	
	public void onCallIn(String num);
	
	public void onCallRing();
	
	public void onCallOK();
	
	public void onCallEnd(int reason);
	
	public void onKeepAlive(int timer);
	
	public void onRegisterEvent(int event);
	
	public void onRegisterOK();
	
	public void onRegisterError(int code);
	
	public void onSIPEvent(int event);
}
