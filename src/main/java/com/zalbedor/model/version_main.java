/*
 * Holds a hash status, device string and version. Construction sets version to an empty
 * version_index.
 */
package com.zalbedor.model;

import java.io.Serializable;

public class version_main  implements Serializable  {
	public String hash = null; // 返回hash状态
	public String uuID;				//设备串
	public version_index version = null; // 版本号
	public version_main() {
		version = new version_index();
	}
}
