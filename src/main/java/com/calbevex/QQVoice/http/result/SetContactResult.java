/*
 * Adds to BaseResult the contactId of a set contact; null until set.
 */
package com.calbevex.QQVoice.http.result;

public class SetContactResult extends BaseResult {
	private String contactId;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
}
