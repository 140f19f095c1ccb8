package com.calbevex.QQVoice.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.Common.Logger;
import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.QApplication;
import com.calbevex.QQVoice.data.bean.Contact;
import com.calbevex.QQVoice.data.bean.RecordData;

import java.util.ArrayList;
import java.util.Collections;

public class RecordManager {
	// record cache
	private ArrayList<RecordData> indexRecords = new ArrayList<RecordData>();
	private ArrayList<RecordData> detailRecords = new ArrayList<RecordData>();
    private ArrayList<RecordData> moreRecords = new ArrayList<RecordData>();
    private ArrayList<String> curNumbers = new ArrayList<String>();
    private ArrayList<String> quickNumbers = new ArrayList<String>();
    private String uid;

    private SQLiteDatabase recordsDB;
	
	private static RecordManager rmInstance = null;
	private static ContactManager contactManager = null;
	
	private static final String TAG = "RecordManager";
	/**
	 * Page size when loading older records. DEFAULTNUM is the size of the first page.
	 */
	private static final int MORENUM = 5;
	private static final int DEFAULTNUM = 10;
	private static final int DEFAULT_QUICK_NUMBER_COUNT = 10;
    private static final String DB_NAME = "records.db";
    private static final String INDEX_TABLE = "index_records";
    private static final String TOTAL_TABLE = "all_records";
    private static final String QUICK_NUMBER_TABLE = "forbid_numbers";
	private boolean bReady;
	//is have more record
	public static boolean hasMore = false;
	public static RecordManager getInstance()
	{
		if(rmInstance == null)
		{
			rmInstance = new RecordManager();
		}
		return rmInstance;
	}
	
	private RecordManager() 
	{
		this.contactManager = ContactManager.getInstance();
		initDB();
	}
	
	/**
	 * @return true means it's ready, can get the records from the cache, otherwise it will be false.
	 */
	public boolean isReady()
	{
		return this.bReady;
	}
	
	public void setReady(boolean isReady)
	{
		this.bReady = isReady;
	}
	
	/**
	 * get IndexRecords from cache
	 * @return IndexRecords
	 */
	public ArrayList<RecordData> getIndexRecords()
	{
		return this.indexRecords;
	}
	
	public ArrayList<RecordData> getCloneIndexRecords(){
		// A shallow copy: callers may change the list without touching the cache, but the
		// RecordData objects are shared.
		ArrayList<RecordData>tmp = new ArrayList<>();
		tmp.addAll(indexRecords);
		return tmp;
	}
	public ArrayList<RecordData> getDetailRecords()
	{
		return this.detailRecords;
	}
	public ArrayList<RecordData> getCloneDetailRecords(){
		ArrayList<RecordData>tmp = new ArrayList<>();
		tmp.addAll(detailRecords);
		return tmp;
	}
	
	/**
	 * open the records database and create its tables if they don't exist
	 */
	private void initDB() 
	{
		recordsDB = SQLiteDatabase.openOrCreateDatabase(QApplication.getInstance().getFilesDir().toString()+"/"+DB_NAME, null);	
		
		/*
		 * create a table to contain index records.
		 */
		String createIndexTabelSQL = "CREATE TABLE IF NOT EXISTS "+INDEX_TABLE+"(" +
									"uid"+" TEXT," +
									"cid"+" TEXT," +
									"number"+" TEXT," +
									"type"+" INTEGER," +
									"time"+" INTEGER," +
									"content"+" TEXT," +
				"CONSTRAINT index_key PRIMARY KEY (uid,number) ON CONFLICT REPLACE"+
									")";
		recordsDB.execSQL(createIndexTabelSQL);
		
		/*
		 * create a table to contain all detail records
		 */
		String createTotalTableSQL = "CREATE TABLE IF NOT EXISTS "+TOTAL_TABLE+"(" +
									"id"+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
									"uid"+" TEXT," +
									"number"+" TEXT," +
									"type"+" INTEGER," +
									"time"+" INTEGER," +
									"content"+" TEXT" +
									")";
		recordsDB.execSQL(createTotalTableSQL);
		
		/*
		 * create a table about quicky call numbers
		 */
		String createQuickTableSql = "CREATE TABLE IF NOT EXISTS "+QUICK_NUMBER_TABLE+"(" +
									"uid"+" TEXT," +
									"number"+" TEXT," +
									"isForbid"+" INTEGER DEFAULT 0, " +
				"CONSTRAINT index_key PRIMARY KEY (uid,number) ON CONFLICT REPLACE"+
									")";
		
		recordsDB.execSQL(createQuickTableSql);
	}
	
