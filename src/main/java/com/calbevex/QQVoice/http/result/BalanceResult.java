/*
 * Reply fields blance and expiredate are kept as the strings received. openpay is false until it
 * is set.
 */
package com.calbevex.QQVoice.http.result;

public class BalanceResult extends BaseResult {

	private String blance;
	private String expiredate;
	private boolean openpay;

	public boolean isOpenpay() {
		return openpay;
	}

	public void setOpenpay(boolean openpay) {
		this.openpay = openpay;
	}

	public String getBlance() {
		return blance;
	}

	public void setBlance(String blance) {
		this.blance = blance;
	}

	public String getExpiredate() {
		return expiredate;
	}

	public void setExpiredate(String expiredate) {
		this.expiredate = expiredate;
	}
}
