package com.zalbedor.model;

import java.io.Serializable;

/**
 * Serializable; all fields are strings or ints, defaulting to null or zero.
 */
public class bundle_main  implements Serializable {
	public String nPic;     // 图片地址
	public String nURL;     // 连接地址
	public int nID; // 编号
	public String nString;
	public String hash;		// 返回hash状态
	public String subject;  // 主题
	public int isPage;		//1为翻页
	public String act;
	public int thread_size;	//多少评论
}