	public void destroy()
	{
		if(recordsDB!=null && recordsDB.isOpen())
		{
			recordsDB.close();
		}
	}
	
	/**
	 * load records from local DB and refresh the cache.
	 */
	public void loadReords()
	{
		this.uid = ConfigUtil.getString("UID","null");
        // The cache is rebuilt from scratch in the DB order, newest first.
        if(indexRecords.size()>0){
        	indexRecords.clear();
        }
		ArrayList<RecordData>indexRecordsDB = queryData();
		for(RecordData data : indexRecordsDB)
		{
			addToIndex(data,true);
		}
	}
	
	/**
	 * load the detail records of the given numbers for display
	 * @param numbers numbers whose records are loaded
	 * @param isRefersh true to load more records after the ones already loaded
	 * @return the detail records
	 */
	public ArrayList<RecordData> loadRecords(ArrayList<String> numbers,boolean isRefersh)
	{
		curNumbers = numbers;
		int start = 0;
		if(isRefersh && moreRecords.size()>0){
			moreRecords.clear();
		}
		if(isRefersh)
		{
			if(detailRecords!=null)
			{
				// The offset is the number of records already shown. Example: 10 shown, so the
				// query skips the 10 newest and returns the next MORENUM older ones.
				start = detailRecords.size();
			}
		}
		else 
		{
			resetDetailRecords();
		}
		//get more data from DB
		ArrayList<RecordData>detailRecordsDB = queryData(numbers, start, isRefersh);
		if(detailRecordsDB.size()>0){
			// Any non-empty page sets hasMore, even if it is shorter than the page size. Only an
			// empty page clears it.
			hasMore = true; 
			if(isRefersh)
			{
				// The batch comes back oldest first, and each record is put at index 0 below, so
				// it is reversed first. Example: older rows k1..k5 become k5..k1, and prepending
				// them one by one leaves k1..k5 ahead of the loaded records, keeping the list
				// oldest first. moreRecords therefore gets the batch newest first.
				Collections.reverse(detailRecordsDB);
			}
			for(RecordData data : detailRecordsDB)
			{
				addToDetail(data,!isRefersh);
			}
			if(isRefersh)
				moreRecords.addAll(detailRecordsDB);
		}else {
			hasMore = false;
		}
		
		return this.detailRecords;
	}
	/**
	 * save a record into DB and update cache
	 * @param record the new record
	 */
	public void addRecord(RecordData record)
	{
		addToIndex(record,false);
		// Passing true appends the record at the end, which is the newest position in the
		// oldest-first detail list. It is added only if its number is in curNumbers.
		addToDetail(record,true);
		insertData(record);
	}
	
	private void addToIndex(RecordData record,boolean isFromDB)
	{
		// remove the same number.
		for(RecordData data: indexRecords)
		{
			// Only the first entry with the same number or the same Contact object is removed. The
			// break also ends the loop right after removing, so iteration never continues over the
			// modified list.
			if(data.getNumber().equals(record.getNumber()))
			{
				indexRecords.remove(data);
				break;
			}
			else if(data.getContact()!= null && record.getContact()!=null && record.getContact() == data.getContact())
			{
				indexRecords.remove(data);
				break;
			}
		}
		
		// add a voice call record
		RecordData data = new RecordData(record);
		// The index entry is a copy with fixed content, so the record passed in keeps its own
		// content.
		data.setContent("语音通话");
		if(isFromDB)
			indexRecords.add(data);
		else
			indexRecords.add(0,data);
	}
	
