/*
 * Entry point between screens and the two cores. postCoreEvent sends every request to both SIPCore
 * and DataCore, each handling the codes it knows on its own thread and ignoring the rest. Results
 * come back through notifyUIEvent, which calls each registered UIEventListener on the notifying
 * thread. addUIListener also replays current data to a contact or record screen that registers
 * after loading. The constructor builds both cores, so the first getInstance call starts their
 * handler threads.
 */
package com.calbevex.QQVoice.core;

import com.calbevex.QQVoice.data.ContactManager;
import com.calbevex.QQVoice.data.RecordManager;
import com.calbevex.QQVoice.ui.activity.ContactActivity;
import com.calbevex.QQVoice.ui.activity.RecordActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 内核外部接口提供类
 * 客户端的请求在这里接收并分发到各个核，内核的UI更新通知也在这里发出
 *
 */
public class QCore {
	private static final String LOG_TAG = "QCore";
	// 请求加载本地联系人
	public static final int Q_LOAD_LOCAL_CONTACTS = 0;
	// 请求加载网络联系人
	public static final int Q_LOAD_SERVER_CONTACTS = 1;
	// 请求删除联系人
	public static final int Q_DELETE_CONTACT = 2;
	// 请求添加联系人
	public static final int Q_ADD_CONTACT = 3;
	// 请求更新联系人
	public static final int Q_UPDATE_CONTACT = 4;

	// 加载本地联系人数据成功之后更新界面
	public static final int Q_UPDATE_LOCAL_CONTACTS = 5;
	// 加载网络联系人数据成功之后更新界面
	public static final int Q_UPDATE_WEB_CONTACTS = 6;
	// 删除联系人某一个号码
	public static final int Q_DELETE_CONTACT_NUMBER = 7;
	//任务联网失败
	public static final int Q_LOAD_WEBCONTACT_FAIL = 8;
	// 从服务器重载数据
	public static final int Q_RELOAD_WEB_CONTACT = 9;

	// 已通话记录功能
	// 添加一条通话记录
	public static final int Q_ADD_CALLLOG = 10;
	// 加载通话记录
	public static final int Q_LOAD_CALLLOGS = 11;
	// 删除一条通话记录
	public static final int Q_DELETE_CALLLOG = 12;
	// 重新加载QUICK NUMBER
	public static final int Q_LOAD_QUICK_NUMBERS = 13;
	// 删除QUICK NUMBER
	public static final int Q_DELETE_QUICK_NUMBER = 14;
	// 更新通话记录
	public static final int Q_UPDATE_CALLLOGS = 15;
	// 清空通话记录
	public static final int Q_DELETE_ALL_CALLLOGS = 16;
	// 更新QUICK NUMBERS
	public static final int Q_UPDATE_QUICK_NUMBERS = 17;

	/**
	 * For detail call logs, 19 and 20 carry a list of numbers to DataCore, while 18 and 20 carry
	 * the loaded record list back to the UI.
	 */
	public static final int  Q_UPDATE_DETAIL_CALLLOGS = 18;
	public static final int Q_LOAD_DETAIL_CALLLOG = 19;
	public static final int Q_REFRESH_DETAIL_CALLLOGS = 20;
	
	//无网络连接
    public static final int Q_NO_NET = 30;
	
	/**
	 * SIP codes are handled by SIPCore; Q_REGISTER_SUCCESS and Q_REGISTER_FAIL only travel to the
	 * UI, the latter with an error code.
	 */
	public static final int Q_SIP_LOGIN = 100;
	public static final int Q_SIP_RELOGIN = 101;
	public static final int Q_REGISTER_SUCCESS = 102;
	public static final int Q_REGISTER_FAIL = 103;
	public static final int Q_SIP_KEEPALIVE = 104;

	public static final int Q_SIP_STOP = 105;
	
