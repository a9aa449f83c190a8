/*
 * Turns a live-channel XML into a list of video_tv_live_main, one entry per Table element. It
 * reads id, ListName, picString, URL, Live_picString and act from each element. Unlike the
 * video-list handler, it does not call Get_User_Tip, so parsing leaves bundle_main untouched;
 * thread_size changes only through Set_ver. readXML returns a new list. ADD_Object appends that
 * list to the video_tv_live field, which Get_Object returns and Get_ArrayList counts.
 */
package com.zalbedor.XmlHandler;

import com.zalbedor.model.video_tv_live_main;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class video_tv_live_list_xmlHandle extends Default_Handler implements IHander {

	Boolean currentElement = false;
	String currentValue = null;

	public ArrayList<video_tv_live_main> video_tv_live = null;

	video_tv_live_main _video_tv_live = null;
	StringBuffer sb = new StringBuffer();
	
	public video_tv_live_list_xmlHandle() {

		video_tv_live = new ArrayList<video_tv_live_main>();
	}

	public Object readXML(InputStream in) {
		
		// Local list, so a failed parse leaves the accumulated video_tv_live list as it was.
		ArrayList<video_tv_live_main> video_tv_live_l=new ArrayList<video_tv_live_main>();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(in);
			Element root = dom.getDocumentElement();
			NodeList items = root.getElementsByTagName("Table");
			for (int i = 0; i < items.getLength(); i++) {

				this._video_tv_live = new video_tv_live_main();
				Element book = (Element) items.item(i);
				NodeList childs = book.getChildNodes();
				for (int j = 0; j < childs.getLength(); j++) {
					Node child = childs.item(j);
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						Element book1 = (Element) child;
						// The tag here is lowercase id and fills nID. A non-numeric value throws,
						// and the method returns null.
						if ("id".equals(book1.getNodeName())) {
							if (book1.getFirstChild() != null)
							_video_tv_live.nID = new Integer(book1
									.getFirstChild().getNodeValue());
						} else if ("ListName".equals(book1.getNodeName())) {
							if (book1.getFirstChild() != null)
							_video_tv_live.listName = book1.getFirstChild()
								.getNodeValue().trim();
						} else if ("picString".equals(book1.getNodeName())) {
							// picString and URL keep their full text content untrimmed. ListName,
							// Live_picString and act are trimmed copies of the first child node.
							_video_tv_live.picString = book1.getTextContent();
						} else if ("URL".equals(book1.getNodeName())) {
							_video_tv_live.url = book1.getTextContent();
						} else if ("Live_picString".equals(book1.getNodeName())) {
							if (book1.getFirstChild() != null)
								_video_tv_live.live_picString = book1
									.getFirstChild().getNodeValue().trim();
						} else if ("act".equals(book1.getNodeName())) {
							if (book1.getFirstChild() != null)
								_video_tv_live.act = book1.getFirstChild().getNodeValue().trim();
						} 
					}
				}
				// Every Table is kept, with no id filter. A Table without an id element still adds
				// an entry.
				video_tv_live_l.add(_video_tv_live);
			}

			in.close();
			return video_tv_live_l;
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
		// Appends without removing duplicates. The argument must be an ArrayList of
		// video_tv_live_main or the cast throws.
		ArrayList<video_tv_live_main> arr_get = (ArrayList<video_tv_live_main>) arr;
		this.video_tv_live.addAll(arr_get);

	}

	@Override
	public int Get_ArrayList() {
		return video_tv_live.size();
	}

	@Override
	public Object Get_Object() {
		return video_tv_live;
	}
	@Override
	public int Get_ArrayList(Object arr) {
		// With null it returns thread_size from bundle_main, creating the bundle if needed.
		// Otherwise it returns the list's size.
		if(arr==null)
		{
		init_bundle_main();
		return my_bundle_main.thread_size;
		}
		ArrayList<video_tv_live_main> arr_get = (ArrayList<video_tv_live_main>) arr;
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
