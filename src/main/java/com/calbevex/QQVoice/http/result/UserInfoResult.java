/*
 * An account as register and getUserInfo return it: uid, number, bound phone, name and encryttype
 * on top of BaseResult's fields. encryttype is 0 until set.
 */
package com.calbevex.QQVoice.http.result;

public class UserInfoResult extends BaseResult {
	private String uid;
	private String number;
	private String bindphone;
	private String name;
	private int encryttype;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setBindphone(String bindphone) {
		this.bindphone = bindphone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEncryttype(int encryttype) {
		this.encryttype = encryttype;
	}
}
