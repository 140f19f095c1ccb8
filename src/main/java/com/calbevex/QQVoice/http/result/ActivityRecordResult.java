/*
 * Parsed reply that carries a list of ActivityRecord items next to the inherited status and
 * description.
 */
package com.calbevex.QQVoice.http.result;

import com.calbevex.QQVoice.data.bean.ActivityRecord;

import java.util.ArrayList;

public class ActivityRecordResult extends BaseResult {
	private ArrayList<ActivityRecord> ars;

	public ArrayList<ActivityRecord> getArs() {
		return ars;
	}

	public void setArs(ArrayList<ActivityRecord> ars) {
		this.ars = ars;
	}
}
