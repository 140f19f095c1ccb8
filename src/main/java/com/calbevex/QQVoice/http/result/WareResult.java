/*
 * The wares of one answer and the types they are grouped in. Each setter keeps the list it is
 * given, not a copy, so later changes to that list show here. Both lists are null until set.
 */
package com.calbevex.QQVoice.http.result;

import com.calbevex.QQVoice.data.bean.Combo;
import com.calbevex.QQVoice.data.bean.ComboType;

import java.util.ArrayList;

public class WareResult extends BaseResult {
	private ArrayList<Combo> combos;
	private ArrayList<ComboType> comboTypes;

	public ArrayList<Combo> getCombos() {
		return combos;
	}

	public void setCombos(ArrayList<Combo> combos) {
		this.combos = combos;
	}

	public ArrayList<ComboType> getComboTypes() {
		return comboTypes;
	}

	public void setComboTypes(ArrayList<ComboType> comboTypes) {
		this.comboTypes = comboTypes;
	}
}