	// 拨号
    public static final int Q_CALL_OUT = 111;
	//发送DTMF
	public static final int Q_SEND_DTMF = 112;
	//结束本次通话
	public static final int Q_END_CALL  = 113;
	//接电话
	public static final int Q_CALL_OK = 114;
	//挂断电话
	public static final int Q_QUIT = 115;
	//来电
	public static final int Q_CALL_IN = 116;
	//ring 回复
	public static final int Q_CALL_RING = 117;
	//通话结束
	public static final int Q_CALL_END = 118;	
	//注销
	public static final int Q_LOGOUT=119;
	//第一次登录注册
	public static final int Q_JUST_REGISTER = 120;

	// Screens add and remove themselves on the main thread while core threads notify, so the
	// list is copied on each change and a notify walks the copy it started with.
	protected CopyOnWriteArrayList<UIEventListener> eventListeners;

	private static QCore uCore = null;

	private SIPCore sipCore = null;

	private DataCore dataCore = null;
	
	private RecordManager recordManager = null;
	private ContactManager contactManager = null;
	
	private QCore() {
		eventListeners = new CopyOnWriteArrayList<UIEventListener>();
		sipCore = SIPCore.getInstance(this);
		dataCore = DataCore.getInstance(this);
		recordManager = RecordManager.getInstance();
		contactManager = ContactManager.getInstance();
	}
	
	public static synchronized QCore getInstance() {
		if (null == uCore)
			uCore = new QCore();
		return uCore;
	}

					
	/**
	 * 此处发送到dataCore和sipCore中，每个核处理一部分消息
	 * 
	 * @param what
	 */
	public void postCoreEvent(int what) {
		// Both cores get every event, so a code is handled by whichever core has a case for it,
		// and Q_LOGOUT by both.
		sipCore.postCoreEvent(what, null);
		dataCore.postCoreEvent(what, null);
	}

	public void postCoreEvent(int what, Object obj) {
		sipCore.postCoreEvent(what, obj);
		dataCore.postCoreEvent(what, obj);
	}

	/**
	 * 重复发送请求到队列中，取消保存前面的消息
	 */
	public void postCoreEvent(int what, Object obj, boolean isClear) {
		sipCore.postCoreEvent(what, obj, isClear);
		dataCore.postCoreEvent(what, obj, isClear);
	}
	
	public void addUIListener(UIEventListener linstener){
		// A listener already present is ignored, so registering twice gives neither a second
		// callback per event nor a second replay.
		if(!eventListeners.contains(linstener)){
			eventListeners.add(linstener);
			String listenerName = linstener.getClass().getSimpleName();
			// Matching is on simple class name, so only classes named exactly ContactActivity or
			// RecordActivity get a replay; the requests queue on DataCore, which answers through
			// notifyUIEvent from its thread.
			if(listenerName.equals(ContactActivity.class.getSimpleName())){
				dataCore.postCoreEvent(QCore.Q_UPDATE_LOCAL_CONTACTS);
				dataCore.postCoreEvent(QCore.Q_UPDATE_WEB_CONTACTS);
			}else if(listenerName.equals(RecordActivity.class.getSimpleName())){
				// Before the first Q_LOAD_CALLLOGS completes nothing is replayed; that load
				// notifies all listeners when it finishes.
				if(recordManager.isReady())
				dataCore.postCoreEvent(QCore.Q_UPDATE_CALLLOGS,recordManager.getCloneIndexRecords());
			}
		}
	}
	
	public void removeUIListener(UIEventListener linstener){
		if(!eventListeners.isEmpty()){
			eventListeners.remove(linstener);
		}
	}
	
	public void clearUIListener(){
		eventListeners.clear();
	}
	
	/**
	 * Listeners run synchronously in turn on the caller's thread, so a slow listener delays the
	 * rest and one that throws ends this pass.
	 */
	public void notifyUIEvent(int what, Object obj) {
		for (UIEventListener linstener : eventListeners) {
			linstener.onUIEvent(this, what, obj);
		}
	}

	public void notifyUIEvent(int what) {
		notifyUIEvent(what, null);
	}
	
	/**
	 * Quits both core threads; events posted afterwards are not processed.
	 */
	public void onExit(){
		sipCore.onExit();
		dataCore.onExit();
	}
}
