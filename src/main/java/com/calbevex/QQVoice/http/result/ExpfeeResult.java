/*
 * Adds two whole-minute counts to BaseResult, minute and callbackMinute, each 0 until set.
 */
package com.calbevex.QQVoice.http.result;

public class ExpfeeResult extends BaseResult {
	private int minute;
	private int callbackMinute;

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getCallbackMinute() {
		return callbackMinute;
	}

	public void setCallbackMinute(int callbackMinute) {
		this.callbackMinute = callbackMinute;
	}
}