	private void addToDetail(RecordData record,boolean isFromDB)
	{
		String number = record.getNumber();
		// Only records of the numbers passed to the last loadRecords call are cached.
		if(number!=null && number.length()!=0 && curNumbers.contains(number))
		{
			if(isFromDB)
				detailRecords.add(record);
			else 
				detailRecords.add(0,record);
		}
	}
	
	private void resetDetailRecords() 
	{
		if(!detailRecords.isEmpty())
			detailRecords.clear();
	}
	
	/**
	 * clear the index records in memory and all the records of the current user in the database
	 */
	public void clearRecords()
	{
		indexRecords.clear();
		clearData();
	}
	public void clearDRecordsFromMemory(){
		if(detailRecords!=null)
			detailRecords.clear();
	}
	public void clearIRecordsFromMemory(){
		if(indexRecords!=null)
			indexRecords.clear();
	}
	public void clearQNumbersFromMemory(){
		if(quickNumbers!=null)
			quickNumbers.clear();
	}
	public void matchContact(Contact contact){
		if(contact!=null){
			ArrayList<RecordData>tmp = new ArrayList<RecordData>();
			for(RecordData record:indexRecords){
				// Records whose number belongs to this contact are bound to it and marked matched.
				if(contact.containNumber(record.getNumber())){
					record.setContact(contact);
					record.setMatched(true);
				}
				//去重，保留最近的联系人
				if(record.getContact()!=null){
					for(RecordData r:indexRecords){
						// Every earlier entry is compared; the scan stops at the record itself.
						// Of two entries with the same Contact object, the one with the smaller
						// time is dropped.
						if(r==record)
							break;
						if(r.getContact()==record.getContact()){
							//contact_id相同
							if(r.getTime()>record.getTime()){
								tmp.add(record);
							}else{
								tmp.add(r);
							}
						}
						
					}
				}
			}
			// Removal is deferred until after the loops so indexRecords is not changed while it is
			// being iterated.
			indexRecords.removeAll(tmp);
		}
		
	}
	/**
	 * match contact if an entry in the contacts library which mapping a specific number
	 */
	public synchronized void matchContact()
	{
		if(indexRecords!=null && indexRecords.size()>0){
			ArrayList<RecordData>tmp = new ArrayList<RecordData>();
			for(RecordData record:indexRecords){
				if(record.getContact()==null){
					// Only records without a contact are looked up. Ones already bound keep their
					// contact.
					Contact contact = contactManager.contactWithNumber(record.getNumber());
					record.setContact(contact);
				}
				//去重，保留最近的联系人
				if(record.getContact()!=null){
					for(RecordData r:indexRecords){
						if(r==record)
							break;
						if(r.getContact()==record.getContact()){
							//contact_id相同
							if(r.getTime()>record.getTime()){
								tmp.add(record);
							}else{
								tmp.add(r);
							}
						}
						
					}
				}
			}
			indexRecords.removeAll(tmp);
		}
	}
	
	/**
	 * insert the new record into DB 
	 * @param record the new record
	 */
	public void insertData(RecordData record)
	{
		// The UID is re-read while it is unset or still holds the "null" default, so inserts are
		// keyed to the current user.
		if(uid == null || uid.equalsIgnoreCase("null"))
		{
			uid = ConfigUtil.getString("UID", "null");
		}
		//insert index record
		ContentValues values = new ContentValues();
		values.put("uid", this.uid);
		values.put("cid", record.getCID());
		values.put("number", record.getNumber());
		values.put("type", record.getType());
		values.put("time", record.getTime());
		values.put("content", record.getContent());
		recordsDB.insert(INDEX_TABLE, null, values);
		
		//insert detail records 
		ContentValues newvalues = new ContentValues();
		newvalues.put("uid", this.uid);
		newvalues.put("number", record.getNumber());
		newvalues.put("type", record.getType());
		newvalues.put("time", record.getTime());
		newvalues.put("content", record.getContent());
		
		long id = recordsDB.insert(TOTAL_TABLE, null, newvalues)+1;
	}
	
