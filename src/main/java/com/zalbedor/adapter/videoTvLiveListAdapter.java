/*
 * Adapts a list of live TV channel entries to list rows showing a name and a picture, reusing the
 * category row layout. A row is inflated and sized only when no recycled view is passed in, and
 * its child views are kept in a ViewHolder tag for later calls. Each call then sets the name and
 * the picture from the entry at that position. All sizes derive from the screen width read once at
 * construction, in raw pixels. A picture is taken from CacheImage when present; otherwise a gray
 * logo is shown and Get_PicString is called with the UI Handler.
 */
package com.zalbedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zalbedor.R;
import com.zalbedor.model.video_tv_live_main;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheImage;

import java.util.List;

public class videoTvLiveListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	Activity activity;
	List<video_tv_live_main> video_tv_live_main;
	CacheImage cacheimage;
	Handler uiHandler;
	int screenWidth;

	/**
	 * The context is cast to Activity and must be one. The list is held by reference.
	 */
	public videoTvLiveListAdapter(Context context, List<video_tv_live_main> video_tv_live_main,
			Handler uiHandler) {
		activity = (Activity) context;
		cacheimage = new CacheImage("/cache_image/list/", context);
		inflater = LayoutInflater.from(context);
		this.video_tv_live_main = video_tv_live_main;
		this.uiHandler = uiHandler;

		// This is the only read of the width; every size in getView is a fraction of it.
		screenWidth = BaseTools.getWindowsWidth(activity);
	}

	@Override
	public int getCount() {
		return video_tv_live_main.size();
	}

	@Override
	public video_tv_live_main getItem(int position) {
		// Returns the entry at that position, so the position must be inside the list.
		return video_tv_live_main.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public class ViewHolder {
		ImageView image_pic;
		TextView subject;
		TextView mediatime;
		ImageView image_play;
		CircularProgressView pBar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		LinearLayout mainLayout;
		FrameLayout frameLayout;

		TextView subjectTextView;
		TextView mediatimeTextView;
		LinearLayout linearLayout;

		LinearLayout.LayoutParams params;

		ImageView image_pic; // 列表圖片
		CircularProgressView pBar;

		ViewHolder holder;
		int imagewidth;
		int imageheight;
		int padding;

		int subjectTextSize;
		int mediatimeTextSize;

		// Only a new view is built and sized. A recycled convertView keeps its holder and its
		// first sizes.
		if (convertView == null) {
			view = inflater.inflate(R.layout.lztv_video_category_item, null);
			holder = new ViewHolder();
			image_pic = (ImageView) view.findViewById(R.id.image_pic);
			image_pic.setScaleType(ScaleType.FIT_XY);

			// On a 1080-pixel screen, 1080 / 3.125 = 345.6 gives 345 wide, and 345 / 1.30 = 265.4
			// gives 265 high.
			imagewidth = (int) (screenWidth / 3.125);
			imageheight = (int) (imagewidth / 1.30);

			mainLayout = (LinearLayout) view
					.findViewById(R.id.news_style_1);
			// Elevation can be set only from Lollipop on, so the call is skipped on older systems.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				// 頂層layout設定
				mainLayout.setElevation(1.5f);
			}
			// For 1080 pixels, padding is (int) 28.8 = 28, and the last argument is integer
			// division, 1080 / 75 = 14.
			padding = (int) (screenWidth / 37.5);
			mainLayout.setLayoutParams(BaseTools
					.CreateLayoutParams(-1, -1, imageheight, padding, padding,
							padding, (screenWidth / 75)));

			frameLayout = (FrameLayout) view
					.findViewById(R.id.news_style_1_image_FrameLayout);
			// The frame takes the computed image width and the same imageheight given to the row
			// layout above.
			params = (LinearLayout.LayoutParams) BaseTools.CreateLayoutParams(
					0, -1, imagewidth, imageheight, -1, -1, -1, -1);
			frameLayout.setLayoutParams(params);

			linearLayout = (LinearLayout) view
					.findViewById(R.id.news_style_1_text_LinearLayout);
			linearLayout
					.setLayoutParams(BaseTools.CreateLayoutParams(-1, -1, -1,
							padding, -1, -1, -1));

			// 文字顯示部分

			subjectTextView = (TextView) view.findViewById(R.id.subject);

			// Raw-pixel size, width / 25, which is 43 on 1080 pixels. setLines(2) keeps every name
			// two lines high.
			subjectTextSize = (screenWidth / 25);
			subjectTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					subjectTextSize);
			subjectTextView.setLines(2);

			mediatimeTextView = (TextView) view.findViewById(R.id.mediatime);
			// This label is sized at width / 28 (38 on 1080 pixels) but is hidden right after, so
			// it takes no space and is not read back on reuse.
			mediatimeTextSize = screenWidth / 28;
			mediatimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mediatimeTextSize);
			mediatimeTextView.setVisibility(View.GONE);

			pBar = (CircularProgressView) view.findViewById(R.id.waitshow);
			image_pic.setScaleType(ScaleType.FIT_XY);

			holder.subject = subjectTextView;
			holder.mediatime = mediatimeTextView;
			holder.image_pic = image_pic;
			holder.pBar = pBar;

			view.setTag(holder);
		} else {
			view = convertView;

			holder = (ViewHolder) view.getTag();

			subjectTextView = holder.subject;
			image_pic = holder.image_pic;
			pBar = holder.pBar;
		}

		// This runs for new and recycled rows alike, so a reused view always shows the current
		// entry's name.
		subjectTextView.setText(video_tv_live_main.get(position).listName);
		Log.v("handler.media.get(position).picString",
				video_tv_live_main.get(position).picString);
		// An empty picString shows the gray logo, and its empty tag matches no pending fetch.
		if (!"".equals(video_tv_live_main.get(position).picString)) {
			String urlstring = video_tv_live_main.get(position).picString;

			// Setting the tag before loading makes the view record this row's url instead of one
			// left from its earlier row.
			image_pic.setTag(urlstring);
			Bitmap bit = cacheimage.LoadBitmap(urlstring);

			// A cache miss shows the gray logo over any bitmap the recycled view kept, then passes
			// the url, the view and the UI Handler to Get_PicString.
			if (bit == null) {
				Drawable gray = activity.getResources().getDrawable(
						R.drawable.logo_gray);
				image_pic.setImageDrawable(gray);
				cacheimage.Get_PicString(urlstring, image_pic, 200, uiHandler);
			} else {
				image_pic.setImageBitmap(bit);
			}
		} else {
			image_pic.setTag("");
			image_pic.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.logo_gray));
		}

		return view;
	}

}
