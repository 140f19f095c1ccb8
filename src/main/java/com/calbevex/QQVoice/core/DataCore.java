/*
 * Runs contact and call-log work on its own handler thread. QCore posts every event here, and
 * handleCoreEvent acts on the codes it knows through ContactManager and RecordManager, then
 * reports results through qcore.notifyUIEvent. Loading contacts or call logs ends by matching
 * records to contacts and sending the index list, so call-log screens pick up names when either
 * side changes. Edits to local contacts are wrapped in unregistering and re-registering the
 * application's contact observer, and codes this class does not handle fall to the default branch.
 */
package com.calbevex.QQVoice.core;

import com.calbevex.QQVoice.Common.Logger;
import com.calbevex.QQVoice.QApplication;
import com.calbevex.QQVoice.data.ContactManager;
import com.calbevex.QQVoice.data.RecordManager;
import com.calbevex.QQVoice.data.bean.Contact;
import com.calbevex.QQVoice.data.bean.RecordData;

import java.util.ArrayList;

/**
 * 内核数据类
 * 负责数据的增删改查
 */
public class DataCore extends CoreEventHandler {
	private static final String TAG = "DataCore";
	private static DataCore instance = null;
	private RecordManager recordManager ;
	private ContactManager contactManager ;
	
	private DataCore(QCore qc) {
		qcore = qc;
		contactManager = ContactManager.getInstance();
		recordManager = RecordManager.getInstance();
	}
	
