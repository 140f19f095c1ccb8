/*
 * Fills an ExpfeeResult from an XML reply with SAX. characters collects text into the inherited
 * buffer, and endElement converts the result, minute and callbackminute texts to integers by tag
 * name before clearing the buffer.
 */
package com.calbevex.QQVoice.http.parser;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.http.result.ExpfeeResult;

import org.xml.sax.SAXException;

public class ExpFeeResultParser extends BaseParser<ExpfeeResult>{

	private ExpfeeResult result;
	@Override
	public ExpfeeResult parseXml(String strXmlResult) throws Exception {
		result = new ExpfeeResult();
		parserXml(this, strXmlResult);
		return result;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		buffer.append(ch, start, length);
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Creates the result if endElement runs before parseXml has set one, so the setters below
		// have a target.
		if (result == null)
			result = new ExpfeeResult();

		String value = buffer.toString().trim();

		if ("result".equals(localName))
			result.setResult(Util.strToInt(value));
		else if ("minute".equals(localName))
			result.setMinute(Util.strToInt(value));
		else if ("callbackminute".equals(localName))
			result.setCallbackMinute(Util.strToInt(value));
		buffer.setLength(0);
	}

}
