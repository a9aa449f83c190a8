/*
 * On each broadcast, if some network is connected, asks the server for the message after the last
 * stored msg_id, posts a status-bar notification for it and stores its id. The reply is read as
 * id#title#text, and an id of -1 leaves everything unchanged. goAsync keeps the broadcast alive
 * while a background thread makes the request, and finish ends it after both catch blocks. Sound
 * and vibration follow the msg_ring and msg_eq preferences, and tapping the notification opens
 * NotificationMsg.
 */
package com.zalbedor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationReciver extends BroadcastReceiver {
	SharedPreferences.Editor editor;
	SharedPreferences sp = null;

	public class msg_Config {
		int id;
		String title;
		String instr;

		public msg_Config() {
			id = -1;
			title = "";
			instr = "";
		}
	}

	/**
	 * Writes through sp, so onReceive must have set sp first.
	 */
	private void SetVal(String _s, int _value) {
		editor = sp.edit();
		editor.putInt(_s, _value);
		editor.commit();
	}

	private void createNotification(Context context, String title,
			String message, String url) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		int icon = R.drawable.icon_20131021;
		CharSequence tickerText = title;

		Notification notification = new Notification(icon, tickerText, 0);
		// msg_ring assigns defaults and msg_eq ORs into it, so both can be on at once; with only
		// msg_eq set, defaults is vibrate alone.
		if (sp.getInt("msg_ring", 0) == 1)
			notification.defaults = Notification.DEFAULT_SOUND;

		if (sp.getInt("msg_eq", 0) == 1)
			notification.defaults |= Notification.DEFAULT_VIBRATE;

		Context appContext = context.getApplicationContext();

		CharSequence contentTitle = title;
		CharSequence contentText = message;

		Intent notificationIntent;

		// FLAG_UPDATE_CURRENT replaces the extras of any pending intent already made for
		// NotificationMsg with this message's.
		notificationIntent = new Intent(context, NotificationMsg.class);
		notificationIntent.putExtra("subject", title);
		notificationIntent.putExtra("message", message);
		notificationIntent.putExtra("url", url);
		notificationIntent.putExtra("notification", 1);

		PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification
				.setLatestEventInfo(appContext, contentTitle, contentText,
						contentIntent);

		// Every message uses this one id, so a new message replaces the previous notification
		// instead of adding another; NotificationMsg cancels the same id.
		int HELLO_ID = 20120129;

		mNotificationManager.notify(HELLO_ID, notification);
	}

	@Override
	public void onReceive(final Context context, Intent data) {

		// Set on every broadcast before the thread starts, because the thread reads msg_id and
		// SetVal writes through sp.
		sp = context.getSharedPreferences("lztv", Context.MODE_PRIVATE);

		if (isNetworkAvailable(context)) {
			// 网络请求不能在主线程：在后台取得，取完结束这次广播
			final PendingResult result = goAsync();
			new Thread(new Runnable() {
				public void run() {
					String getString;
					try {

						// msg_id is 0 until a message id has been stored.
						int _id = sp.getInt("msg_id", 0);
						getString = "";

						Log.v("开始取得数据", "http://m.news-portal.example/inc/app/Get_Msg_Info.aspx?ID="
								+ String.format("%d", _id));

						try {
							URL _url = new URL("http://m.news-portal.example/inc/app/Get_Msg_Info.aspx?ID=" + _id);
							HttpURLConnection conn = (HttpURLConnection) _url
									.openConnection();
							// Any failure during the request, including a read longer than one
							// second, leaves getString empty, and then nothing is parsed.
							conn.setReadTimeout(1000);
							conn.connect();

							BufferedReader reader = new BufferedReader(
									new InputStreamReader(conn.getInputStream()));

							String lines;

							while ((lines = reader.readLine()) != null) {
								getString += lines;
							}

							reader.close();
							conn.disconnect();

						} catch (Exception e) {
							getString = "";
						}

						Log.v("getString确定-》分析", "1111111111111111111111");

						if (!getString.equals("")) {
							String s_Array[] = getString.split("#", -1); // -1: keep an empty text, so "id#title#" still parses

							Log.v("getString拆", "1111111111111111111111");

							// For "12#Hello#World" the id is 12, the title Hello and the text
							// World; a non-numeric id or fewer than three fields throws, and the
							// outer catch skips straight to finish without storing.
							int id = Integer.parseInt(s_Array[0]);

							if (id != -1) {
								String title = s_Array[1];
								String inStr = s_Array[2];

								// A title of only spaces posts no notification, but the id is
								// still stored, so the next request is sent with it.
								if (!title.replace(" ", "").equals("")) {
									createNotification(context, title, inStr, "");
								}

								SetVal("msg_id", id);
							}
						}

						Log.v("getString分析完毕", "1111111111111111111111");

					} catch (Exception e) {
					}

					Log.v("结束取得数据", "1111111111111111111111");
					// Reached after both catch blocks, so exceptions during the request or parse
					// still end the broadcast.
					result.finish();
				}
			}).start();
		}

	}

	/**
	 * Returns null when the URL is malformed or cannot be opened; a returned stream has to be
	 * closed by the caller.
	 */
	public InputStream GetSource(String _s) {
		java.io.InputStream in = null;
		try {
			URL sourceURL = new URL(_s);
			in = sourceURL.openStream();
		} catch (IOException e) {

		}

		return in;
	}

	/**
	 * True as soon as any entry reports CONNECTED; a null or empty array gives false.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = mgr.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

}