	public void deleteRecords(RecordData indexRecord)
	{
		ArrayList<String> numbers = new ArrayList<>();
		Contact contact = indexRecord.getContact();
		
		// A contact's record covers all of its numbers, so records of every one of them are
		// deleted.
		if(contact!=null)
			numbers.addAll(contact.getNumbers());
		else{
			numbers.add(indexRecord.getNumber());
		}
		deleteData(numbers);
		// Deleted numbers are also dropped from the cached quick numbers.
		quickNumbers.removeAll(numbers);
	}
	
	public void deleteData(ArrayList<String> numbers)
	{
		if(this.uid == null || this.uid.equalsIgnoreCase("null"))
		{
			this.uid = ConfigUtil.getString("UID", "null");
		}
		try
		{
			// bind the numbers as arguments instead of pasting them into the SQL
			StringBuilder placeholders = new StringBuilder();
			// args[0] is the uid and the numbers follow in the same order as the placeholders.
			String[] args = new String[numbers.size() + 1];
			args[0] = uid;
			for(int i = 0; i < numbers.size(); i++)
			{
				placeholders.append(i == 0 ? "?" : ",?");
				args[i + 1] = numbers.get(i);
			}
			String where = "uid=?"+" AND number IN ("+placeholders+")";
			recordsDB.delete(INDEX_TABLE, where, args);
			recordsDB.delete(TOTAL_TABLE, where, args);
		}catch(Exception e)
		{
			
		}
	}
	
