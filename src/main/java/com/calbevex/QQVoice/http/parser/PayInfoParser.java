/*
 * Parses a payment-info reply from a stream with DOM and copies the root's direct result and
 * paydata children into a PayInfoResult, storing the paydata text as the order. Parser
 * configuration, I/O and XML errors propagate to the caller as exceptions.
 */
package com.calbevex.QQVoice.http.parser;

import com.calbevex.QQVoice.http.result.PayInfoResult;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PayInfoParser {
	private final static String TAG = "PayInfoParser";
	public PayInfoParser() {

	}

	public PayInfoResult parser(InputStream is) throws Exception {
		PayInfoResult payinfoResult = new PayInfoResult();
		// 创建一个DocumentBuilderFactory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE声明,防止外部实体注入
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性时忽略
		}
		// 创建一个新的DocumentBuilder对象
		DocumentBuilder db = factory.newDocumentBuilder();
		// 将输入流中的XML文档解析成一个Document对象
		Document document = db.parse(is);
		// 获得根节点
		Element rootElement = document.getDocumentElement();
		NodeList childList = rootElement.getChildNodes();
		for (int i = 0; i < childList.getLength(); i++) {
			Node node = childList.item(i);
			if (Node.ELEMENT_NODE == node.getNodeType()) {
				if ("result".equals(node.getNodeName())) {
					// Reads only the first child node's value. An element with no text makes
					// getFirstChild return null, and non-numeric text makes parseInt throw.
					String resultValue = node.getFirstChild().getNodeValue();
					int resultCode = Integer.parseInt(resultValue);
					payinfoResult.setResult(resultCode);
				} else if ("paydata".equals(node.getNodeName())) {
					    // As with result, only the first child node is kept, so paydata text split
					    // across several nodes is cut short.
					    String payData=node.getFirstChild().getNodeValue();
						payinfoResult.setOrder(payData);
				}  
			}
		}
		return payinfoResult;
	}

}
