package com.zalbedor.model;

import java.io.Serializable;

public class cahceFile_obj_main implements Serializable {
	/**
	 * A fresh object has ver 0 and type 0, meaning keep.
	 */
	public int ver = 0; // 缓存版本
	public int type = 0; // 缓存类型 -1 取消  0保留  1查看更新  2强制更新
	public Object obj = null; // 内容
}