	/**
	 * The first call's QCore is kept; arguments to later calls are ignored.
	 */
	public static synchronized DataCore getInstance(QCore qc) {
		if (null == instance) {
			instance = new DataCore(qc);
		}
		return instance;
	}
	/**
	 * 在DataCore的消息线程中处理数据事件
	 */
	@Override
	public void handleCoreEvent(int what, Object obj) {
		Logger.i(LOG_TAG, "datacore current thread name:"+Thread.currentThread().getId());
		switch (what) {
			case QCore.Q_LOAD_LOCAL_CONTACTS: {
				contactManager.loadFromLocal();
				notifyUpdateLocalContact(true);
				matchRecords();
				break;
				 
			}
			case QCore.Q_LOAD_SERVER_CONTACTS: {
				// On failure the UI gets Q_LOAD_WEBCONTACT_FAIL, yet records are still matched
				// against the contacts the manager holds.
				boolean load = contactManager.loadFromServer();
				if(load){
					notifyUpdateWebContact(true);
				}else{
					qcore.notifyUIEvent(QCore.Q_LOAD_WEBCONTACT_FAIL);
				}
				matchRecords();
				break;
			}
			case QCore.Q_DELETE_CONTACT: {
				if(obj!=null){
					Contact contact = (Contact)obj;
					// The observer is off while a local contact is removed, so the app's own
					// change does not trigger a reload; it is switched back on at the end of this
					// branch.
					if(contact.isLocal()){
						QApplication.getInstance().unRegisterContactObserver();
					}
					contactManager.deleteContact(contact);
					contact.remove();
					// Posted through QCore instead of run inline, so the call-log reload and
					// rematch run later as a separate message on this thread; SIPCore gets the
					// same code and ignores it.
					qcore.postCoreEvent(QCore.Q_LOAD_CALLLOGS);
					notifyUpdateContact(contact.isLocal(),true);
					qcore.notifyUIEvent(QCore.Q_DELETE_CONTACT,contact);
					if(contact.isLocal()){
						QApplication.getInstance().registerContactObserver();
					}
				}
				break;
			}

			case QCore.Q_ADD_CONTACT: {
				/**
				 * 添加本地联系人，之前已经删除观察者，所以避免再次读取本地联系人
				 */
				if(obj!=null){
					Contact contact = (Contact) obj;
					if(contact.isLocal()){
						QApplication.getInstance().unRegisterContactObserver();
					}
					// contact.add() decides success: only then is the manager updated and records
					// rematched against this one contact, otherwise the UI gets Q_ADD_CONTACT with
					// false.
					boolean adding = contact.add();
					if(adding){
						contactManager.addContact(contact);
						if(contact.isLocal()){
							notifyUpdateLocalContact(true);
						}else{
							notifyUpdateWebContact(true);
						}
						qcore.notifyUIEvent(QCore.Q_ADD_CONTACT,true);
						matchRecordWithContact(contact);
					}else{
						qcore.notifyUIEvent(QCore.Q_ADD_CONTACT,false);
					}
					
					if(contact.isLocal()){
						//重新开启观察者
						QApplication.getInstance().registerContactObserver();
					}
				}
				break;
			}

			case QCore.Q_UPDATE_CONTACT: {
				if(obj!=null){
					Contact contact = (Contact) obj;
					if(contact.isLocal()){
						QApplication.getInstance().unRegisterContactObserver();
					}
					contactManager.updateContact(contact);
					if(contact.isLocal()){
						notifyUpdateLocalContact(true);
					}else{
						notifyUpdateWebContact(true);
					}
					qcore.postCoreEvent(QCore.Q_LOAD_CALLLOGS);
					qcore.notifyUIEvent(QCore.Q_UPDATE_CONTACT);
					if(contact.isLocal()){
						QApplication.getInstance().registerContactObserver();
					}
				}
				break;
			}

			case QCore.Q_UPDATE_LOCAL_CONTACTS: {
				notifyUpdateLocalContact(true);
				break;
			}

			case QCore.Q_UPDATE_WEB_CONTACTS: {
				notifyUpdateWebContact(true);
				break;
			}
			
			case QCore.Q_LOAD_CALLLOGS:{
				recordManager.loadReords();
				// Ready is set before matching; QCore.addUIListener checks this flag before
				// replaying the index list to a late RecordActivity.
				recordManager.setReady(true);
				matchRecords();
				break;
			}
			// Posted by QCore.addUIListener for a RecordActivity that registers after the load.
			case QCore.Q_UPDATE_CALLLOGS:{
				qcore.notifyUIEvent(QCore.Q_UPDATE_CALLLOGS,obj);
				break;
			}
			case QCore.Q_ADD_CALLLOG:{
				if(obj!=null){
					RecordData record = (RecordData) obj;
					// The contact is looked up by the record's number before adding, so the new
					// entry reaches the UI already linked to it.
					Contact contact = contactManager.getContactByNumber(record.getNumber());
					record.setContact(contact);
					recordManager.addRecord(record);
					//添加完一条通话立即匹配
					qcore.notifyUIEvent(QCore.Q_UPDATE_DETAIL_CALLLOGS,recordManager.getCloneDetailRecords());
					qcore.notifyUIEvent(QCore.Q_UPDATE_CALLLOGS,recordManager.getCloneIndexRecords());
					recordManager.loadQuickNumbers();
				}
				break;
			}
			case QCore.Q_DELETE_CALLLOG:{
				if(obj!=null){
					RecordData record = (RecordData) obj;
					recordManager.deleteRecords(record);
				}
				break;
			}
			case QCore.Q_LOAD_QUICK_NUMBERS:{
				recordManager.loadQuickNumbers();
				break;
			}
			case QCore.Q_DELETE_QUICK_NUMBER:{
				if(obj!=null){
					String number = (String) obj;
					recordManager.deleteQuickNumber(number);
				}
				break;
			}
			case QCore.Q_DELETE_ALL_CALLLOGS:{
				recordManager.clearRecords();
				recordManager.removeAllQuickNumber();
				break;
			}
			case QCore.Q_LOAD_DETAIL_CALLLOG:{
				if(obj!=null){
					@SuppressWarnings("unchecked")
					ArrayList<String> numbers = (ArrayList<String>) obj;
					// Passing false here and true for Q_REFRESH_DETAIL_CALLLOGS is the only
					// difference between the two loads; each answers under its own code.
					ArrayList<RecordData> list = recordManager.loadRecords(numbers,false);
					qcore.notifyUIEvent(QCore.Q_UPDATE_DETAIL_CALLLOGS,list);
				}
				break;
			}
			case QCore.Q_REFRESH_DETAIL_CALLLOGS:{
				if(obj!=null){
					@SuppressWarnings("unchecked")
					ArrayList<String> numbers = (ArrayList<String>) obj;
					ArrayList<RecordData> list = recordManager.loadRecords(numbers,true);
					qcore.notifyUIEvent(QCore.Q_REFRESH_DETAIL_CALLLOGS,list);
				}
				break;
			}
			// Q_LOGOUT also reaches SIPCore, which unregisters; this side only calls the managers'
			// clear-from-memory methods, and local contacts are not touched.
			case QCore.Q_LOGOUT:{
				recordManager.clearIRecordsFromMemory();
				recordManager.clearQNumbersFromMemory();
				contactManager.clearWContactFromMemory();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Rematches all records, then sends the index list under Q_UPDATE_CALLLOGS; used after each
	 * full contact or call-log load.
	 */
	private void matchRecords() {
		recordManager.matchContact();
		qcore.notifyUIEvent(QCore.Q_UPDATE_CALLLOGS,recordManager.getCloneIndexRecords());
	}

	private void matchRecordWithContact(Contact contact) {
		recordManager.matchContact(contact);
		qcore.notifyUIEvent(QCore.Q_UPDATE_CALLLOGS,recordManager.getCloneIndexRecords());
	}

	/**
	 * Nothing is sent until local contacts are ready; needClone false would send null, but every
	 * call in this class passes true.
	 */
	private void notifyUpdateLocalContact(boolean needClone){
		if(contactManager.isLocalReady()){
			qcore.notifyUIEvent(QCore.Q_UPDATE_LOCAL_CONTACTS,needClone?contactManager.getCloneLocalContacts():null);
		}
	}
	
	private void notifyUpdateWebContact(boolean needClone){
		if(contactManager.isWebReady()){
			qcore.notifyUIEvent(QCore.Q_UPDATE_WEB_CONTACTS,needClone?contactManager.getCloneWebContacts():null);
		}
	}
	
	/**
	 * Chooses the local or web notification from the contact's kind; used after a delete.
	 */
	private void notifyUpdateContact(boolean isLocal,boolean needClone){
		if(isLocal){
			notifyUpdateLocalContact(needClone);
		}else{
			notifyUpdateWebContact(needClone);
		}
	}
}
