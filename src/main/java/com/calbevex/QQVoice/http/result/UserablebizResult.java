/*
 * Reply with two threshold and expiry-date pairs, one plain and one for callback, plus a fee with
 * its own expiry date. Thresholds are ints that default to 0. The dates and the fee stay strings
 * as received and are null until set.
 */
package com.calbevex.QQVoice.http.result;

public class UserablebizResult extends BaseResult {
	private int threshold;
	private String expiredate;
	/**
	 * Paired with callbackExpiredate, just as threshold is paired with expiredate.
	 */
	private int callbackthreshold;
	private String callbackExpiredate;
	private String fee;
	private String feeExpiredate;

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public String getExpiredate() {
		return expiredate;
	}

	public void setExpiredate(String expiredate) {
		this.expiredate = expiredate;
	}

	public int getCallbackthreshold() {
		return callbackthreshold;
	}

	public void setCallbackthreshold(int callbackthreshold) {
		this.callbackthreshold = callbackthreshold;
	}

	public String getCallbackExpiredate() {
		return callbackExpiredate;
	}

	public void setCallbackExpiredate(String callbackExpiredate) {
		this.callbackExpiredate = callbackExpiredate;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getFeeExpiredate() {
		return feeExpiredate;
	}

	public void setFeeExpiredate(String feeExpiredate) {
		this.feeExpiredate = feeExpiredate;
	}
}
