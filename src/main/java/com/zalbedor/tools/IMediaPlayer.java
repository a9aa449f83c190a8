/*
 * Player contract: start, plus a listener for progress, duration, surface, prepared and completion
 * events.
 */
package com.zalbedor.tools;

/**
 * 视频播放接口
 */
public interface IMediaPlayer {
	void start();

	interface OnProgressListener {
		void onPlayProgress(int sec);
		void onTotleProgressListener(int totalSec);
		void onSurfaceCreated();
		void onCompletion();
		void onPreparedListener(IMediaPlayer mp);
	}
}
