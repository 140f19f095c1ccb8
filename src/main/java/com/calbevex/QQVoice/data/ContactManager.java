/*
 * Keeps one process-wide store of contacts in two lists, one filled from the device and one from
 * the server, each with a ready flag that gates most lookups. Adding inserts by binary search
 * under a pinyin-based name order, updating re-sorts the list for the contact's type, and deleting
 * also prunes cached search results. Incremental search caches a filtered list per key and narrows
 * each new key from the cached result for that key minus its last character. A current list and
 * current contact record what was picked, falling back to the local or web list by the isLocal
 * flag.
 */
package com.calbevex.QQVoice.data;

import android.text.TextUtils;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.data.bean.Contact;
import com.calbevex.QQVoice.data.bean.LocalContact;
import com.calbevex.QQVoice.data.bean.SimpleContact;
import com.calbevex.QQVoice.data.bean.WebContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactManager {

	public static boolean isSelfChanged = false;
	private static ContactManager cmInstance = null;

	private Contact curContact;

	/**
	 * Index headings: the 26 letters and then "#", which sits last just as the comparators put
	 * names not starting with a letter after those that do.
	 */
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private ArrayList<Contact> localContacts = new ArrayList<Contact>();
	private ArrayList<Contact> webContacts = new ArrayList<Contact>();

	/**
	 * Stays null until set; getCurContact(int) then fills it from localContacts or webContacts
	 * according to isLocal.
	 */
	private ArrayList<Contact> curContacts;

	private boolean isLocal = true; // TRUE if local false if web

	/**
	 * Maps a search key to the local contacts matching it; searchContacts fills it, an empty key
	 * or addContact clears it, and deleteContact removes contacts from every cached list.
	 */
	private HashMap<String, ArrayList<Contact>> searchLocalContactsMap;
	private HashMap<String, ArrayList<Contact>> searchWebContactsMap;

	private boolean localReady; // true once localContacts has been loaded
	private boolean webReady; // true once webContacts has been loaded
	

	private ContactManager() {
		localContacts = new ArrayList<Contact>();
		webContacts = new ArrayList<Contact>();
		searchLocalContactsMap = new HashMap<String, ArrayList<Contact>>();
		searchWebContactsMap = new HashMap<String, ArrayList<Contact>>();
	}

	public static ContactManager getInstance() {
		if (cmInstance == null) {
			cmInstance = new ContactManager();
		}
		return cmInstance;
	}

	public void setLocal(boolean local) {
		isLocal = local;
	}

	public void setLocalReady(boolean isLocalReady) {
		localReady = isLocalReady;
	}

	public boolean isLocalReady() {
		return localReady;
	}

	public void setWebReady(boolean isWebReady) {
		webReady = isWebReady;
	}

	public boolean isWebReady() {
		return webReady;
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes reach the manager; before loading
	 * has finished it returns a fresh empty list instead.
	 */
	public ArrayList<Contact> getLocalContacts() {
		if (isLocalReady()) {
			return localContacts;
		}
		return new ArrayList<Contact>();
	}

	/**
	 * The copy ignores localReady and holds the same Contact objects as the manager's list.
	 */
	public ArrayList<Contact> getCloneLocalContacts() {
		ArrayList<Contact> cloneLocalContacts = new ArrayList<Contact>();
		cloneLocalContacts.addAll(localContacts);
		return cloneLocalContacts;
	}

	public ArrayList<Contact> getWebContacts() {
		if (isWebReady()) {
			return webContacts;
		}
		return new ArrayList<Contact>();
	}

	public ArrayList<Contact> getCloneWebContacts() {
		ArrayList<Contact> cloneWebContacts = new ArrayList<Contact>();
		cloneWebContacts.addAll(webContacts);
		return cloneWebContacts;
	}

	public void setCurContacts(ArrayList<Contact> contacts) {
		curContacts = contacts;
	}

	public void setCurContact(Contact contact) {
		curContact = contact;
	}

	public ArrayList<Contact> getCurContacts() {
		return curContacts;
	}

	public Contact getCurContact() {
		return curContact;
	}

	public void loadFromLocal() {
		// The flag stays false while the list is filled, so lookups that check it skip the local
		// list until loading ends.
		setLocalReady(false);
		LocalContact.loadSortedContacts(localContacts);
		setLocalReady(true);
	}

	public boolean loadFromServer() {
		setWebReady(false);
		boolean isSuccess = false;
		webContacts.clear();
		isSuccess = WebContact.loadContacts(webContacts);
		// webReady becomes true even when the load reports failure, so lookups then search
		// whatever entries were added; only the return value tells the caller about the failure.
		setWebReady(true);
		return isSuccess;
	}

	public Contact getContactByNumber(String number) {
		// Local contacts are searched before web ones and the first contact whose numbers include
		// the value wins; a null or empty number gives null.
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		if (localReady) {
			for (Contact lc : localContacts) {
				if (lc.getNumbers().contains(number))
					return lc;
			}
		}
		if (webReady) {
			for (Contact wc : webContacts) {
				if (wc.getNumbers().contains(number))
					return wc;
			}
		}
		return null;
	}

	public ArrayList<SimpleContact> getContactByNumbers(List<String> quickNumbers) {
		ArrayList<SimpleContact> contacts = new ArrayList<SimpleContact>();
		// A null or empty input list yields null rather than an empty list; empty numbers are
		// skipped, so ["123", ""] gives one entry. Each kept number gets a SimpleContact with id
		// and name from the first local match, else the first web match, else only its number. The
		// ready flags are not checked here.
		if (quickNumbers == null || quickNumbers.size() == 0) {
			contacts = null;
		} else {
			for (String num : quickNumbers) {
				if (TextUtils.isEmpty(num)) {
					continue;
				}
				boolean flag = false;
				SimpleContact sc = new SimpleContact();
				sc.setNumber(num);
				for (Contact c : localContacts) {
					if (c.getNumbers().contains(num)) {
						sc.setId(c.getID());
						sc.setName(c.getName());
						flag = true;
						break;
					}
				}

				if (!flag) {
					for (Contact c : webContacts) {
						if (c.getNumbers().contains(num)) {
							sc.setId(c.getID());
							sc.setName(c.getName());
							break;
						}
					}
				}
				contacts.add(sc);
			}
		}
		return contacts;
	}

	/**
	 * Synchronized on the manager; any exception raised while sorting, such as from
	 * NameComparator, is printed and swallowed.
	 */
	public synchronized void sortContacts(boolean local) {
		try {
			if (local) {
				Collections.sort(localContacts, new NameComparator());
			} else {
				Collections.sort(webContacts, new NameComparator());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public synchronized void sortContacts(ArrayList<Contact> contacts) {
		try {
			Collections.sort(contacts, new NameComparator());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean updateContact(Contact contact) {
		// The contact changes itself first, then the whole list for its type is re-sorted since
		// its name may now belong elsewhere; types other than local and web re-sort nothing.
		// Always returns true.
		contact.update();
		if (contact.getType() == Contact.TYPE_LOCAL) {
			Collections.sort(localContacts, new NameComparator());
		} else if (contact.getType() == Contact.TYPE_WEB) {
			Collections.sort(webContacts, new NameComparator());
		}
		return true;
	}

	public boolean addContact(Contact contact) {
		if (contact.getType() == Contact.TYPE_LOCAL) {
			// binarySearch needs the list already in NameComparator order; a miss returns
			// -(insertion point) - 1, so -3 becomes index 2, and an equal-comparing match puts the
			// new contact at that match's position.
			int index = java.util.Collections.binarySearch(localContacts, contact, new NameComparator());
			if (index < 0) {
				index = -index - 1;
			}
			localContacts.add(index, contact);
			// Cached search lists lack the new contact, so later searches start again from the list.
			searchLocalContactsMap.clear();
		} else {
			int index = java.util.Collections.binarySearch(webContacts, contact, new NameComparator());
			if (index < 0) {
				index = -index - 1;
			}
			webContacts.add(index, contact);
			searchWebContactsMap.clear();
		}
		return true;
	}

	public Contact contactWithName(String name) {
		// Matches by withName, local before web, and only in lists whose ready flag is set; null
		// if nothing matches.
		if (isLocalReady()) {

			for (Contact cInfo : localContacts) {
				if (cInfo.withName(name)) {
					return cInfo;
				}
			}

		}
		if (isWebReady()) {
			for (Contact cInfo : webContacts) {
				if (cInfo.withName(name)) {
					return cInfo;
				}
			}
		}
		return null;
	}

	public Contact contactWithNumber(String number) {
		// Same order and ready checks as contactWithName, but matches with containNumber.
		if (isLocalReady()) {
			for (Contact cInfo : localContacts) {
				if (cInfo.containNumber(number)) {
					return cInfo;
				}
			}
		}

		if (isWebReady()) {
			for (Contact cInfo : webContacts) {
				if (cInfo.containNumber(number)) {
					return cInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Compares the pinyin of both names: a name whose pinyin starts with a non-letter goes after
	 * one starting with a letter, otherwise the order is case-insensitive. Each pinyin must be
	 * non-empty, because charAt(0) is read.
	 */
	private class NameComparator implements Comparator<Contact> {
		@Override
		public int compare(Contact contactA, Contact contactB) {
			String nameA = Util.getPinYin(contactA.getName());
			String nameB = Util.getPinYin(contactB.getName());
			// Names not starting with a letter sort after those that do
			if (!Character.isLetter(nameA.charAt(0)) && Character.isLetter(nameB.charAt(0))) {
				return 1;
			} else if (!Character.isLetter(nameB.charAt(0)) && Character.isLetter(nameA.charAt(0))) {
				return -1;
			} else
				return nameA.compareToIgnoreCase(nameB);
		}

	}

	/**
	 * Contacts with an empty name compare as "" and go after named ones, so "" against "li" gives
	 * 1 and two empty names give 0; named contacts follow the same rules as NameComparator.
	 */
	public static Comparator<Contact> contactComparator = new Comparator<Contact>() {
		@Override
		public int compare(Contact contactA, Contact contactB) {
			int returnValue;
			String nameA = TextUtils.isEmpty(contactA.getName()) ? "" : contactA.getNamePinyin();
			String nameB = TextUtils.isEmpty(contactB.getName()) ? "" : contactB.getNamePinyin();
			if (!TextUtils.isEmpty(nameA) || !TextUtils.isEmpty(nameB)) {
				if (TextUtils.isEmpty(nameA) && TextUtils.isEmpty(nameB)) {
					returnValue = 0;
				} else if (TextUtils.isEmpty(nameA) && !TextUtils.isEmpty(nameB)) {
					returnValue = 1;
				} else if (!TextUtils.isEmpty(nameA) && TextUtils.isEmpty(nameB)) {
					returnValue = -1;
				} else {
					// Names not starting with a letter sort after those that do
					if (!Character.isLetter(nameA.charAt(0)) && Character.isLetter(nameB.charAt(0))) {
						returnValue = 1;
					} else if (!Character.isLetter(nameB.charAt(0)) && Character.isLetter(nameA.charAt(0))) {
						returnValue = -1;
					} else {
						returnValue = nameA.compareToIgnoreCase(nameB);
					}
				}
			} else {
				returnValue = 0;
			}
			return returnValue;
		}
	};

	// 查询本地联系人
	public ArrayList<Contact> searchLContacts(String key) {
		// An empty key returns a copy of every local contact; otherwise each contact is tested
		// with containKey in list order, with no cache and no ready check.
		ArrayList<Contact> resultContacts = new ArrayList<Contact>();

		if (TextUtils.isEmpty(key)) {
			resultContacts.addAll(localContacts);
		} else {
			if (localContacts == null) {
				resultContacts = null;
			} else {
				for (Contact c : localContacts) {
					if (c.containKey(key)) {
						resultContacts.add(c);
					}

				}
			}
		}

		return resultContacts;
	}

	// 查询Web联系人
	public ArrayList<Contact> searchWContacts(String key) {
		// Works as searchLContacts does, over the web list.
		ArrayList<Contact> resultContact = new ArrayList<Contact>();
		if (TextUtils.isEmpty(key)) {
			resultContact.addAll(webContacts);
		} else {
			if (webContacts == null) {
				resultContact = null;
			} else {
				for (Contact c : webContacts) {
					if (c.containKey(key)) {
						resultContact.add(c);
					}
				}
			}
		}

		return resultContact;
	}

	public ArrayList<Contact> searchLContactsIterate(String key) {
		ArrayList<Contact> resultContacts;

		// An empty key drops the cache, since the next search begins a fresh query, and returns a
		// copy of the full list.
		if (TextUtils.isEmpty(key)) {
			searchLocalContactsMap.clear();
			resultContacts = getCloneLocalContacts();
		} else {
			resultContacts = searchContacts(localContacts, searchLocalContactsMap, key);
		}

		return resultContacts;
	}

	public ArrayList<Contact> searchWContactsIterate(String key) {
		ArrayList<Contact> resultContacts;
		if (TextUtils.isEmpty(key)) {
			searchWebContactsMap.clear();
			resultContacts = getCloneWebContacts();
		} else {
			resultContacts = searchContacts(webContacts, searchWebContactsMap, key);
		}

		return resultContacts;
	}

	public ArrayList<Contact> searchContacts(ArrayList<Contact> baseArray, HashMap<String, ArrayList<Contact>> searchMap, String key) {
		ArrayList<Contact> resultArray;
		// An exact cache hit returns the cached list itself, the same object that deleteContact
		// later prunes.
		ArrayList<Contact> searchArray = searchMap.get(key);

		if (searchArray != null) {
			resultArray = searchArray;
		} else {
			// Narrowing from the parent key is only correct if every contact matching a key also
			// matches that key minus its last character. Example: with "zha" cached, searching
			// "zhan" filters only the "zha" results, then stores them under "zhan".
			if (key.length() > 1) {
				String parentKey = key.substring(0, key.length() - 1);
				searchArray = searchMap.get(parentKey);
			}
			if (searchArray == null) {
				// With no parent result cached, such as for a one-character key, the full base
				// list is filtered.
				searchArray = baseArray;
			}
			resultArray = new ArrayList<Contact>();
			for (Contact contact : searchArray) {
				if (contact.containKey(key)) {
					resultArray.add(contact);
				}
			}
			searchMap.put(key, resultArray);
		}
		return resultArray;
	}

	public void deleteContact(Contact contact) {
		// A null contact is ignored; isLocal() picks the list, and the contact is removed from
		// that list and from each cached search result for it, so cached searches stay in step.
		if (contact != null) {
			if (contact.isLocal()) {
				if (localContacts != null) {
					localContacts.remove(contact);

					if (searchLocalContactsMap != null && searchLocalContactsMap.values().size() > 0) {
						for (ArrayList<Contact> contacts : searchLocalContactsMap.values()) {
							contacts.remove(contact);
						}
					}
				}
			} else {
				if (webContacts != null) {

					webContacts.remove(contact);

					if (searchWebContactsMap != null && searchWebContactsMap.values().size() > 0) {
						for (ArrayList<Contact> contacts : searchWebContactsMap.values()) {
							contacts.remove(contact);
						}
					}
				}
			}

		}
	}

	/**
	 * 根据点击的位置返回当前的联系人
	 * 
	 * @param index
	 *            位置序号
	 */
	public Contact getCurContact(int index) {
		// When no current list was set, the list chosen by isLocal is stored as the current list
		// for later calls.
		if (curContacts == null) {
			curContacts = (isLocal ? localContacts : webContacts);
		}
		// An index at or past the end clears curContact and returns null; a negative index is not
		// checked, and ArrayList.get throws for it.
		if (curContacts.size() > index) {
			curContact = curContacts.get(index);
		} else {
			curContact = null;
		}
		return curContact;
	}

	public void clearLContactFromMemory() {
		// Only the list is emptied; localReady and the cached search results are left as they are.
		if (localContacts != null) {
			localContacts.clear();
		}
	}

	public void clearWContactFromMemory() {
		if (webContacts != null) {
			webContacts.clear();
		}
	}
}
