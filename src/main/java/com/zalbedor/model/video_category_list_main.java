/*
 * One video category entry: ID defaulting to 0, title, image and request file.
 */
package com.zalbedor.model;

import java.io.Serializable;

public class video_category_list_main implements Serializable {
	public int CID=0; 					//类型ID
	public String listName;			//标题
	public String picString;			//图片
	public String act;				//请求JSON文件
}
