/*
 * Serializable holder for one short message, filled field by field by msg_xmlHandle.
 */
package com.zalbedor.model;

import java.io.Serializable;

public class msg_index implements Serializable {
	public int id = 0;				//消息ID
	public String title;			//标题
	public String msg;				//内容
	public String from;				//来源
	public String dateandtime;		//时间
	public String url;				//链接
}
