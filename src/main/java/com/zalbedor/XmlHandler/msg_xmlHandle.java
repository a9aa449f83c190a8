/*
 * Parses a message XML reply into msg_index objects: every Table element under the root becomes
 * one entry, with its child elements copied by tag name. readXML appends to the public msg list
 * and returns that list, so a reused instance also returns the entries from earlier replies.
 */
package com.zalbedor.XmlHandler;

import com.zalbedor.model.msg_index;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class msg_xmlHandle {

	public ArrayList<msg_index> msg = new ArrayList<msg_index>();

	public Object readXML(InputStream in) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			NodeList items = root.getElementsByTagName("Table");
			for (int i = 0; i < items.getLength(); i++) {
				Element book = (Element) items.item(i);
				msg_index _msg = new msg_index();
				// A missing or empty ID gives "" here, so parseInt throws and the whole reply
				// returns null; any entries added before that row remain in msg.
				_msg.id = Integer.parseInt(getText(book, "ID"));
				_msg.title = getText(book, "Title");
				_msg.msg = getText(book, "Msg");
				_msg.from = getText(book, "From");
				_msg.dateandtime = getText(book, "DateTime");
				_msg.url = getText(book, "URL");
				msg.add(_msg);
			}
			// The stream is closed on both the success path and the failure path.
			in.close();
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				in.close();
			} catch (Exception e1) {
			}
			return null;
		}
	}

	// 元素不存在或为空时返回 ""
	private String getText(Element book, String name) {
		NodeList nodes = book.getElementsByTagName(name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}
}
