/*
 * Contact backed by the Android contacts provider. Edits to the name and numbers go into the
 * in-memory model first and are written back by add, update, remove or removeNumber, which resolve
 * cid to its raw contact and issue inserts, updates and deletes through a ContentResolver. The
 * static loadSortedContacts builds contacts in bulk from every phone row, groups the rows by
 * contact id and returns the contacts sorted by ContactManager's comparator.
 */
package com.calbevex.QQVoice.data.bean;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.calbevex.QQVoice.Common.Logger;
import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.QApplication;
import com.calbevex.QQVoice.data.ContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalContact extends Contact {

    private static final long serialVersionUID = 2735000288678062040L;

    /**
     * Maps each provider phone type to a Chinese display label, filled once by an instance
     * initializer in an anonymous HashMap subclass; a type missing from the map yields a null
     * label in the loader.
     */
    public static final Map<Integer, String> typeLabelMap = new HashMap<Integer, String>() {

        private static final long serialVersionUID = 1L;
        {
            put(Phone.TYPE_CUSTOM, "自定义号码");
            put(Phone.TYPE_ASSISTANT, "助理号码");
            put(Phone.TYPE_CALLBACK, "回拨号码");
            put(Phone.TYPE_CAR, "车载电话");
            put(Phone.TYPE_COMPANY_MAIN, "公司总机");
            put(Phone.TYPE_FAX_HOME, "住宅传真");
            put(Phone.TYPE_FAX_WORK, "单位传真");
            put(Phone.TYPE_HOME, "住宅号码");
            put(Phone.TYPE_ISDN, "ISDN");
            put(Phone.TYPE_MAIN, "总机");
            put(Phone.TYPE_MMS, "彩信号码");
            put(Phone.TYPE_MOBILE, "手机号码");
            put(Phone.TYPE_OTHER, "其它号码");
            put(Phone.TYPE_OTHER_FAX, "其它传真");
            put(Phone.TYPE_PAGER, "寻呼机");
            put(Phone.TYPE_RADIO, "无线号码");
            put(Phone.TYPE_TELEX, "电报");
            put(Phone.TYPE_TTY_TDD, "TTY TDD");
            put(Phone.TYPE_WORK, "单位号码");
            put(Phone.TYPE_WORK_MOBILE, "单位手机");
            put(Phone.TYPE_WORK_PAGER, "单位寻呼机");
        }
    };

    /**
     * Resolver for every provider call; the no-argument constructor takes it from the application
     * context.
     */
    private ContentResolver cr;

    public LocalContact() {
        super();
        type = Contact.TYPE_LOCAL;
        cr = QApplication.getInstance().getAppContext().getContentResolver();
    }

    public LocalContact(ContentResolver cr, Cursor cursor) {
        super();
        this.type = Contact.TYPE_LOCAL;
        this.cr = cr;
    }

    @Override
    public void remove() {
        // Checks that a contact row with this id still exists before deleting it; an empty result
        // deletes nothing.
        Cursor cursor = cr.query(Contacts.CONTENT_URI, new String[] {
            BaseColumns._ID
        }, Contacts._ID + "=?", new String[] {
            cid
        }, null);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        if (cursor.moveToFirst()) {
            do {
                // cid must hold a numeric id or parseLong throws. Deleting through the aggregate
                // contact URI removes the contact together with its raw contacts and data rows,
                // and a failing batch is skipped.
                long Id = Long.parseLong(cid);
                ops.add(ContentProviderOperation.newDelete(
                        ContentUris.withAppendedId(Contacts.CONTENT_URI, Id)).build());
                try {
                    cr.applyBatch(ContactsContract.AUTHORITY, ops);
                } catch (Exception e) {
                    continue;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    @Override
    public void removeNumber(long id) {
        // Pauses the application's contact observer while the row is deleted and resumes it at the
        // end.
        QApplication.getInstance().unRegisterContactObserver();
        Cursor tmpCursor = cr.query(Data.CONTENT_URI, null, Data.CONTACT_ID + "=?", new String[] {
            cid
        }, null);
        tmpCursor.moveToFirst();
        String rawID = tmpCursor.getString(tmpCursor.getColumnIndex(Data.RAW_CONTACT_ID));
        tmpCursor.close();

        // 删除该电话号码
        cr.delete(android.provider.ContactsContract.Data.CONTENT_URI, Data.CONTACT_ID
                + "=? AND mimetype = ? AND " + BaseColumns._ID + "=?", new String[] {
                cid, Phone.CONTENT_ITEM_TYPE, String.valueOf(id)
        });

        // Drops the matching in-memory entry; the loop breaks right after remove, so the key set
        // is not iterated again after it changes.
        for (String k : numbersMap.keySet()) {
            if (numbersMap.get(k).getID() == id) {
                numbersMap.remove(k);
                break;
            }
        }
        QApplication.getInstance().registerContactObserver();
    }

    /**
     * Writes the in-memory name and numbers back. One batch replaces the name row and rewrites or
     * deletes existing numbers, then new numbers are inserted one at a time so each gets its row
     * id. Clearing namePinyin below makes getNamePinyin recompute it from the new name.
     */
    @Override
    public void update() {
        // 修改联系人名称：先删除联系人名字，再添加联系人名字
        namePinyin = "";
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // 查找联系人对应的RawId
        Cursor tmpCursor = cr.query(Data.CONTENT_URI, null, Data.CONTACT_ID + "=?", new String[] {
            cid
        }, null);
        // Takes the raw contact id from the first data row of the contact, so the contact must
        // have at least one data row or the read throws.
        tmpCursor.moveToFirst();
        String rawID = tmpCursor.getString(tmpCursor.getColumnIndex(Data.RAW_CONTACT_ID));
        tmpCursor.close();

        // 删除所有联系人名称
        ops.add(ContentProviderOperation
                .newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(
                        ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + " = ?",
                        new String[] {
                                rawID, StructuredName.CONTENT_ITEM_TYPE
                        }).build());
        // 重新添加联系人的名称
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawID)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).build());

        // 更新所有联系人号码
        ArrayList<ContactNumber> newNumbers = new ArrayList<LocalContact.ContactNumber>();
        // Handles three cases per number. New ones are set aside for insertion and marked not new,
        // an emptied number deletes its row by id, and any other number is rewritten in its row.
        // Example: a number cleared to empty text with id 42 produces a delete of data row 42.
        for (ContactNumber contactNumber : numbersMap.values()) {
            boolean isNew = contactNumber.isNew();
            if (isNew) {
                contactNumber.setNew(false);
                newNumbers.add(contactNumber);
                continue;
            }
            long id = contactNumber.getID();
            String number = contactNumber.getNumber();
            if (number == null || number.length() == 0) {
                ops.add(ContentProviderOperation
                        .newDelete(ContactsContract.Data.CONTENT_URI)
                        .withSelection(
                                Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + " = ? AND "
                                        + BaseColumns._ID + "=?", new String[] {
                                        cid, Phone.CONTENT_ITEM_TYPE, String.valueOf(id)
                                }).build());
                continue;
            }
            ops.add(ContentProviderOperation
                    .newUpdate(ContactsContract.Data.CONTENT_URI)
                    .withSelection(
                            Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + " = ? AND "
                                    + BaseColumns._ID + "=?", new String[] {
                                    cid, Phone.CONTENT_ITEM_TYPE, String.valueOf(id)
                            }).withValue(Phone.NUMBER, number).build());
        }
        // Name and number changes go in one batch; an exception from it is caught and ignored, and
        // the inserts below still run.
        try {
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
        }

        // Inserts each new number against the raw contact, reusing one ContentValues that is
        // cleared for each row, and stores the returned row id so a later update or removeNumber
        // can address it.
        ContentValues values = new ContentValues();
        for (ContactNumber contactNumber : newNumbers) {
            String number = contactNumber.getNumber();
            int type = contactNumber.getType();
            String label = contactNumber.getLabel();
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawID);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            values.put(Phone.TYPE, type);
            values.put(Phone.LABEL, label);
            Uri numUri = cr.insert(ContactsContract.Data.CONTENT_URI, values);
            long numId = ContentUris.parseId(numUri);
            contactNumber.setID(numId);
        }
    }

    /**
     * Creates an empty raw contact, adds a name row when the name is not empty, reads the
     * aggregate contact id back into cid, then inserts every number and records each row id.
     * Returns false if the raw insert returns null or the name batch throws.
     */
    @Override
    public boolean add() {
        ContentValues values = new ContentValues();
        Uri rawContactUri = this.cr
                .insert(ContactsContract.RawContacts.CONTENT_URI, values);
        if (rawContactUri == null) {
            return false;
        }
        long rawContactId = ContentUris.parseId(rawContactUri);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // name must be non-null here; an empty name skips the name row and leaves the contact
        // unnamed.
        if (!name.equals("")) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, name).build());
        }
        try {
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            return false;
        }

        // 通过RawId查询联系人的Id (from the raw contact itself, which has no data row without a name)
        Cursor tmpCursor = cr.query(RawContacts.CONTENT_URI, null, RawContacts._ID + "=?", new String[] {
            String.valueOf(rawContactId)
        }, null);
        tmpCursor.moveToFirst();
        // cid is stored as the string form of the contact id, matching how remove and the loader
        // use it.
        this.cid = tmpCursor.getString(tmpCursor.getColumnIndex(RawContacts.CONTACT_ID));
        tmpCursor.close();

        // 插入联系人的号码
        ContentValues numberValues = new ContentValues();
        // Each insert returns the new row's URI, and its id is kept on the ContactNumber for later
        // updates and deletes.
        for (ContactNumber contactNumber : numbersMap.values()) {
            String number = contactNumber.getNumber();
            int type = contactNumber.getType();
            String label = contactNumber.getLabel();
            numberValues.clear();
            numberValues.put(Data.RAW_CONTACT_ID, rawContactId);
            numberValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            numberValues.put(Phone.NUMBER, number);
            numberValues.put(Phone.TYPE, type);
            numberValues.put(Phone.LABEL, label);
            Uri numUri = cr.insert(ContactsContract.Data.CONTENT_URI, numberValues);
            long numId = ContentUris.parseId(numUri);
            contactNumber.setID(numId);
        }
        return true;
    }

    /**
     * Reads every phone row in one query, merges rows with the same contact id into one
     * LocalContact, sorts them and replaces the caller's list contents. Always returns true; a
     * null cursor or an exception partway through still yields the contacts gathered so far.
     */
    public static boolean loadSortedContacts(ArrayList<Contact> sortedContacts) {
        Map<String, LocalContact> contactsMap = new HashMap<String, LocalContact>();
        String[] phoneNumberProjection = new String[] {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME,
                Phone.TYPE, Phone.LABEL, Phone._ID
        };
        Cursor phonecursor = QApplication
                .getInstance()
                .getAppContext()
                .getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneNumberProjection,
                        null, null, null);
        if (phonecursor != null) {
            try {
                while (phonecursor.moveToNext()) {
                    // Columns are read by position, so the order in phoneNumberProjection must
                    // stay CONTACT_ID, NUMBER, DISPLAY_NAME, TYPE, LABEL, _ID.
                    String cid = phonecursor.getString(0);
                    String number = phonecursor.getString(1);
                    String name = phonecursor.getString(2);
                    int numberType = phonecursor.getInt(3);
                    long numberID = phonecursor.getLong(5);
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }
                    // 去除number中掺杂的其他字符
                    number = number.replace("-", "").replace(" ", "").replace("+", "");
                    if (TextUtils.isEmpty(number)) {
                        continue;
                    }
                    // A contact with no display name is named after the first number seen for it.
                    if (TextUtils.isEmpty(name)) {
                        name = number;
                    }
                    String lable;
                    // Custom types use the row's own label and fall back to a fixed text when it
                    // is empty; other types look up typeLabelMap.
                    if (numberType == Phone.TYPE_CUSTOM) {
                        lable = phonecursor.getString(4);
                        if (lable == null || lable.length() == 0) {
                            lable = "自定义类型";
                        }
                    } else {
                        lable = LocalContact.typeLabelMap.get(numberType);
                    }
                    // A later row for a known contact only adds a number, so the name and pinyin
                    // come from the first row seen.
                    if (contactsMap.containsKey(cid)) {
                        LocalContact localContact = contactsMap.get(cid);
                        localContact.setNumber(numberType, lable, number, numberID);
                        continue;
                    }

                    LocalContact localContact = new LocalContact();
                    localContact.setID(cid);
                    localContact.setName(name);
                    String namePinyin = Util.getPinYin(name);
                    localContact.setNamePinyin(namePinyin);
                    localContact.setNumber(numberType, lable, number, numberID);
                    contactsMap.put(cid, localContact);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                phonecursor.close();
            }
        }
        List<LocalContact> tempArray = new ArrayList<LocalContact>();
        tempArray.addAll(contactsMap.values());
        // The caller's list is cleared only after sorting finishes, then filled with the sorted
        // result.
        Collections.sort(tempArray, ContactManager.contactComparator);
        Logger.i("ContactsView", "contact load complete");
        sortedContacts.clear();
        sortedContacts.addAll(tempArray);
        return true;
    }
}
