/*
 * Builds a UserInfoResult from a user-info reply with SAX. characters appends element text to the
 * inherited buffer. endElement stores uid, number, bindphone and name as trimmed strings and
 * result and encrypttype as integers, clearing the buffer after each tag.
 */
package com.calbevex.QQVoice.http.parser;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.http.result.UserInfoResult;

import org.xml.sax.SAXException;

public class UserInfoParser extends BaseParser<UserInfoResult> {

	private UserInfoResult result;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		buffer.append(ch, start, length);
	}

	@Override
	public UserInfoResult parseXml(String strXmlResult) throws Exception {
		result=new UserInfoResult();
		parserXml(this, strXmlResult);
		return result;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (result == null)
			result = new UserInfoResult();

		String value = buffer.toString().trim();

		if ("result".equals(localName)) 
			result.setResult(Util.strToInt(value));
		else if("uid".equals(localName))
			result.setUid(value);
		else if("number".equals(localName))
			result.setNumber(value);
		else if("bindphone".equals(localName))
			result.setBindphone(value);
		else if("name".equals(localName))
			result.setName(value);
		else if("encrypttype".equals(localName)){
			int type = Util.strToInt(value);
			// A converted value of -1 is stored as 0, so "-1", and any text that strToInt turns
			// into -1, gives 0, while "2" stays 2.
			if(type==-1)
				type = 0;
			result.setEncryttype(type);
		}	
		
		buffer.setLength(0);
	}

}
