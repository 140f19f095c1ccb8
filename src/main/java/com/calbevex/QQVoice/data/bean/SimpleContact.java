/*
 * Minimal holder for a contact's id, name and number as strings, with plain getters and setters
 * and no validation.
 */
package com.calbevex.QQVoice.data.bean;

public class SimpleContact {

    private String strId;

    private String strName;

    private String strNumber;

    public String getId() {
        return strId;
    }

    public void setId(String strId) {
        this.strId = strId;
    }

    public String getNumber() {
        return strNumber;
    }

    public void setNumber(String strNumber) {
        this.strNumber = strNumber;
    }

    public String getName() {
        return strName;
    }

    public void setName(String strName) {
        this.strName = strName;
    }

}
