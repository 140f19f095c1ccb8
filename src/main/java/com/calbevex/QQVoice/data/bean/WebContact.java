/*
 * Represents a contact stored on the server, and syncs it and loads contact lists over the user
 * service. add, update and remove each call updateToServer with a numeric update code.
 * updateToServer builds an XML fragment from the id, name and numbers and sends it with that code;
 * on success it takes the contact id the server returns. loadContacts parses the server's XML
 * reply with SAX listeners, appending a WebContact for each contact element to the caller's list.
 * It succeeds only when the reply's result element reads 1, and then asks ContactManager to sort
 * its contacts.
 */
package com.calbevex.QQVoice.data.bean;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;
import android.util.Xml;

import com.calbevex.QQVoice.Common.Logger;
import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.data.ContactManager;
import com.calbevex.QQVoice.http.result.BaseResult;
import com.calbevex.QQVoice.http.result.SetContactResult;
import com.calbevex.QQVoice.http.service.impl.UserServiceImpl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class WebContact extends Contact {

	private static final long serialVersionUID = -536372528557644212L;

	private static final String TAG = "WebContact";

	/**
	 * Update codes are sent to setContact as strings, so delete goes out as "3".
	 */
	private final int UPDATE_ADD = 1;

	private final int UPDATE_MODIFY = 2;

	private final int UPDATE_DELETE = 3;

	// 号码类型
	public static final int NUMBERTYPE_MOBILE = 0, NUMBERTYPE_HOME = 1, NUMBERTYPE_OFFICE = 2, NUMBERTYPE_QQVOICE = 3;

	// 号码类型对应的显示标签
	public static final Map<Integer, String> typeLabelMap = new HashMap<Integer, String>() {
		private static final long serialVersionUID = -5048630740825272232L;
		{
			put(NUMBERTYPE_MOBILE, "移动电话");
			put(NUMBERTYPE_HOME, "家庭电话");
			put(NUMBERTYPE_OFFICE, "办公电话");
			put(NUMBERTYPE_QQVOICE, "爱叮铃号码");
		}
	};

	// 服务器的号码类型
	public static final Map<Integer, String> typeLabelMap2 = new HashMap<Integer, String>() {
		private static final long serialVersionUID = -3396129078506063328L;
		{
			put(NUMBERTYPE_MOBILE, "MobileNumber");
			put(NUMBERTYPE_HOME, "HomeNumber");
			put(NUMBERTYPE_OFFICE, "OfficeNumber");
			put(NUMBERTYPE_QQVOICE, "UUCallNumber");
		}
	};

	// 服务器返回的号码类型与本地类型的对应关系
	public static final Map<String, String> labelLabelMap = new HashMap<String, String>() {
		private static final long serialVersionUID = -922196093262095333L;
		{
			put("MobileNumber", "移动电话");
			put("HomeNumber", "家庭电话");
			put("OfficeNumber", "办公电话");
			put("UUCallNumber", "爱叮铃号码");
		}
	};

	/**
	 * Reverse of typeLabelMap2, used by the parser to turn an item name back into a number type,
	 * e.g. "HomeNumber" gives 1.
	 */
	public static final Map<String, Integer> labelTypeMap = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1559779336256020525L;
		{
			put("MobileNumber", NUMBERTYPE_MOBILE);
			put("HomeNumber", NUMBERTYPE_HOME);
			put("OfficeNumber", NUMBERTYPE_OFFICE);
			put("UUCallNumber", NUMBERTYPE_QQVOICE);
		}
	};

	// 构造函数
	public WebContact() {
		// The random id is only provisional: a successful updateToServer replaces it with the
		// server's id, and the parser overwrites it with setID.
		cid = Util.makeUUID();
		type = TYPE_WEB;
	}

	// 增
	public boolean add() {
		return updateToServer(UPDATE_ADD);
	}

	// 改
	public void update() {
		namePinyin = "";
		// update and remove ignore whether the server call succeeded.
		updateToServer(UPDATE_MODIFY);
	}

	// 删除
	public void remove() {
		updateToServer(UPDATE_DELETE);
	}

	/**
	 * 从服务器端加载联系人列表
	 * 
	 * @param list
	 */
	public static boolean loadContacts(ArrayList<Contact> list) {
		ContactParser contactParser = new ContactParser(list);
		boolean suc = false;
		try {
			UserServiceImpl userServiceImpl = new UserServiceImpl();
			InputStream inStream = userServiceImpl.getContact();
			int tRet = contactParser.parse(inStream);
			// resultCode stays -1 when no result element is read, so a failed fetch or parse
			// counts as failure.
			if (tRet == 1)
				suc = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		ContactManager contactManager = ContactManager.getInstance();
		// 如果获取联系人成功
		if (suc) {
			contactManager.sortContacts(false);
		}

		return suc;
	}

	// 转义XML特殊字符
	private static String escapeXml(String s) {
		// Escapes quotes, angle brackets and ampersands so a name or number cannot break the
		// generated attribute or element.
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	// 更新本地联系人到服务器
	public boolean updateToServer(int updateType) {
		String type = String.valueOf(updateType);
		StringBuffer contactInfo = new StringBuffer();

		// 删除
		if (updateType == UPDATE_DELETE) {
			// A delete carries only the id, with no name or numbers.
			contactInfo.append(String.format("<contact id=\"%s\"/>", cid));
		}
		// 增加和修改
		else {
			contactInfo.append(String.format("<contact id=\"%s\" name=\"%s\">", cid, escapeXml(name)));

			// Each number becomes one item named by its type, e.g. type 2 with "123" gives <item
			// name="OfficeNumber">123</item>.
			for (ContactNumber n : numbersMap.values()) {
				String label = typeLabelMap2.get(n.getType());
				String number = n.getNumber();
				contactInfo.append(String.format("<item name=\"%s\">%s</item>", label, escapeXml(number)));
			}

			contactInfo.append("</contact>");
		}

		String infoStr = contactInfo.toString();
		UserServiceImpl userServiceImpl = new UserServiceImpl();
		boolean suc = false;
		BaseResult res = userServiceImpl.setContact(type, infoStr);
		if (res != null && res.isValid())
			suc = true;

		if (suc) {
			try {
				// If the result is not a SetContactResult, the cast fails inside the try, cid
				// keeps its old value and suc stays true.
				SetContactResult setResult = (SetContactResult) res;
				cid = setResult.getContactId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return suc;
	}

	// 删除联系人联系方式
	public void removeNumber(long id) {
		// Only the first number with the given id is removed; the break also stops the loop before
		// it could reach the altered key set.
		for (String k : numbersMap.keySet())
			if (numbersMap.get(k).getID() == id) {
				numbersMap.remove(k);
				break;
			}
	}

	/**
	 * Keeps the contact and item being read in fields, because SAX reports start, text and end in
	 * separate callbacks.
	 */
	private static class ContactParser {

		private ArrayList<Contact> contacts;
		private Contact contact;
		private String label;
		private String number;
		private String originalLabel;
		private int resultCode = -1;

		public ContactParser(ArrayList<Contact> contacts) {
			this.contacts = contacts;
		}

		public int parse(InputStream inStream) {
			RootElement root = new RootElement("root");

			Element resultNode = root.getChild("result");
			resultNode.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					// Non-numeric text makes parseInt throw, which ends the parse and is caught
					// below.
					resultCode = Integer.parseInt(body);
				}
			});

			Element contactNode = root.getChild("contact");
			contactNode.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					contact = new WebContact();
					String id = attributes.getValue("id");
					if (id == null)
						id = "";
					contact.setID(id);
					String name = attributes.getValue("name");
					if (name == null || name.length() == 0) {
						// A missing or empty name is stored as a single space.
						name = " ";
					}
					contact.setName(name);
				}
			});
			contactNode.setEndElementListener(new EndElementListener() {
				public void end() {
					// Contacts with a blank id are dropped, together with any numbers already
					// added to them.
					if (contact != null && contact.getID() != null && contact.getID().trim().length() > 0) {
						Logger.d(TAG, "contact numbers size" + contact.getNumbers().size());
						Logger.d(TAG, "contact numbers:" + contact.getNumbers());
						contacts.add(contact);
					}
				}
			});

			Element itemNode = contactNode.getChild("item");
			itemNode.setStartElementListener(new StartElementListener() {
				public void start(Attributes attributes) {
					originalLabel = attributes.getValue("name");
					// originalLabel keeps the server's item name for the type lookup; label is the
					// matching display text.
					label = labelLabelMap.get(originalLabel);
				}
			});
			itemNode.setEndTextElementListener(new EndTextElementListener() {
				public void end(String body) {
					number = body;
					// An item whose label is missing or unknown has no type and is skipped.
					Integer numType = labelTypeMap.get(originalLabel);
					if (!TextUtils.isEmpty(number) && numType != null) {
						// e.g. an item named "MobileNumber" with body "123" is stored as type 0
						// under its display label.
						contact.setNumber(numType, label, number, numType);
					}
				}
			});

			try {
				// Parse errors are only printed, so contacts added before the failure stay in the
				// list.
				Xml.parse(inStream, Xml.Encoding.UTF_8, root.getContentHandler());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return resultCode;
		}
	}
}
