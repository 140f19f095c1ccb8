/*
 * Gives each core its own HandlerThread and a Handler on that thread's looper. Events posted from
 * any thread then run one at a time, in posting order, on that core's thread through
 * handleCoreEvent. Subclasses supply only the switch in handleCoreEvent, and onExit ends the loop.
 */
package com.calbevex.QQVoice.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.calbevex.QQVoice.Common.Logger;

/**
 * 用于处理外部通讯消息
 * 所有的外部通讯消息都应该在这里被处理
 */
public abstract class CoreEventHandler {
	public static final String LOG_TAG = "CoreEventHandler";
	protected QCore qcore;
	protected Handler handler = new Handler();
	protected HandlerThread handlerThread ;
	
	protected CoreEventHandler() {
		Logger.d(LOG_TAG, "CoreEventHandler...");
		// The thread is named after the subclass, such as DataCore or SIPCore, so each core's
		// thread can be told apart.
		handlerThread = new HandlerThread(this.getClass().getSimpleName());
		final String className = getClass().getSimpleName();
		Logger.d(LOG_TAG, className);
		handlerThread.start();
		Logger.d(LOG_TAG, className+" handlerThread start...");
		handler = new Handler(handlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				// An exception from one event is logged and swallowed, so the looper keeps serving
				// later messages.
				try {
					handleCoreEvent(msg.what, msg.obj);
				} catch (Exception e) {
					//防止异常终止消息循环
					Log.e(e.getMessage(), className+" handler msg.what : "+msg.what+" ===="+e.toString());
				}
			}
		};
	}
	
	public void onExit(){
		if(handlerThread!=null)
			handlerThread.quit();
	}

	/**
	 * 所有CoreEvent都需要在这里实现，在消息线程中被调用
	 * @param what
	 * @param obj
	 */
	public abstract void handleCoreEvent(int what, Object obj);
	public void postCoreEvent(int uAction){
		if (null == handler)
			return;
		handler.sendMessage(handler.obtainMessage(uAction, null));
	}

	public void postCoreEvent(int uAction, Object obj) {
		if (null == handler)
			return;
		handler.sendMessage(handler.obtainMessage(uAction, obj));
	}
	
	/**
	 * With isClear, queued messages with the same code are dropped first, so only the newest
	 * waits; one already running is not stopped.
	 */
	public void postCoreEvent(int uAction, Object obj, boolean isClear) {
		if (null == handler)
			return;
		if (isClear)
			handler.removeMessages(uAction);
		handler.sendMessage(handler.obtainMessage(uAction, obj));
	}
}
