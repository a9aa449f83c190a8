/*
 * Pairs an image URL with the path of its cached file.
 */
package com.zalbedor.model;

public class cache_file_main {
	public String url = null; // 设置IMG地址
	public String res = null; // 缓存文件地址
}
