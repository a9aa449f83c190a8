/*
 * Describes a media item to play: ID, URL, title, surface, current position, category and a
 * package-private tag list.
 */
package com.zalbedor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class video_main implements Serializable{
	public int media_id;
	public String media_url=null;
	public String media_title;
	public int surface=0;
	public int media_currentPosition;
	public String cidString;//类型名称
	public int cid;//类型id
	ArrayList<video_tag_main> video_tag = new ArrayList<video_tag_main>(); //媒体分类
}
