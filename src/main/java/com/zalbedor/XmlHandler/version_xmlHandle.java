/*
 * Parses a version XML into a version_main. Fields are filled only when the document has exactly
 * one Table element; its URL, Describe, APK, must, Version and hash children are copied into the
 * record. readXML builds a new record on each call and never writes the static _version_main. Only
 * ADD_Object stores a parsed result there, where every instance shares it. The size, ver and
 * Get_Object methods return a fixed 0 or null and keep no state.
 */
package com.zalbedor.XmlHandler;

import android.util.Log;

import com.zalbedor.model.version_main;
import com.zalbedor.tools.md5;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class version_xmlHandle extends Default_Handler implements IHander {


	Boolean currentElement = false;
	String currentValue = null;
	/**
	 * Static, so a value stored by ADD_Object through one instance is seen by all of them.
	 */
	public static version_main _version_main = null;
	
	public version_xmlHandle() {
	}
	public Object readXML(InputStream in) {
	version_main _version_main_ref=new version_main();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(in);
			Element root = dom.getDocumentElement();
			NodeList items = root.getElementsByTagName("Table");
			Log.v("itemsitemsitemsitemsitemsitems",String.format("%d", items.getLength()));
			int i = 0;
			// With zero or several Table elements nothing is copied, and the empty record is still
			// returned.
			if (items.getLength() == 1) {
				Element book = (Element) items.item(0);
				NodeList childs = book.getChildNodes();
				for (i = 0; i < childs.getLength(); i++) {
					Node child = childs.item(i);
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						Element book1 = (Element) child;
						if ("URL".equals(book1.getNodeName())) {
							if (book1.getFirstChild() != null) {
								_version_main_ref.version.url =book1.getFirstChild().getNodeValue();
							}
						} else if ("Describe".equals(book1.getNodeName())) {
							if (book1.getFirstChild() != null) {
								_version_main_ref.version.describe = book1.getFirstChild().getNodeValue();
							}
						} else if ("APK".equals(book1.getNodeName())) {
							if (book1.getFirstChild() != null)
							_version_main_ref.version.apk=book1.getFirstChild().getNodeValue();
						} else if ("must".equals(book1.getNodeName())) {
							// A non-numeric must value throws, which lands in the catch below, so
							// the whole parse returns null.
							if (book1.getFirstChild() != null)
							_version_main_ref.version.must=new Integer(book1.getFirstChild().getNodeValue());
						} 
						else if ("Version".equals(book1.getNodeName())) {
							if (book1.getFirstChild() != null)
							{
								_version_main_ref.version. version=book1.getFirstChild().getNodeValue();
								Log.v("_version_main_ref.version.version",_version_main_ref.version.version);
							}
						}
						else if ("hash".equals(book1.getNodeName())) {
							// The stored hash is what md5.Md5 returns for the element text, not
							// the raw text.
							if (book1.getFirstChild() != null)
								_version_main_ref.hash= md5.Md5(book1.getFirstChild().getNodeValue());
						};
					
					}
				}
			}

			// The stream is closed on both the success path and the failure path. Any exception
			// gives null, never a partly filled record.
			in.close();
			return _version_main_ref;
		} catch (Exception e) {

			e.printStackTrace();
			try {
				in.close();
			} catch (Exception e1) {
			}
			return null;
		}
	}
	@Override
	public void ADD_Object(Object arr) {
		// Any argument that is not a version_main throws ClassCastException.
		_version_main = (version_main) arr;
	}
	@Override
	public int Get_ArrayList() {
		return 0;
	}
	@Override
	public int Get_ver() {
		return 0;
	}
	@Override
	public void Set_ver(int ver) {
		
	}
	@Override
	public Object Get_Object() {
		return null;
	}
	@Override
	public int Get_ArrayList(Object arr) {
		return 0;
	}

}
