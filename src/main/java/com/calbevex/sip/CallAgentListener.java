/*
 * Declares thirteen callbacks that an implementer supplies to react to status and call events;
 * nine take no arguments, while status, incoming, refusal and event callbacks receive a code, URI
 * or message.
 */
package com.calbevex.sip;

/**
 * A CallAgent Listener
 */
public interface CallAgentListener {        
    public void onStatusChanged(int code, String message);
    public void onCallIncoming(String remoteUri);    
    public void onCallRinging();
    public void onCallCanceling();
    public void onCallRefused(int code);
    public void onCallTimeout();
    public void onCallConfirmed();
    public void onCallAccepted();
    public void onCallClosing();
    public void onCallModifying();
    public void onCallEnd();
    public void onCallClosed();
    public void onCallEvent(int code, String description);
}
