/*
 * One media list entry with IDs, category name, title, time, an image link and an optional loaded
 * Bitmap.
 */
package com.zalbedor.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class video_list_main implements Serializable{
	public int id=0; 					//媒体ID
	public int cid=0; 					//媒体类型ID
	public String cidName;			//媒体类型
	public String subject;			//媒体名称
	public String dateAndTime;		//媒体时间
	
	public String picString;			//图片
	public Bitmap image =null;			//图片
	public String mediatime;
}
