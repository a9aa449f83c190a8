/*
 * Keeps one bundle_main record shared by the XML handlers that extend this class. init_bundle_main
 * creates the record only if none exists. Get_User_Tip always replaces it with a new record filled
 * from attributes of a parsed document root. Subclasses read and write its thread_size, so a value
 * set before Get_User_Tip runs is lost when that method builds a new record.
 */
package com.zalbedor.XmlHandler;

import android.util.Log;

import com.zalbedor.model.bundle_main;

import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

public class  Default_Handler extends DefaultHandler{
	public bundle_main my_bundle_main=null;
    public  void init_bundle_main()
    {
    	if(my_bundle_main==null)
    	{
    		my_bundle_main=new bundle_main();
    	}
    }
    // Reads the paging and action attributes of the document root into a fresh bundle_main.
    public void Get_User_Tip(Element root)
    {
    	      	
    	// Replaces any earlier record, so attributes missing from this root fall back to
    	// bundle_main's defaults instead of keeping old values.
    	my_bundle_main=new bundle_main();
		if(root.hasAttribute("ver"))
		{

		// A non-numeric ver or isPage throws NumberFormatException, which is not caught here and
		// goes to the caller.
		my_bundle_main.thread_size=new Integer(root.getAttribute("ver"));
		}
		
		if(root.hasAttribute("isPage"))
		{
			Log.i("ddddddddddddddddddddd",root.getAttribute("isPage"));
			my_bundle_main.isPage=new Integer(root.getAttribute("isPage"));

		}
		if(root.hasAttribute("act"))
		{
			
				if(root.getAttribute("act")==null)
					return;
			my_bundle_main.act=root.getAttribute("act");
			
			// nID, nString, nPic, nURL and subject are read only when act is present. A malformed
			// nID becomes 0 instead of failing.
			if(root.hasAttribute("nID"))
			{
				try {
					my_bundle_main.nID=new Integer(root.getAttribute("nID"));
				} catch (Exception e) {
					my_bundle_main.nID=0;
				}
		    	
			}
			if(root.hasAttribute("nString"))
				my_bundle_main.nString=root.getAttribute("nString");

			if(root.hasAttribute("nPic"))
				my_bundle_main.nPic=root.getAttribute("nPic");

			if(root.hasAttribute("nURL"))
				my_bundle_main.nURL=root.getAttribute("nURL");
			
			if(root.hasAttribute("subject"))
				my_bundle_main.subject=root.getAttribute("subject");
			
		}
    }
}
