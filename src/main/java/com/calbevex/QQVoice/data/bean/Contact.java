/*
 * Abstract contact model holding an id, a display name, a cached pinyin spelling and a map of
 * phone numbers keyed by number text. Subclasses persist it through add, remove, removeNumber and
 * update, while this class keeps only in-memory state. Numbers enter through addNumber or
 * setNumber, and containKey, containKey2 and containInfo match a search key against the name, its
 * pinyin or the numbers.
 */
package com.calbevex.QQVoice.data.bean;

import android.text.TextUtils;

import com.calbevex.QQVoice.Common.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Type code that isLocal compares against; LocalContact sets it in its constructors.
     */
    public static int TYPE_LOCAL = 0;

    public static int TYPE_WEB = 1;

    public int type;

    public String cid;

    public String name;

    public String namePinyin;

    /**
     * Keyed by the number text, so adding a second entry with the same number replaces the first;
     * the keys are what getNumbers and containInfo search.
     */
    public Map<String, ContactNumber> numbersMap = new HashMap<String, ContactNumber>();

    public abstract boolean add();

    public abstract void remove();

    public abstract void removeNumber(long iD);

    public abstract void update();

    public Map<String, ContactNumber> getNumbersMap() {
        return numbersMap;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isLocal() {
        if (type == TYPE_LOCAL) {
            return true;
        }
        return false;
    }

    public void setID(String id) {
        this.cid = id;
    }

    public String getID() {
        return cid;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces a null or empty name with a single space and stores it, so later calls such as
     * withName never see null.
     */
    public String getName() {
        if (name == null || name.length() == 0) {
            name = " ";
        }
        return name;
    }

    /**
     * Inner class, so each instance refers to its enclosing Contact. An id of -1 means there is no
     * provider row yet, and isNew marks a number that LocalContact.update must insert rather than
     * rewrite.
     */
    public class ContactNumber implements Serializable {

        private static final long serialVersionUID = 9036375765511721310L;

        private int type;

        private long id;

        private String label;

        private String number;

        private boolean isNew;

        public ContactNumber() {
            id = -1;
            isNew = true;
        }

        public ContactNumber(int type, String label, String number) {
            this.type = type;
            this.label = label;
            this.number = number;
            this.id = -1;
            isNew = false;
        }

        public ContactNumber(int type, String label, String number, boolean isNew) {
            this.type = type;
            this.label = label;
            this.number = number;
            this.isNew = isNew;
            this.id = -1;
        }

        public ContactNumber(int type, String label, String number, long id) {
            this.type = type;
            this.label = label;
            this.number = number;
            this.id = id;
            this.isNew = false;
        }

        public ContactNumber(int type, String label, String number, boolean isNew, long id) {
            this.type = type;
            this.label = label;
            this.number = number;
            this.isNew = isNew;
            this.id = id;
        }

        public void setNew(boolean isNew) {
            this.isNew = isNew;
        }

        public boolean isNew() {
            return this.isNew;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setID(long id) {
            this.id = id;
        }

        public long getID() {
            return id;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }

    /**
     * Creates the entry as new so that LocalContact.update inserts it as a fresh row instead of
     * updating an existing one.
     */
    public void addNumber(int type, String label, String number) {
        ContactNumber cn = new ContactNumber(type, label, number);
        cn.setNew(true);
        putNumber(cn);
    }

    public void setNumber(int type, String label, String number) {
        putNumber(new ContactNumber(type, label, number));
    }

    /**
     * Keeps the provider row id, as the loader does, so update and removeNumber can address that
     * row.
     */
    public void setNumber(int type, String label, String number, long id) {
        putNumber(new ContactNumber(type, label, number, id));
    }

    private void putNumber(ContactNumber number) {
        numbersMap.put(number.getNumber(), number);
    }

    /**
     * Copies the map keys into a new list, skipping a null key; the order follows the HashMap and
     * is not sorted.
     */
    public ArrayList<String> getNumbers() {
        ArrayList<String> numberList = new ArrayList<String>();
        Set<String> numbersSet = numbersMap.keySet();
        for (String number : numbersSet) {
            if (number != null) {
                numberList.add(number);
            }
        }
        return numberList;
    }

    public boolean withName(String name) {
        return getName().equalsIgnoreCase(name);
    }

    public void setNamePinyin(String pinyin) {
        namePinyin = pinyin;
    }

    /**
     * Computes the pinyin lazily from name on first use when none was set, and caches it;
     * LocalContact.update clears it so it is recomputed.
     */
    public String getNamePinyin() {
        if (TextUtils.isEmpty(namePinyin)) {
            namePinyin = Util.getPinYin(name);
        }
        return namePinyin;
    }

    /**
     * Tries three matches in order: a case-insensitive substring of the name, then a substring of
     * any number for a numeric key, and otherwise the pinyin syllables and initials. A null key
     * throws on toLowerCase.
     */
    public boolean containKey(String key) {
        boolean containAble = false;
        String keyStr = key.toLowerCase();
        if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(keyStr)) {
            containAble = true;
        } else if (Util.isNumeric(key)) {
            containAble = containInfo(key);
        } else {
            String namePinYin = getNamePinyin();
            if (TextUtils.isEmpty(namePinYin)) {
                containAble = false;
            } else {
                // 获取简拼
                String[] pinyinArray = namePinYin.split("_");
                StringBuilder jianPinBuf = new StringBuilder();
                for (String pinyin : pinyinArray) {
                    if (pinyin.length() == 0) {
                        continue;
                    }
                    if (pinyin.startsWith(keyStr)) {
                        containAble = true;
                        break;
                    }
                    jianPinBuf.append(pinyin.charAt(0));
                }
                if (!containAble) {
                    String jianPin = jianPinBuf.toString();
                    if (jianPin.contains(keyStr)) {
                        containAble = true;
                    }
                }
            }
        }
        return containAble;
    }

    /**
     * Exact key lookup, so a number stored with different formatting does not match.
     */
    public boolean containNumber(String number) {
        if (numbersMap.containsKey(number)) {
            return true;
        }
        return false;
    }

    public boolean containInfo(String key) {
        boolean containAble = false;
        Set<String> numbersSet = numbersMap.keySet();
        for (String number : numbersSet) {
            if (number != null && number.contains(key)) {
                containAble = true;
                break;
            }
        }
        return containAble;
    }
    
    /**
     * Same order as containKey, but pinyin matching goes to Util.matchPinYin on the raw name. The
     * name is lowercased without a null check, so it must be set.
     */
    public boolean containKey2(String key) {
        if (name.toLowerCase().contains(key.toLowerCase())) {
            return true;
        } else if (Util.isNumeric(key)) {
            return containInfo(key);
        } else {
            return Util.matchPinYin(name, key);
        }
    }
}
