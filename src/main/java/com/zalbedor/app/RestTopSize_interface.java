package com.zalbedor.app;

/**
 * 重新自动布局接口
 */

public interface RestTopSize_interface {
	// 重新设置TOP
	public void show_RestTopSize();
}
