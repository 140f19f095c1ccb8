/*
 * Reads a lottery reply into a LotteryResult with SAX, taking the integer result code and the
 * trimmed award name at each matching end tag.
 */
package com.calbevex.QQVoice.http.parser;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.http.result.LotteryResult;

import org.xml.sax.SAXException;

public class LotteryResultParser extends BaseParser<LotteryResult>{

	private LotteryResult result;
	@Override
	public LotteryResult parseXml(String strXmlResult) throws Exception {
		result = new LotteryResult();
		parserXml(this, strXmlResult);
		return result;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String value = buffer.toString().trim();

		if ("result".equals(localName))
			result.setResult(Util.strToInt(value));
		else if ("awardname".equals(localName))
			result.setAwardname(value);
		// Clearing after every end tag, matched or not, keeps one element's text from running into
		// the next.
		buffer.setLength(0);
	}

}
