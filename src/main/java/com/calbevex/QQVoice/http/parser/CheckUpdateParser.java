/*
 * Parses an update-check reply from a stream with DOM, walking only the direct element children of
 * the root. It copies result, forced, version, url and desc into an UpdateResult. Other children
 * are ignored, and a later duplicate of an element overwrites an earlier one.
 */
package com.calbevex.QQVoice.http.parser;

import android.text.TextUtils;

import com.calbevex.QQVoice.http.result.UpdateResult;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CheckUpdateParser {

	public CheckUpdateParser() {

	}

	public UpdateResult parseXml(InputStream is) {
		UpdateResult updateresult = new UpdateResult();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE声明,防止外部实体注入
		try {
			// If the parser rejects this feature, the exception is swallowed and parsing goes on
			// with DOCTYPE declarations allowed.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性时忽略
		}
		// 创建一个新的DocumentBuilder对象
		DocumentBuilder db = null;
		try {
			db = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document document = null;
		try {
			document = db.parse(is);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Element rootElement = document.getDocumentElement();
		NodeList childList = rootElement.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			Node node = childList.item(i);
			if (Node.ELEMENT_NODE == node.getNodeType()) {
				if ("result".equals(node.getNodeName())) {
					// Only the first child node is read, so the element's text must be bare
					// digits; Integer.parseInt throws NumberFormatException on surrounding
					// whitespace or other text, and nothing here catches it.
					String resultValue = node.getFirstChild().getNodeValue();
					int resultCode = Integer.parseInt(resultValue);
					updateresult.setResult(resultCode);
				} else if ("forced".equals(node.getNodeName())) {
					String forceValue = node.getFirstChild().getNodeValue();
					int force = Integer.parseInt(forceValue);
					updateresult.setForced(force);

				} else if ("version".equals(node.getNodeName())) {
					updateresult.setVersion(node.getTextContent());
				} else if ("url".equals(node.getNodeName())) {
					updateresult.setUrl(node.getTextContent());
				} else if ("desc".equals(node.getNodeName())) {
					String desc = node.getTextContent();
					// An empty desc is skipped; elements that come after it are still read.
					if (TextUtils.isEmpty(desc))
						continue;

					StringBuffer sb = new StringBuffer();
					sb.append("更新信息:");
					// Each '#' starts a new line under the fixed header, so "a#b" yields the
					// header followed by "\na\nb".
					String[] descArray = desc.split("#");
					for (String str : descArray) {
						sb.append("\n");
						sb.append(str);
					}
					updateresult.setDesc(sb.toString());
				}
			}
		}
		return updateresult;
	}

}