	/**
	 * delete all the records of the current user in the index table and the detail table
	 */
	private void clearData()
	{
		if(uid == null || uid.equalsIgnoreCase("null"))
		{
			uid = ConfigUtil.getString("UID", "null");
		}
		recordsDB.delete(INDEX_TABLE, "uid=?", new String[]{uid});
		recordsDB.delete(TOTAL_TABLE, "uid=?", new String[]{uid});
	}
    /**
     * load detail records of the given numbers from the local database
     * @param numbers numbers whose records are loaded
     * @param pos offset of the first record
     * @param isLoadMore true to load MORENUM records, otherwise DEFAULTNUM
     * @return the records, oldest first
     */
    public ArrayList<RecordData> queryData(ArrayList<String> numbers, int pos,boolean isLoadMore)
    {
		if(uid == null || uid.equalsIgnoreCase("null"))
		{
			uid = ConfigUtil.getString("UID", "null");
		}
		int num;
		if(isLoadMore)
			num = MORENUM;
		else {
			num = DEFAULTNUM;
		}
		String numberStr = toSQLString(numbers);
		ArrayList<RecordData> dataList = new ArrayList<RecordData>();

		// Rows are fetched newest first so LIMIT pos,num pages backwards in time. Adding each row
		// at index 0 then returns the page oldest first.
		String sql = "SELECT number,type,time,content FROM " + TOTAL_TABLE + " WHERE uid=? AND number IN (" + numberStr +")" +
				" ORDER BY time DESC"
				+ " LIMIT " + pos + "," + num;
		Cursor cursor = recordsDB.rawQuery(sql,
				new String[] { uid });
		while (cursor.moveToNext()) {
			String number = cursor.getString(cursor.getColumnIndex("number"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			long time = cursor.getLong(cursor.getColumnIndex("time"));
			String content = cursor.getString(cursor.getColumnIndex("content"));

			// Detail records keep only the text after this prefix.
			if(content!=null && content.contains("语音通话 通话时长:")){
				content = content.substring("语音通话 通话时长:".length());
			}

			
			RecordData rcData = new RecordData(number, type, time, content);
			dataList.add(0, rcData);
		}
		cursor.close();

		return dataList;
	}
    /**
     * load all index records from local database and return a ArrayList named dataList
     * @return the ArrayList
     */
	public ArrayList<RecordData> queryData() {
		if(uid == null || uid.equalsIgnoreCase("null"))
		{
			uid = ConfigUtil.getString("UID", "null");
		}		
		ArrayList<RecordData> dataList = new ArrayList<RecordData>();

		String sql = "SELECT cid,number,type,time,content FROM " + INDEX_TABLE + " WHERE uid=?" +
				" ORDER BY time DESC";
		Cursor cursor = recordsDB.rawQuery(sql,
				new String[] { uid });
		while (cursor.moveToNext()) {
			String cid = cursor.getString(cursor.getColumnIndex("cid"));
			String num = cursor.getString(cursor.getColumnIndex("number"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			long time = cursor.getLong(cursor.getColumnIndex("time"));
			
			String content = cursor.getString(cursor.getColumnIndex("content"));
			RecordData rcData = new RecordData(cid, num, type, time, content);
			dataList.add(rcData);
		}
		cursor.close();

		return dataList;
	}
	
	public void loadQuickNumbers()
	{
		queryQuickyNumber(DEFAULT_QUICK_NUMBER_COUNT);
	}
	
	public ArrayList<String> getQuickNumbers()
	{
		return quickNumbers;
	}
	public ArrayList<String> getCloneQuickNumbers(){
		ArrayList<String>tmp = new ArrayList<String>();
		tmp.addAll(quickNumbers);
		return tmp;
	}
	/**
	 * put the most called numbers which are not forbidden into the quick number list
	 * @param count max number of quick numbers
	 */
	private synchronized void queryQuickyNumber(int count) {
		if (uid == null || uid.equalsIgnoreCase("null")) {
			uid = ConfigUtil.getString("UID", "null");
		}
		ArrayList<String> dataList = new ArrayList<>();

		// Takes the count most-recorded numbers of the user, excluding ones marked forbidden. The
		// uid is bound twice, once for each WHERE.
		String sql = "SELECT number,count(number) FROM "	+ TOTAL_TABLE
				+ " WHERE uid=?"
				+" and number not in(select number from "+QUICK_NUMBER_TABLE+" where uid=? and isForbid=1) "
						+ " GROUP BY number ORDER BY count(number) desc" +
						" limit " + count;
		Cursor cursor = recordsDB.rawQuery(sql, new String[] { uid,uid });
		while (cursor.moveToNext()) {
			String number = cursor.getString(cursor.getColumnIndex("number"));
			// Empty numbers are skipped, so the list can hold fewer than count entries.
			if(!TextUtils.isEmpty(number)){
				dataList.add(number);
				Logger.i(TAG,	"number is :" + number);
			}
			
		}
		cursor.close();
		if (quickNumbers.size() > 0) {
			quickNumbers.clear();
		}
		quickNumbers.addAll(dataList);
	}
	
	public void deleteQuickNumber(String number)
	{
		// The number is stored with isForbid=1 so the next query leaves it out, even if it is
		// called often.
		quickNumbers.remove(number);
		// insert forbidden number
		if(uid == null || uid.equalsIgnoreCase("null")) {
			uid = ConfigUtil.getString("UID", "null");
		}
		if(!TextUtils.isEmpty(number))
		{
			ContentValues values = new ContentValues();
			values.put("isForbid", 1);
			values.put("number", number);
			values.put("uid",uid);
			recordsDB.insert(QUICK_NUMBER_TABLE, null, values);
		}
		
	}
	
	public void removeQuickNumber(String number){
		if(quickNumbers!=null && quickNumbers.contains(number)){
			quickNumbers.remove(number);
		}
	}
	public void removeAllQuickNumber(){
		if(quickNumbers!=null && quickNumbers.size()>0){
			quickNumbers.clear();
		}
	}
	private String toSQLString(ArrayList<String> numbers) {
	        StringBuffer sb = new StringBuffer();
	        boolean first = true;
	        for (String number : numbers) {
	            if(Util.isNumeric(number))
	            {
	                if (first) {
	                    // Only numbers that pass Util.isNumeric are quoted into the IN list. Any
	                    // others are left out of the query.
	                    sb.append("'"+number+"'");
	                    first = false;
	                } else {
	                    sb.append(",'"+number+"'");
	                }
	            }
	        }
	        return sb.toString();
	    }
}
