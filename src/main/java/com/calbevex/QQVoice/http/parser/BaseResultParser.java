/*
 * Extracts only the numeric result code from an XML reply into a BaseResult. The text of every
 * other element is discarded when the buffer is cleared at each end tag.
 */
package com.calbevex.QQVoice.http.parser;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.http.result.BaseResult;

import org.xml.sax.SAXException;

public class BaseResultParser extends BaseParser<BaseResult> {

	private BaseResult result;

	@Override
	public BaseResult parseXml(String strXmlResult) throws Exception {
		result = new BaseResult();
		parserXml(this, strXmlResult);
		return result;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (result == null)
			result = new BaseResult();

		String value = buffer.toString().trim();

		if ("result".equals(localName)) 
			result.setResult(Util.strToInt(value));
		
		buffer.setLength(0);
	}
}
