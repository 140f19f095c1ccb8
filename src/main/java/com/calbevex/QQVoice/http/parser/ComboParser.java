/*
 * Holds combo and combo-type lists along with a result code that starts at -1. The constructor
 * keeps each list the caller passes and puts a new empty list in place of null.
 */
package com.calbevex.QQVoice.http.parser;

import com.calbevex.QQVoice.data.bean.Combo;
import com.calbevex.QQVoice.data.bean.ComboType;

import java.util.ArrayList;

public class ComboParser {

	private int resultCode = -1;
	private ArrayList<Combo> combos;
	private ArrayList<ComboType> comboTypes;
	private Combo combo;
	private ComboType combotype;

	public ComboParser(ArrayList<Combo> _combos, ArrayList<ComboType> _comboTypes) {
		if (_comboTypes == null)
			this.comboTypes = new ArrayList<ComboType>();
		else
			this.comboTypes = _comboTypes;
		if (_combos == null)
			this.combos = new ArrayList<Combo>();
		else
			this.combos = _combos;
	}


}
