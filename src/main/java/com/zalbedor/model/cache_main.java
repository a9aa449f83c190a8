/*
 * Carries a bitmap, its scale size, source URL, cache path and the ImageView to refresh.
 */
package com.zalbedor.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class cache_main {
	public Bitmap bitmap; // 设置Bitmap
	public int width; // 设置缩放宽度
	public int height; // 设置缩放高度
	public String url; // 设置IMG地址
	public String res; // 缓存文件地址
	public ImageView imageview; // 设置刷新控件

	public cache_main() {
		bitmap = null;
		width = -1;
		height = -1;
		url = null;
		res = null;
		imageview = null;
	}

	/**
	 * Unlike the no-argument constructor, the other constructors leave width and height at 0, not
	 * -1. Here width and height keep that 0, and url and res stay null.
	 */
	public cache_main(Bitmap newbitmap, ImageView newimageview) {
		bitmap = newbitmap;
		imageview = newimageview;
	}

	public cache_main(Bitmap newbitmap, int w, int h, ImageView newimageview) {
		bitmap = newbitmap;
		width = w;
		height = h;
		imageview = newimageview;
	}
}
