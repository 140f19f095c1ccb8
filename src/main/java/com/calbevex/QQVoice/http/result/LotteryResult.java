/*
 * Reply that carries awardname, a string that stays null until it is set.
 */
package com.calbevex.QQVoice.http.result;

public class LotteryResult extends BaseResult
{
	private String awardname;

	public String getAwardname() {
		return awardname;
	}

	public void setAwardname(String awardname) {
		this.awardname = awardname;
	}
}
