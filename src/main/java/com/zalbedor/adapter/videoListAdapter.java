/*
 * Fills list rows for a list of videos, each row showing a subject, a date-and-time label, a
 * duration label and a picture. getView builds and sizes a row only when no recycled view is
 * given, caches its child views in a ViewHolder tag, and then rewrites all three texts and the
 * picture on every call. Pixel sizes are fractions of the screen width taken in the constructor.
 * The picture comes from CacheImage if it is held there; otherwise a gray logo is shown and
 * Get_PicString is called with the UI Handler. Each returned view also gets the item's id as its
 * view id.
 */
package com.zalbedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import com.zalbedor.model.video_list_main;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheImage;

import java.util.List;

public class videoListAdapter extends BaseAdapter {

	/**
	 * This is used only in the constructor, to build the image cache and the inflater.
	 */
	private Context mcontext = null;

	private LayoutInflater inflater;
	Activity activity;
	List<video_list_main> video;
	CacheImage cacheimage;
	Handler uiHandler;
	int screenWidth;

	public videoListAdapter(Context context, List<video_list_main> video,
			Handler uiHandler) {

		this.mcontext = context;
		// The cast means the context must be an Activity. Its resources supply the gray logo in
		// getView.
		activity = (Activity) context;
		cacheimage = new CacheImage("/cache_image/list/", mcontext);
		inflater = LayoutInflater.from(mcontext);
		this.video = video;

		this.uiHandler = uiHandler;
		screenWidth = BaseTools.getWindowsWidth(activity);// 取得螢幕尺寸
	}

	@Override
	public int getCount() {
		return video.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads row data from the list directly instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0. The item's own id is put on the view in getView instead.
		return 0;
	}

	public class ViewHolder {
		ImageView image_pic;
		TextView subject;
		TextView dateandtime;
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
		TextView dateandtimeTextView;
		TextView mediatimeTextView;
		LinearLayout linearLayout;

		LinearLayout.LayoutParams params;

		ImageView image_pic; // 列表圖片
		CircularProgressView pBar;

		ViewHolder holder;

		int padding;
		int imageHeight;
		int imageWidth;
		int subjectTextSize;
		int dateandtimeTextSize;
		int mediatimeTextSize;

		// Sizing happens only for a new view, and a recycled one keeps its first sizes. Inflating
		// with a null parent means no parent is involved when the view is created; the layout
		// params are set by code below.
		if (convertView == null) {
			view = inflater.inflate(R.layout.video_list_item, null);// 指定檢視來源
			holder = new ViewHolder();

			image_pic = (ImageView) view.findViewById(R.id.image_pic);
			image_pic.setScaleType(ScaleType.FIT_XY);

			// With a 1080-pixel screen the picture is 345 by 265: 1080 / 3.125 = 345.6 becomes
			// 345, and 345 / 1.30 = 265.4 becomes 265.
			imageWidth = (int) (screenWidth / 3.125);
			imageHeight = (int) (imageWidth / 1.30);

			mainLayout = (LinearLayout) view.findViewById(R.id.news_style_1);
			// Elevation is available only from Lollipop, so earlier systems leave it unset.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				// 頂層layout設定
				mainLayout.setElevation(1.5f);
			}
			// For 1080 pixels, padding is (int) 28.8 = 28, and bottomMargin is integer division,
			// 1080 / 75 = 14.
			padding = (int) (screenWidth / 37.5);
			int bottomMargin = (screenWidth / 75);
			mainLayout.setLayoutParams(BaseTools
					.CreateLayoutParams(-1, -1, imageHeight, padding, padding,
							padding, bottomMargin));

			frameLayout = (FrameLayout) view
					.findViewById(R.id.news_style_1_image_FrameLayout);
			params = (LinearLayout.LayoutParams) BaseTools.CreateLayoutParams(
					0, -1, imageWidth, imageHeight, -1, -1, -1, -1);
			frameLayout.setLayoutParams(params);

			linearLayout = (LinearLayout) view
					.findViewById(R.id.news_style_1_text_LinearLayout);
			linearLayout
					.setLayoutParams(BaseTools
							.CreateLayoutParams(-1, -1, -1, padding, -1, -1, -1));

			// The same variable now holds the date-and-time layout, with padding passed as the
			// last of eight arguments.
			linearLayout = (LinearLayout) view
					.findViewById(R.id.dateandtime_LinearLayout);
			linearLayout
					.setLayoutParams((LinearLayout.LayoutParams) BaseTools
							.CreateLayoutParams(0, -1, -1, -1, -1, -1, -1,
									padding));

			// 文字顯示部分
			subjectTextView = (TextView) view.findViewById(R.id.subject);
			// Subject text is width / 25 and the two small labels are width / 28. On 1080 pixels
			// that gives 43 and 38 pixels.
			subjectTextSize = screenWidth / 25;
			subjectTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					subjectTextSize);

			dateandtimeTextView = (TextView) view
					.findViewById(R.id.dateandtime);
			dateandtimeTextSize = screenWidth / 28;
			dateandtimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					dateandtimeTextSize);

			mediatimeTextView = (TextView) view.findViewById(R.id.mediatime);
			mediatimeTextSize = screenWidth / 28;
			mediatimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mediatimeTextSize);
			// The duration label gets a black background at alpha 155 of 255, so the view behind
			// it shows through.
			mediatimeTextView.setBackgroundColor(Color.argb(155, 0, 0, 0));

			pBar = (CircularProgressView) view.findViewById(R.id.waitshow);
			image_pic.setScaleType(ScaleType.FIT_XY);

			holder.subject = subjectTextView;
			holder.dateandtime = dateandtimeTextView;
			holder.mediatime = mediatimeTextView;
			holder.image_pic = image_pic;
			holder.pBar = pBar;

			view.setTag(holder);

		} else {
			// All three text views and the picture come back from the holder, because each is
			// rewritten below.
			view = convertView;
			holder = (ViewHolder) view.getTag();
			subjectTextView = holder.subject;
			dateandtimeTextView = holder.dateandtime;
			mediatimeTextView = holder.mediatime;
			image_pic = holder.image_pic;
			pBar = holder.pBar;
		}

		// trim drops leading and trailing whitespace from the subject before it is shown.
		subjectTextView.setText(video.get(position).subject.trim());
		dateandtimeTextView.setText(video.get(position).dateAndTime);
		mediatimeTextView.setText(video.get(position).mediatime);

		// An empty picString shows the gray logo, and its empty tag matches no pending fetch.
		if (!"".equals(video.get(position).picString)) {
			String urlstring = video.get(position).picString;
			// The tag is set first, so the view's tag always names the url for this row, not the
			// url of its previous row.
			image_pic.setTag(urlstring);

			Bitmap bit = cacheimage.LoadBitmap(urlstring);
			// On a miss, the gray logo replaces any old bitmap left on a recycled view, and the
			// fetch is handed the url, the view and the UI Handler.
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
		// This runs on every call, so a reused view takes the id of the item it now shows.
		view.setId(video.get(position).id);

		return view;
	}
}
