package com.calbevex.QQVoice.core;

/**
 * 内核界面刷新监听者，通过QCore的addUIListener/removeUIListener
 * 添加到QCore的监听队列或从中删除
 * @see QCore 监听者需要添加到QCore中进行维护
 * onUIEvent是实现这个接口的核心方法，每一个UIEvent事件都会在这里被处理
 */
public interface UIEventListener {
	/**
	 * Called on the core thread that raised the event, not the main thread. source is the QCore
	 * instance.
	 */
	public void onUIEvent(Object source, int event, Object obj);
}
