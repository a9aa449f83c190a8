/*
 * Describes an available version: number, URLs, update notes and a must flag.
 */
package com.zalbedor.model;

import java.io.Serializable;

public class version_index implements Serializable {
	public String version; // 版本号
	public String url;
	public String apk; // APK下载地址
	public String describe; // 更新说明
	public int must = 0;
}
