/*
 * Reads a balance reply into a BalanceResult with SAX. characters gathers element text into the
 * inherited buffer, and endElement copies the result code, balance, openpay flag and expiry date
 * by tag name, then empties the buffer.
 */
package com.calbevex.QQVoice.http.parser;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.http.result.BalanceResult;

import org.xml.sax.SAXException;

public class BalanceResultParser extends BaseParser<BalanceResult>{

	private BalanceResult result;
	@Override
	public BalanceResult parseXml(String strXmlResult) throws Exception {
		result = new BalanceResult();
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
		if (result == null)
			result = new BalanceResult();

		String value = buffer.toString().trim();

		if ("result".equals(localName))
			result.setResult(Util.strToInt(value));
		else if ("balance".equals(localName))
			result.setBlance(value);
		else if ("openpay".equals(localName))
			result.setOpenpay("true".equals(value));
		else if ("expiredate".equals(localName))
			result.setExpiredate(value);
		buffer.setLength(0);
	}

}
