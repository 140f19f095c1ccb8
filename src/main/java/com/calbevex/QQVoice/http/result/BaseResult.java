/*
 * Status code and description shared by every parsed reply. Subclasses add their own fields.
 */
package com.calbevex.QQVoice.http.result;

import android.text.TextUtils;

import com.calbevex.QQVoice.http.HttpUtil;

public class BaseResult {

	protected int result;
	private String strDesc;

	/**
	 * Returns the server's text if it is not empty, else HttpUtil's text for result.
	 */
	public String getDesc() {
		return TextUtils.isEmpty(strDesc) ? HttpUtil.getErrorInfoByCode(result) : strDesc;
	}

	public void setDesc(String strDesc) {
		this.strDesc = strDesc;
	}
	
	public String getErrorDesc()
	{
		return HttpUtil.getErrorInfoByCode(result);
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * Only 1 counts as success, and an unset result is 0.
	 */
	public boolean isValid() {
		return result == 1;
	}

}
