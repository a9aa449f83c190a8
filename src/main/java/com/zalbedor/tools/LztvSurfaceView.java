/*
 * Plays a video on this SurfaceView and reports to a single OnProgressListener. setVideoURL builds
 * a fresh MediaPlayer and prepares it asynchronously. onPrepared reports the length in seconds and
 * hands the view back, after which start begins playback, clears the placeholder and starts a
 * once-a-second progress loop. Completion, surface destruction and the next setVideoURL all stop
 * that loop, and the last two also release the player.
 */
package com.zalbedor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.application;

import java.io.IOException;

/**
 * 在 SurfaceView 上播放视频，通过 OnProgressListener 报告进度
 */
public class LztvSurfaceView extends SurfaceView implements IMediaPlayer, SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private MediaPlayer mMediaPlayer;
	private OnProgressListener mOnProgressListener;

	public LztvSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setmOnProgressListener(OnProgressListener listener) {
		mOnProgressListener = listener;
	}

	// 视频画出之前显示的图片
	public void SetBitmap(Bitmap bitmap) {
		setBackground(new BitmapDrawable(getResources(), bitmap));
	}

	public void setVideoURL(String url) {
		// Only URLs containing .mp4 go through the application's proxy; any other URL reaches the
		// player unchanged.
		if (url.indexOf(".mp4") != -1) {
			url = application.getProxy(getContext()).getProxyUrl(url);
		}
		// Drops any previous player and its progress loop before a new player is created.
		release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		try {
			mMediaPlayer.setDisplay(getHolder());
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void start() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
			setBackground(null);
			post(progress);
		}
	}

	// 播放中每秒报告一次进度
	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			// The loop stops by itself once the player is gone or no longer playing; a position of
			// 2500 ms is reported as 2.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mOnProgressListener.onPlayProgress(mMediaPlayer.getCurrentPosition() / 1000);
				postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onPrepared(MediaPlayer mp) {
		mOnProgressListener.onTotleProgressListener(mp.getDuration() / 1000);
		mOnProgressListener.onPreparedListener(this);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		removeCallbacks(progress);
		mOnProgressListener.onCompletion();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mOnProgressListener != null) {
			mOnProgressListener.onSurfaceCreated();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	private void release() {
		removeCallbacks(progress);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
