/*
 * getOrder and setOrder read and write the paydata string.
 */
package com.calbevex.QQVoice.http.result;

public class PayInfoResult extends BaseResult {
	private String paydata;

	public String getOrder() {
		return paydata;
	}

	public void setOrder(String paydata) {
		this.paydata = paydata;
	}
}
