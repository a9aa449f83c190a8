/*
 * A media tag: an ID defaulting to 0 and its label.
 */
package com.zalbedor.model;

import java.io.Serializable;

public class video_tag_main implements Serializable {
	public int tag_id=0; 					//类型ID
	public String tag;			//标题
}
