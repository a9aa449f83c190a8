/*
 * Parses a video-list XML. Get_User_Tip first copies the root's paging and action attributes into
 * bundle_main. Then each Table element becomes a video_list_main with ID, Subject, PicString,
 * DateString, MediaTimeString and CID. The returned list is separate from the media field, which
 * grows only through ADD_Object. Get_ver reports the ver attribute of the most recently parsed
 * document unless Set_ver has changed it since.
 */
package com.zalbedor.XmlHandler;

import android.util.Log;

import com.zalbedor.model.video_list_main;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class video_list_xmlHandle extends Default_Handler implements IHander {

	Boolean currentElement = false;
	String currentValue = null;

	public ArrayList<video_list_main> media = null;

	video_list_main mediainfo = null;
	StringBuffer sb = new StringBuffer();

	public video_list_xmlHandle() {

		media = new ArrayList<video_list_main>();
	}

	public Object readXML(InputStream in) {
		
		
		// This local shadows the media field, so parsing never changes the accumulated list.
		ArrayList<video_list_main> media=new ArrayList<video_list_main>();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(in);
			Element root = dom.getDocumentElement();
			// Runs before the rows are read, so bundle_main is replaced even if a later row makes
			// the parse fail and return null.
			Get_User_Tip(root);
			NodeList items = root.getElementsByTagName("Table");
			for (int i = 0; i < items.getLength(); i++) {

				this.mediainfo = new video_list_main();
				Element book = (Element) items.item(i);
				NodeList childs = book.getChildNodes();
				for (int j = 0; j < childs.getLength(); j++) {
					Node child = childs.item(j);
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						Element book1 = (Element) child;
						if ("ID".equals(book1.getNodeName())) {
							if (book1.getFirstChild() != null)
							mediainfo.id = new Integer(book1.getFirstChild()
											.getNodeValue());
						} else if ("Subject".equals(book1.getNodeName())) {
							// Text fields use getTextContent, which gives all the element's text
							// and an empty string for an empty element, without trimming.
							mediainfo.subject = book1.getTextContent();
							Log.v("mediainfo.subject",mediainfo.subject);
						} else if ("PicString".equals(book1.getNodeName())) {
							mediainfo.picString = book1.getTextContent();
						} else if ("DateString".equals(book1.getNodeName())) {
							mediainfo.dateAndTime = book1.getTextContent();
						} else if ("MediaTimeString".equals(book1.getNodeName())) {
							mediainfo.mediatime = book1.getTextContent();
						}else if ("CID".equals(book1.getNodeName())) {
							// A non-numeric ID or CID throws and makes the whole method return
							// null.
							if (book1.getFirstChild() != null)
							mediainfo.cid = new Integer(book1.getFirstChild().getNodeValue());
						}
					}
				}
				// A row is kept only if its id is above 0, so a row that is dropped here never
				// reaches the caller.
				if(mediainfo.id>0)
				media.add(mediainfo);
			}

			in.close();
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
		
		ArrayList<video_list_main> arr_get = (ArrayList<video_list_main>) arr;
		// Appends, so calling it twice with the same page gives duplicate entries.
		this.media.addAll(arr_get);
	}

	@Override
	public int Get_ArrayList() {
		return media.size();
	}

	@Override
	public Object Get_Object() {
		return media;
	}

	@Override
	public int Get_ArrayList(Object arr) {
		// Null asks for thread_size instead of a list size. Any other argument must be an
		// ArrayList of video_list_main.
		if(arr==null)
		{
		init_bundle_main();
		return my_bundle_main.thread_size;
		}
		ArrayList<video_list_main> arr_get = (ArrayList<video_list_main>) arr;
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
