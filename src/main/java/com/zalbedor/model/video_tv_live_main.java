/*
 * A live TV entry like the TV list entry, plus a separate live icon image.
 */
package com.zalbedor.model;

import java.io.Serializable;

public class video_tv_live_main implements Serializable {
	public int nID=0;
	public String listName;
	public String picString;				//主图
	public String live_picString;		//直播图标
	public String act;					//请求JSON文件、打开页面
	public String url;					//请求WEB页面、视频地址
}
