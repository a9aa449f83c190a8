/*
 * Keeps one HttpProxyCacheServer per application object, built on first request, for caching
 * streamed video on disk. Its cache holds at most 1024^3 bytes (1,073,741,824) and 20 files, and
 * VideoNameGenerator names the cache files.
 */
package com;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.ProxyCacheUtils;
import com.danikula.videocache.file.FileNameGenerator;

public class application extends Application {

	private HttpProxyCacheServer proxy;

	/**
	 * This works only when the manifest declares this class as the Application, because the cast
	 * fails otherwise. The first call builds the proxy and later calls return the same instance.
	 */
	public static HttpProxyCacheServer getProxy(Context context) {
		application app = (application) context.getApplicationContext();
		return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
	}

	private HttpProxyCacheServer newProxy() {
		return new HttpProxyCacheServer.Builder(this)
			.fileNameGenerator(new VideoNameGenerator())
			.maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
			.maxCacheFilesCount(20)
			.build();
	}


	public class VideoNameGenerator implements FileNameGenerator {
		private static final int MAX_EXTENSION_LENGTH = 4;

		@Override
		public String generate(String url) {
			// map every mirror address to one host so the same video shares one cache file
			url = url.replace("203.0.113.118:8090","vod.example");
			url = url.replace("203.0.113.117:8090","vod.example");
			url = url.replace("203.0.113.115:8090","vod.example");
			String Extension = getExtension(url);
			// The file name is the MD5 of the host-normalized URL, with the extension appended
			// when getExtension finds one.
			String fileName = ProxyCacheUtils.computeMD5(url);
			if (!TextUtils.isEmpty(Extension)){
				fileName = fileName + "." + Extension;
			}
			return fileName;
		}
		private String getExtension(String url) {
			String extension = "";
			int dotPos = url.lastIndexOf('.');
			int slashPos = url.lastIndexOf('/');
			// An extension is accepted only if the last dot comes after the last slash and at most
			// MAX_EXTENSION_LENGTH characters follow it. For example, "/v/a.mp4" gives "mp4",
			// while "/v/a.mp4?x=1" leaves 7 characters and gives "".
			if (dotPos != -1 && dotPos > slashPos && dotPos + 2 + MAX_EXTENSION_LENGTH > url.length()) {
				extension = url.substring(dotPos + 1, url.length());
			}
			return extension;
		}
	}

}
