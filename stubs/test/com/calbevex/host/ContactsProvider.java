/*
 * Stand-in for the phone's contacts provider (ContactsContract), which Robolectric lacks: the part
 * LocalContact uses, kept in SQLite. Each raw contact is its own contact (contact_id = its id);
 * data rows hold names (data1) and phone numbers (data1 number, data2 type, data3 label); the
 * Phone and Contacts views join in the name; deleting a contact deletes its raw contact and data.
 * Every change notifies ContactsContract.AUTHORITY_URI. Tests and StartApp register it under
 * Robolectric: Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package com.calbevex.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

public class ContactsProvider extends ContentProvider {

	private static final int RAW_CONTACTS = 1, DATA = 2, PHONES = 3, CONTACTS = 4, CONTACT = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		// In this stub contacts/# serves only delete, and a query on it throws, unlike Android's
		// provider, which serves a single contact there.
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
	}
	private static final String NAME_OF = "(SELECT n.data1 FROM data n WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '"
			+ StructuredName.CONTENT_ITEM_TYPE + "')";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER,"
						+ " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
				db.execSQL("CREATE VIEW data_view AS SELECT d._id, d.raw_contact_id, d.contact_id, d.mimetype, d.data1, d.data2,"
						+ " d.data3, " + NAME_OF + " AS display_name FROM data d");
				// Each raw contact is its own contact here, while Android's provider aggregates
				// raw contacts and may join several into one contact.
				db.execSQL("CREATE VIEW raw_contacts_view AS SELECT _id, _id AS contact_id, deleted FROM raw_contacts");
				db.execSQL("CREATE VIEW contacts_view AS SELECT r._id, (SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id"
						+ " AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM raw_contacts r");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = helper.getReadableDatabase();
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			return db.query("raw_contacts_view", projection, selection, selectionArgs, null, null, sortOrder);
		case DATA:
			return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONES:
			return db.query("data_view", projection, and("mimetype = ?", selection), prepend(Phone.CONTENT_ITEM_TYPE, selectionArgs),
					null, null, sortOrder);
		case CONTACTS:
			return db.query("contacts_view", projection, selection, selectionArgs, null, null, sortOrder);
		default:
			throw new IllegalArgumentException("not served: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long id;
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			id = db.insert("raw_contacts", "deleted", values);
			break;
		case DATA:
			values = new ContentValues(values);
			values.put("contact_id", values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
			id = db.insert("data", null, values);
			break;
		default:
			throw new IllegalArgumentException("not served: " + uri);
		}
		changed();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Only data rows can be updated here, while Android's provider also updates raw contacts
		// and contacts.
		if (MATCHER.match(uri) != DATA) {
			throw new IllegalArgumentException("not served: " + uri);
		}
		int count = helper.getWritableDatabase().update("data", values, selection, selectionArgs);
		changed();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int count;
		switch (MATCHER.match(uri)) {
		case DATA:
			count = db.delete("data", selection, selectionArgs);
			break;
		// This stub removes the rows outright, while Android's provider, unless called as a sync
		// adapter, only sets deleted = 1 on the raw contacts.
		case CONTACT:
			String[] id = { String.valueOf(ContentUris.parseId(uri)) };
			db.delete("data", "contact_id = ?", id);
			count = db.delete("raw_contacts", "_id = ?", id);
			break;
		default:
			throw new IllegalArgumentException("not served: " + uri);
		}
		changed();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives null for every URI, unlike Android's provider, which returns the MIME
		// type of its contact, raw contact and data URIs.
		return null;
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
	}

	private static String and(String first, String selection) {
		return selection == null ? first : first + " AND (" + selection + ")";
	}

	private static String[] prepend(String first, String[] args) {
		String[] all = new String[(args == null ? 0 : args.length) + 1];
		all[0] = first;
		if (args != null) {
			System.arraycopy(args, 0, all, 1, args.length);
		}
		return all;
	}
}
