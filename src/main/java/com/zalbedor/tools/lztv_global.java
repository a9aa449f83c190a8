/*
 * Prepares each screen: copies the launch extras into a bundle_main, then makes sure version
 * information is present before main_run is called on the main thread. On the first call, or while
 * no version string is known, it stores the device ANDROID_ID as uuID and has CacheFile fetch the
 * version reply. The handler then copies that uuID onto the parsed result, passes it to ADD_Object
 * and runs main_run, or calls reload(0) when no result came back.
 */
package com.zalbedor.tools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.zalbedor.XmlHandler.version_xmlHandle;
import com.zalbedor.app.lztv_interface;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.version_main;

/**
 * 每个页面的初始化：参数、版本信息，然后调用 main_run
 */
public class lztv_global {

	public bundle_main init(Activity act, final lztv_interface face) {
		BaseTools.init(act);
		final bundle_main _bundle_main = new bundle_main();
		Bundle bundle = act.getIntent().getExtras();
		if (bundle != null) {
			_bundle_main.nID = bundle.getInt("nID");
			_bundle_main.nString = bundle.getString("nString");
			_bundle_main.nPic = bundle.getString("nPic");
			_bundle_main.nURL = bundle.getString("nURL");
			// subject starts as the title passed in nString.
			_bundle_main.subject = _bundle_main.nString;
		}
		Handler uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 版本回复的 arg1 总是 -1，以 obj 判断
				if (msg.obj == null) {
					face.reload(0);
					return;
				}
				// Reads the uuID stored before the fetch so it survives on the newly parsed
				// result.
				String uuID = version_xmlHandle._version_main.uuID;
				version_main _version_main = (version_main) msg.obj;
				_version_main.uuID = uuID;
				new version_xmlHandle().ADD_Object(_version_main);
				face.main_run(_bundle_main);
			}
		};
		if (version_xmlHandle._version_main == null || version_xmlHandle._version_main.version.version == null) {
			version_main _version_main = new version_main();
			_version_main.uuID = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
			version_xmlHandle._version_main = _version_main;
			new CacheFile("/CacheFile/", act).Get_File("http://media.example/Get_Version.aspx", 0, uiHandler, new version_xmlHandle());
		} else {
			// In this branch too, main_run goes through the main looper.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					face.main_run(_bundle_main);
				}
			});
		}
		return _bundle_main;
	}
}
