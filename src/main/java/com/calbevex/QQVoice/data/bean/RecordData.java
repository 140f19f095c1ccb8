/*
 * Value object for one message or call log entry: a contact id, a number, one of the RECORD_ type
 * codes, a time and text content, plus an optional linked Contact and a matched flag. The
 * constructors without a cid argument set cid to the fixed string 0x000.
 */
package com.calbevex.QQVoice.data.bean;

public class RecordData {

    public static final int RECORD_MSGSEND = 0; // 短信发送

    public static final int RECORD_MSGRECV = 1; // 短信接收

    public static final int RECORD_CALLOUT = 2; // 呼出

    public static final int RECORD_CALLACCEPT = 3; // 呼入接听

    public static final int RECORD_CALLMISS = 4; // 呼入未接听

    private String cid;

    private String number;

    private int type;

    private long time;

    private String content;

    private Contact contact;

    /**
     * Flag set by callers through setMatched; this class never reads it itself.
     */
    private boolean isMatched;

    public boolean isMatched() {
        return isMatched;
    }

    public void setMatched(boolean isMatched) {
        this.isMatched = isMatched;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public RecordData() {
        cid = "0x000";
    }

    /**
     * Copy constructor: the strings are copied into new String objects, so src's cid, number and
     * content must not be null, while the contact reference is shared rather than copied.
     */
    public RecordData(RecordData src) {
        this.cid = new String(src.getCID());
        this.number = new String(src.getNumber());
        this.type = src.getType();
        this.time = src.getTime();
        this.content = new String(src.getContent());
        this.contact = src.contact;
    }

    /**
     * Uses the same default cid as the no-argument constructor.
     */
    public RecordData(String number, int type, long time, String content) {
        cid = "0x000";
        this.number = number;
        this.type = type;
        this.time = time;
        this.content = content;
    }

    public RecordData(String cid, String number, int type, long time, String content) {
        this.cid = cid;
        this.number = number;
        this.type = type;
        this.time = time;
        this.content = content;
    }

    public void setCID(String cid) {
        this.cid = cid;
    }

    public String getCID() {
        return cid;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
