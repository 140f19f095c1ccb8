/*
 * Parses a ware-list reply into a WareResult using android.sax listeners bound to element paths.
 * parseXml creates the result, attaches the parser's combos and comboTypes lists, and calls parse.
 * In parse, each type or ware start tag creates a fresh ComboType or Combo, child text listeners
 * fill its fields, and the end tag decides whether to add it to its list.
 */
package com.calbevex.QQVoice.http.parser;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.calbevex.QQVoice.Common.Logger;
import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.data.bean.Combo;
import com.calbevex.QQVoice.data.bean.ComboType;
import com.calbevex.QQVoice.http.result.WareResult;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WareResultParser {

	protected static final String TAG = "WareResultParser";

	private WareResult result;
	/**
	 * The lists are created once with the parser and never cleared, so entries accumulate across
	 * repeated calls to parseXml.
	 */
	private ArrayList<Combo> combos = new ArrayList<Combo>();
	private ArrayList<ComboType> comboTypes = new ArrayList<ComboType>();
	private Combo combo;
	private ComboType comboType;


	public WareResultParser() {
	}
	
	public WareResult parseXml(String strXmlResult) throws Exception {
		result = new WareResult();
		result.setCombos(combos);
		result.setComboTypes(comboTypes);
		parse(strXmlResult);
		return result;
	}

	public void parse(String xmlString) throws SAXException {

		// Each listener is bound to an exact path under an element named root, such as
		// root/type/id; text at any other path reaches no listener here.
		RootElement root = new RootElement("root");

		Element resultNode = root.getChild("result");
		resultNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				Logger.i(TAG, "resultcode" + body);
				result.setResult(Util.strToInt(body));
			}
		});

		Element typeNode = root.getChild("type");
		typeNode.setElementListener(new ElementListener() {
			@Override
			public void end() {
				// An entry equal to this type under ComboType.equals is removed first, so a
				// repeated type ends up once at the end of the list; if the new id is "5", the
				// earlier copy is dropped and nothing is added back.
				if (comboTypes.contains(comboType))
					comboTypes.remove(comboType);
				// A type with no id passes this check, since "5".equals(null) is false.
				if(!"5".equals(comboType.getId()))
					comboTypes.add(comboType);
			}

			@Override
			public void start(Attributes attributes) {
				comboType=new ComboType();
			}
		});
		Element typeIdNode = typeNode.getChild("id");
		typeIdNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				comboType.setId(body);
			}
		});
		Element typeNameNode = typeNode.getChild("name");
		typeNameNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				comboType.setName(body);
			}
		});
		Element typeDescNode = typeNode.getChild("desc");
		typeDescNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				comboType.setDescript(body);
			}
		});
		Element typeRuleNode = typeNode.getChild("rule");
		typeRuleNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				Logger.i(TAG, "rule" + body);
				// Splits the trimmed rule on a literal caret: "a^b^c" gives three rules, and
				// trailing empty pieces are dropped, so "a^" gives one.
				String[] strs = body.trim().split("\\^");
				comboType.setRule(strs);
			}
		});

		Element wareNode = root.getChild("ware");
		wareNode.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				Logger.i(TAG, "combo begin");
				combo = new Combo();
			}

			@Override
			public void end() {
				Logger.i(TAG, "combo end");
				if (combo != null && combo.isValid()) {
					Logger.i(TAG, "combo name:" + combo.getName());
					// Accepted wares are inserted at index 0, so the list ends up in reverse
					// document order: wares A, B, C yield C, B, A.
					if(!"5".equals(combo.getTypeId()))
						combos.add(0, combo);
				}
			}
		});

		// These paths match only inside ware, whose start listener has already created combo, so
		// each field lands on the current ware.
		Element idNode = wareNode.getChild("id");
		idNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				Logger.i(TAG, "id:" + body);
				combo.setId(body);
			}
		});
		Element nameNode = wareNode.getChild("name");
		nameNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				Logger.i(TAG, "name:" + body);
				combo.setName(body);
			}
		});
		Element descNode = wareNode.getChild("desc");
		descNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				Logger.i(TAG, "desc:" + body);
				combo.setDescript(body);
			}
		});
		Element imgUrlNode = wareNode.getChild("imageUrl");
		imgUrlNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				Logger.i(TAG, "imgUrl:" + body);
				combo.setImgUrl(body);
			}
		});
		Element feeNode = wareNode.getChild("fee");
		feeNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				Logger.i(TAG, "fee:" + body);
				combo.setFee(body);
			}
		});
		Element typeidNode = wareNode.getChild("typeId");
		typeidNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				Logger.i(TAG, "typeId:" + body);
				combo.setTypeId(body);
			}
		});
		Element thresholdNode = wareNode.getChild("threshold");
		thresholdNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				Logger.i(TAG, "thresholdNode:" + body);
				combo.setThreshold(body);
			}
		});
		Element perioddayNode = wareNode.getChild("periodday");
		perioddayNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				Logger.i(TAG, "periodday:" + body);
				combo.setPeriodday(body);
			}
		});
		// Xml.parse drives the registered listeners synchronously. They write to the shared
		// result, list and current-item fields, so one instance must not parse two strings at
		// once.
		Xml.parse(xmlString, root.getContentHandler());

	}

}
