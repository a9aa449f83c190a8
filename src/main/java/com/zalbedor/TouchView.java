/*
 * An ImageView with no padding that ViewScroll grows or shrinks around its centre by moving all
 * four edges by a fraction of its current size. setScale changes the frame directly, and
 * setPosition lays the view out at given edges.
 */
package com.zalbedor;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TouchView extends ImageView {

	LinearLayout.LayoutParams params;
	static final int BIGGER = 3;
	static final int SMALLER = 4;

	public TouchView(Context context, int w, int h) {
		super(context);

		setPadding(0, 0, 0, 0);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Each edge moves by temp times the current size, so width changes by twice temp: with 0.1 a
	 * 300-wide view becomes 360 for BIGGER and 240 for SMALLER, and any other flag does nothing.
	 */
	public void setScale(float temp, int flag) {
		if (flag == BIGGER) {
			this.setFrame(getLeft() - (int) (getWidth() * temp),
					getTop() - (int) (getHeight() * temp), getRight()
							+ (int) (getWidth() * temp), getBottom()
							+ (int) (getHeight() * temp));
		} else if (flag == SMALLER) {
			this.setFrame(getLeft() + (int) (getWidth() * temp),
					getTop() + (int) (getHeight() * temp), getRight()
							- (int) (getWidth() * temp), getBottom()
							- (int) (getHeight() * temp));
		}
	}

	public void setPosition(int left, int top, int right, int bottom) {
		layout(left, top, right, bottom);
	}

}
