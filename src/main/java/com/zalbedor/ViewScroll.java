/*
 * Fits a bitmap to the screen inside an absolute layout, centred, and zooms it in steps of temp.
 * The constructor and rest(Context) compute the fitted size from the bitmap's shape and the
 * current display; SetBig and SetSmall resize the TouchView and then rest() re-centres it at its
 * new size. The context must be an Activity, since it is cast to read the display size.
 */
package com.zalbedor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

public class ViewScroll extends AbsoluteLayout {
	private int screenW;
	private int screenH;
	float temp = 0.1f;
	Bitmap img = null;
	private int imgW, imgH;
	public TouchView tv;

	public ViewScroll(Context context, Bitmap _img, View topView) {
		super(context);

		screenW = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		screenH = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();

		tv = new TouchView(context, screenW, screenH);
		img = _img; // 首先加载一张图片

		tv.setImageBitmap(img);

		imgW = img.getWidth();
		imgH = img.getHeight();

		int layout_w, layout_h;

		// Wide or square images fill the screen width and tall ones the height: a 400x200 image on
		// a 480x800 screen becomes 480x240 at (0,280).
		if (imgW > imgH || imgW == imgH) {
			layout_w = screenW; // 以手机界面的宽为准
			layout_h = (imgH * screenW) / imgW;
		} else {
			layout_w = (imgW * screenH) / imgH;
			layout_h = screenH;
		}
		// 图像纵横处理

		Log.v("Pic_layout_w", String.format("%d", layout_w));
		Log.v("Pic_layout_h", String.format("%d", layout_h));

		tv.setLayoutParams(new AbsoluteLayout.LayoutParams(layout_w, layout_h,
				(screenW - layout_w) / 2, (screenH - layout_h) / 2));
		// 这里设置偏移的x和y
		this.addView(tv);
	}

	/**
	 * Starts again from the bitmap size and a fresh display size, so any zoom is dropped.
	 */
	public void rest(Context context) {

		screenW = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		screenH = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();

		int layout_w, layout_h;

		if (imgW > imgH || imgW == imgH) {
			layout_w = screenW; // 以手机界面的宽为准
			layout_h = (imgH * screenW) / imgW;
		} else {
			layout_w = (imgW * screenH) / imgH;
			layout_h = screenH;
		}

		Log.v("Pic_layout_w", String.format("%d", layout_w));
		Log.v("Pic_layout_h", String.format("%d", layout_h));

		tv.setLayoutParams(new AbsoluteLayout.LayoutParams(layout_w, layout_h,
				(screenW - layout_w) / 2, (screenH - layout_h) / 2));
	}

	/**
	 * With temp 0.1 each step changes width and height by 20%.
	 */
	public void SetBig() {
		tv.setScale(temp, TouchView.BIGGER);
		rest();
	}

	public void SetSmall() {
		tv.setScale(temp, TouchView.SMALLER);
		rest();
	}

	/**
	 * Takes the TouchView's size after setScale changed its frame and centres it with matching
	 * layout params, so later layouts keep that size.
	 */
	public void rest() {
		int imgW = tv.getWidth();
		int imgH = tv.getHeight();
		tv.setLayoutParams(new AbsoluteLayout.LayoutParams(imgW, imgH,
				(screenW - imgW) / 2, (screenH - imgH) / 2));
	}

}
