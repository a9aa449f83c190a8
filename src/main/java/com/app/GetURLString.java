/*
 * Opens the given URL and returns its response stream, or null when opening fails.
 */
package com.app;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GetURLString {
	/**
	 * GET 请求，返回回复的输入流；失败时返回 null
	 */
	public InputStream GetSource(String _s, int type, String param) {
		try {
			return new URL(_s).openStream();
		} catch (IOException e) {
			return null;
		}
	}
}
