/*
 * Turns a category XML into a list of video_category_list_main, one entry per Table element,
 * taking CID, ListName, picString and act from each. readXML returns a new list and does not touch
 * the handler's own list. Callers pass that result to ADD_Object to append it, and Get_Object and
 * Get_ArrayList expose the accumulated list. Get_ver and Set_ver read and write thread_size in the
 * inherited bundle_main, which is created on first use.
 */
package com.zalbedor.XmlHandler;

import com.zalbedor.model.video_category_list_main;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class video_category_xmlHandle extends Default_Handler implements IHander {

	Boolean currentElement = false;
	String currentValue = null;

	/**
	 * Collects every list passed to ADD_Object. The constructor starts it empty, and nothing here
	 * clears it.
	 */
	public ArrayList<video_category_list_main> video_category = null;

	video_category_list_main _video_category = null;
	StringBuffer sb = new StringBuffer();
	
	public video_category_xmlHandle() {

		video_category = new ArrayList<video_category_list_main>();
	}

	public Object readXML(InputStream in) {
		
		ArrayList<video_category_list_main> video_category_l=new ArrayList<video_category_list_main>();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(in);
			Element root = dom.getDocumentElement();
			NodeList items = root.getElementsByTagName("Table");
			for (int i = 0; i < items.getLength(); i++) {

				// A new record for each Table. It is kept in a field, so after a parse the field
				// points at the last row.
				this._video_category = new video_category_list_main();
				Element book = (Element) items.item(i);
				NodeList childs = book.getChildNodes();
				for (int j = 0; j < childs.getLength(); j++) {
					Node child = childs.item(j);
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						Element book1 = (Element) child;
						if ("CID".equals(book1.getNodeName())) {
							// A non-numeric CID throws and ends the entire parse with null.
							if (book1.getFirstChild() != null)
							_video_category.CID = new Integer(book1
									.getFirstChild().getNodeValue());
						} else if ("ListName".equals(book1.getNodeName())) {
							// Only ListName is trimmed. picString uses getTextContent, so an empty
							// element gives an empty string rather than leaving the default.
							if (book1.getFirstChild() != null)
							_video_category.listName = book1.getFirstChild()
								.getNodeValue().trim();
						} else if ("picString".equals(book1.getNodeName())) {
							_video_category.picString = book1.getTextContent();
						} else if ("act".equals(book1.getNodeName())) {
							if (book1.getFirstChild() != null)
							_video_category.act = book1
									.getFirstChild().getNodeValue();
						} 
					}
				}
				// Rows are added even when no child matched, so an empty Table gives an entry with
				// default values.
				video_category_l.add(_video_category);
			}

			in.close();
			return video_category_l;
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
		ArrayList<video_category_list_main> arr_get = (ArrayList<video_category_list_main>) arr;
		this.video_category.addAll(arr_get);

	}

	@Override
	public int Get_ArrayList() {
		return video_category.size();
	}

	@Override
	public Object Get_Object() {
		return video_category;
	}
	@Override
	public int Get_ArrayList(Object arr) {
		// With null it returns thread_size instead of a count: after Set_ver(3),
		// Get_ArrayList(null) returns 3.
		if(arr==null)
		{
		init_bundle_main();
		return my_bundle_main.thread_size;
		}
		ArrayList<video_category_list_main> arr_get = (ArrayList<video_category_list_main>) arr;
		return arr_get.size();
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
