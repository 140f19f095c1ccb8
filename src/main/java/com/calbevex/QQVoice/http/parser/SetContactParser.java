/*
 * Reads the result code and contact id of a set-contact reply into a SetContactResult, using SAX
 * end-tag callbacks over the inherited text buffer.
 */
package com.calbevex.QQVoice.http.parser;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.http.result.SetContactResult;

import org.xml.sax.SAXException;

public class SetContactParser extends BaseParser<SetContactResult> {

	private SetContactResult result;
	@Override
	public SetContactResult parseXml(String strXmlResult) throws Exception {
		result=new SetContactResult();
		parserXml(this, strXmlResult);
		return result;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (result == null)
			result = new SetContactResult();

		String value = buffer.toString().trim();

		// The contact id is kept as trimmed text rather than being converted to a number.
		if ("result".equals(localName)) 
			result.setResult(Util.strToInt(value));
		else if("contactid".equals(localName))
			result.setContactId(value);
		
		buffer.setLength(0);
	}

}
