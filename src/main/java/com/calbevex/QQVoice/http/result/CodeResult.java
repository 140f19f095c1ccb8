/*
 * Reply with an int remainNum beside the status, 0 when unset.
 */
package com.calbevex.QQVoice.http.result;

public class CodeResult extends BaseResult {
	private int remainNum;

	public int getRemainNum() {
		return remainNum;
	}

	public void setRemainNum(int remainNum) {
		this.remainNum = remainNum;
	}
}
