package com.calbevex.QQVoice.http.parser;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX parsers of the service's XML answers. Element text collects in buffer; each
 * subclass reads it in endElement and clears it there.
 */
public abstract class BaseParser<T> extends DefaultHandler {

	protected StringBuilder buffer = new StringBuilder();

	public abstract T parseXml(String strXmlResult) throws Exception;

	/**
	 * Parses xml with handler, namespace-aware so that localName is set. DOCTYPE declarations are
	 * refused.
	 */
	protected void parserXml(DefaultHandler handler, String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// 解析器不支持该特性时忽略
		}
		SAXParser parser = factory.newSAXParser();
		parser.parse(new InputSource(new StringReader(xml)), handler);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		buffer.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		buffer.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
	}
}
