/*
 * Fills a UserablebizResult from an XML reply through SAX end-tag callbacks that match seven tag
 * names. The result code and both thresholds go through Util.strToInt, while the expiry dates and
 * fee stay trimmed strings. The buffer is cleared after every end tag, so each value holds only
 * its own element's text.
 */
package com.calbevex.QQVoice.http.parser;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.http.result.UserablebizResult;

import org.xml.sax.SAXException;

public class UserablebizResultParser extends BaseParser<UserablebizResult>{

	private UserablebizResult result;
	@Override
	public UserablebizResult parseXml(String strXmlResult) throws Exception {
		result = new UserablebizResult();
		parserXml(this, strXmlResult);
		return result;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Creates the result when parseXml has not already done so.
		if (result == null)
			result = new UserablebizResult();

		String value = buffer.toString().trim();

		if ("result".equals(localName))
			result.setResult(Util.strToInt(value));
		else if ("threshold".equals(localName))
			result.setThreshold(Util.strToInt(value));
		else if ("expiredate".equals(localName))
			result.setExpiredate(value);
		else if ("callbackthreshold".equals(localName))
			result.setCallbackthreshold(Util.strToInt(value));
		else if ("callbackexpiredate".equals(localName))
			result.setCallbackExpiredate(value);
		else if ("fee".equals(localName))
			result.setFee(value);
		else if ("feeexpiredate".equals(localName))
			result.setFeeExpiredate(value);
		
		buffer.setLength(0);
	}

}
