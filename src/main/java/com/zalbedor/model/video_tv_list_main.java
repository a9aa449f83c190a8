/*
 * A TV list entry: ID, name, image, and act and url targets.
 */
package com.zalbedor.model;

import java.io.Serializable;

public class video_tv_list_main implements Serializable {
	public int nID=0;
	public String listName;
	public String picString;
	public String act;				//请求JSON文件、打开页面
	public String url;				//请求WEB页面、视频地址
}
