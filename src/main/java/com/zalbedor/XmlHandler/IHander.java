/*
 * Shared by the XML handlers: readXML parses a stream, ADD_Object stores its result, and the other
 * methods report sizes or ver.
 */
package com.zalbedor.XmlHandler;

import java.io.InputStream;

import org.w3c.dom.Element;

public interface IHander {
	public void ADD_Object(Object arr);
	public int Get_ver();
	public void Set_ver(int ver);
	
	public int Get_ArrayList();
	public Object Get_Object();
	public int Get_ArrayList(Object arr);
	public Object readXML(InputStream in);
	public void Get_User_Tip(Element root);
}
