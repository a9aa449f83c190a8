/*
 * Sizes and wires an activity's top bar and category strip from the screen size. Both heights are
 * computed once and cached through BaseTools, where -1 means not yet stored. The button width
 * comes from the bar height, and the logo takes what remains. The optional callback runs last,
 * after every view is set.
 */
package com.zalbedor.tools;

import android.app.Activity;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbedor.R;
import com.zalbedor.app.RestTopSize_interface;

/**
 * 顶部栏布局：返回、标志、主页和栏目标题，尺寸按屏幕计算
 */
public class RestTools {

	public void restTopSize(final Activity act, String txt, int back, int home, String left, String right, RestTopSize_interface face) {
		Display display = act.getWindowManager().getDefaultDisplay();
		// Taking the shorter and longer sides gives the same sizes in portrait and landscape.
		int screenWidth = Math.min(display.getWidth(), display.getHeight());
		int screenHeight = Math.max(display.getWidth(), display.getHeight());

		int _height = BaseTools.GetVal("topSize", act);
		if (_height == -1) {
			_height = screenHeight / 12;
			BaseTools.SetVal("topSize", _height);
		}
		int _category_height = BaseTools.GetVal("categoryHeightSize", act);
		if (_category_height == -1) {
			_category_height = screenHeight / 20;
			BaseTools.SetVal("categoryHeightSize", _category_height);
		}
		// Buttons get nine tenths of the bar height: a 1920-pixel long side gives a bar of 160 and
		// an _r of 144.
		int _r = _height * 9 / 10;

		act.findViewById(R.id.categoryLinearLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, _category_height));
		TextView categoryString = (TextView) act.findViewById(R.id.categoryString);
		// Adds 5 to the text size per 320 pixels of width, with a floor of 18: a width of 1080
		// gives 16.875, truncated to 16, so 18 is used.
		categoryString.setTextSize(Math.max(18, (int) (5 * screenWidth / 320.0f)));
		categoryString.setText(txt);

		act.findViewById(R.id.list_top_bg_LinearLayout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, _height));
		act.findViewById(R.id.list_logo_LinearLayout).setLayoutParams(new LinearLayout.LayoutParams(screenWidth - _r - _r, LinearLayout.LayoutParams.MATCH_PARENT));
		// The logo button gets the width left after four button widths, at 5:1; a width of 1080
		// with _r 144 gives 504 by 100.
		int _val = screenWidth - _r * 4;
		act.findViewById(R.id.list_logo_ImageButton).setLayoutParams(new LinearLayout.LayoutParams(_val, _val / 5));
		act.findViewById(R.id.list_back_LinearLayout).setLayoutParams(new LinearLayout.LayoutParams(_r, LinearLayout.LayoutParams.MATCH_PARENT));
		act.findViewById(R.id.list_home_LinearLayout).setLayoutParams(new LinearLayout.LayoutParams(_r, LinearLayout.LayoutParams.MATCH_PARENT));

		ImageButton list_back = (ImageButton) act.findViewById(R.id.list_back);
		list_back.setLayoutParams(new LinearLayout.LayoutParams(_r, _r));
		// -1 hides the button; any other value makes it finish the activity.
		if (back == -1) {
			list_back.setVisibility(View.GONE);
		} else {
			list_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					act.finish();
				}
			});
		}
		ImageButton list_home = (ImageButton) act.findViewById(R.id.list_home);
		list_home.setLayoutParams(new LinearLayout.LayoutParams(_r, _r));
		if (home == -1) {
			list_home.setVisibility(View.GONE);
		}
		if (face != null) {
			face.show_RestTopSize();
		}
	}
}
