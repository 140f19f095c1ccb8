/*
 * Host part: Robolectric's Android lacks the native Expat parser behind android.util.Xml.parse,
 * so this shadow, registered in robolectric.properties, parses with the JDK's SAX parser
 * (namespace-aware, as Expat is there).
 */
package com.calbevex.host;

import android.util.Xml;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@Implements(Xml.class)
public class ShadowXml {

	private static void parse(InputSource source, ContentHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(source);
	}

	@Implementation
	protected static void parse(String xml, ContentHandler handler) throws Exception {
		parse(new InputSource(new StringReader(xml)), handler);
	}

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws Exception {
		InputSource source = new InputSource(in);
		source.setEncoding(encoding.name().replace('_', '-'));
		parse(source, handler);
	}
}
