/*
 * Takes one media URL from an XML whose only Table element holds a URL child. The trimmed URL is
 * written into the handler's own video_main. readXML changes that field and returns the same
 * object, so repeated parses reuse one record, and ADD_Object replaces it outright.
 */
package com.zalbedor.XmlHandler;

import com.zalbedor.model.video_main;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class video_xmlHandle extends Default_Handler implements IHander {

	Boolean currentElement = false;
	String currentValue = null;

	public video_main media = null;

	
	StringBuffer sb = new StringBuffer();

	public video_xmlHandle() {

		media = new video_main();
	}

	

	

	public Object readXML(InputStream in) {
		
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(in);
			Element root = dom.getDocumentElement();
			
			NodeList items = root.getElementsByTagName("Table");
			int i = 0;
			// If there is not exactly one Table, media is returned unchanged, keeping any URL from
			// an earlier parse.
			if (items.getLength() == 1) {
				Element book = (Element) items.item(0);
				NodeList childs = book.getChildNodes();
				for (i = 0; i < childs.getLength(); i++) {
					Node child = childs.item(i);
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						Element book1 = (Element) child;
						if ("URL".equals(book1.getNodeName())) {
							if (book1.getFirstChild() != null) {
								media.media_url =book1.getFirstChild().getNodeValue().trim();
							}
						} 
					}
				}
			}

			in.close();
			// The same instance that Get_Object returns, not a copy.
			return media;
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
		media = (video_main) arr;
	}

	@Override
	public int Get_ArrayList() {
		return 0;
	}

	@Override
	public Object Get_Object() {
		return media;
	}

	@Override
	public int Get_ArrayList(Object arr) {
		// Null gives thread_size. Any other argument must be a video_main, and the count is always
		// 1.
		if(arr==null)
		{
		init_bundle_main();
		return my_bundle_main.thread_size;
		}
		video_main arr_get = (video_main) arr;
		return 1;
	}

	@Override
	public int Get_ver() {
		init_bundle_main();
		return my_bundle_main.thread_size;
	}

	@Override
	public void Set_ver(int ver) {
		init_bundle_main();
		my_bundle_main.thread_size=ver;
	}

}
