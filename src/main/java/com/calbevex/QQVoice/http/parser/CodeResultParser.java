/*
 * Reads a reply's result code and remaining count into a CodeResult through SAX end-tag callbacks,
 * converting both texts with Util.strToInt.
 */
package com.calbevex.QQVoice.http.parser;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.http.result.CodeResult;

import org.xml.sax.SAXException;

public class CodeResultParser extends BaseParser<CodeResult> {

	private CodeResult codeResult;

	@Override
	public CodeResult parseXml(String strXmlResult) throws Exception {
		codeResult = new CodeResult();
		parserXml(this, strXmlResult);
		return codeResult;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The superclass end-tag handling runs before the buffer is read, and this method clears
		// the buffer afterwards.
		super.endElement(uri, localName, qName);
		String value = buffer.toString().trim();

		if ("result".equals(localName))
			codeResult.setResult(Util.strToInt(value));
		else if ("remainnum".equals(localName))
			codeResult.setRemainNum(Util.strToInt(value));

		buffer.setLength(0);
	}


}
