/*
 * Holds a downloaded image's bitmap, scale size, URL, an attached object and a progress value.
 */
package com.zalbedor.model;

import android.graphics.Bitmap;

public class pic_cache_main {
	public Bitmap bitmap; // 设置Bitmap
	public int width; // 设置缩放宽度
	public int height; // 设置缩放高度
	public String url; // 设置IMG地址
	public Object obj; // 附加对象
	public int process; // 设置进度 0为初始化 1为正在下载 100为完成

	public pic_cache_main() {
		bitmap = null;
		width = -1;
		height = -1;
		url = null;
		obj = null;
		process = 0;
	}

	/**
	 * Sets only the object and progress. Width and height stay 0 here, whereas the no-argument
	 * constructor uses -1.
	 */
	public pic_cache_main(Object newobj, int newprocess) {
		obj = newobj;
		process = newprocess;
	}
	
	/**
	 * Constructors that take a bitmap mark progress as 100, complete.
	 */
	public pic_cache_main(Bitmap newbitmap, Object newobj) {
		bitmap = newbitmap;
		obj = newobj;
		process = 100;
	}

	public pic_cache_main(Bitmap newbitmap, int w, int h, Object newobj) {
		bitmap = newbitmap;
		width = w;
		height = h;
		obj = newobj;
		process = 100;
	}
}
