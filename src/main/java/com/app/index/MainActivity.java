/*
 * Loads the video category list through CacheFile into a video_list_xmlHandle and shows the
 * results through loadHandler. Message 500 delivers the list outcome, and messages 111, 200 and
 * 201 deliver images for ImageViews. main_run and reload are empty, so this screen depends only on
 * Load, which onCreate calls.
 */
package com.app.index;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.zalbedor.R;
import com.zalbedor.XmlHandler.video_list_xmlHandle;
import com.zalbedor.app.lztv_Activity;
import com.zalbedor.app.lztv_interface;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.cache_main;
import com.zalbedor.tools.CacheFile;
import com.zalbedor.tools.CacheImage;

public class MainActivity extends lztv_Activity implements lztv_interface
{
	

	private int mScreenWidth = 0;
	CacheImage cacheimage;
	int page = 1;
	/**
	 * Image messages carry a cache_main holding the target view, the URL and the bitmap. Cases 111
	 * and 200 apply the bitmap only if the view's tag still equals the URL, so a reused view never
	 * shows an image meant for another row.
	 */
	Handler loadHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 111://图片加载
				cache_main _cache_main111 = (cache_main)msg.obj;
				if(((String)_cache_main111.imageview.getTag()).equals(_cache_main111.url))
				{
					if(_cache_main111.bitmap==null)
					{
						// For case 111, a missing bitmap hides the view, while case 200 shows the
						// app icon instead.
						_cache_main111.imageview.setVisibility(ImageView.GONE);
					}else
					{
						_cache_main111.imageview.setImageBitmap(_cache_main111.bitmap);
					}	
				}
				break;
			case 500:
				if(msg.obj!=null)
				{
					handler.ADD_Object(msg.obj);
				}
				// Switch cases are matched by value, not by order, so placing default before -1
				// does not stop -1 from reaching reload(0).
				switch(msg.arg2)
				{
					case 0:
					   show_tips("网络中断，请检查网络设置！");
					   break;
					default:
					   show_tips(null);

					   break;
					case -1:
						reload(0);
						break;
				}
				break;
			case 200://网络图片加载
				cache_main _cache_main200 = (cache_main)msg.obj;
				if(((String)_cache_main200.imageview.getTag()).equals(_cache_main200.url))
				{
					if(_cache_main200.bitmap==null)
					{
						_cache_main200.imageview.setImageDrawable(getResources().getDrawable(R.drawable.icon));
					}else
					{
						_cache_main200.imageview.setImageBitmap(_cache_main200.bitmap);
					}
				}
				break;
				case 201://网络图片加载
					cache_main _cache_main201 = (cache_main)msg.obj;
					// Case 201 sets the bitmap without checking the tag and without handling a
					// null bitmap.
					_cache_main201.imageview.setImageBitmap(_cache_main201.bitmap);
					break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * This field is initialized before onCreate runs, so it already exists when Load passes it to
	 * CacheFile.
	 */
	video_list_xmlHandle handler  = new video_list_xmlHandle();


	//加载首页栏目列表
		private void Load(){	
			CacheFile cacheFile = new CacheFile("/CacheFile/",this);
			// Both calls fetch the same key and URL and answer with code 500. They differ only in
			// the two flag arguments, which are 1,1 when page is 1 and 0,0 otherwise.
			if(page==1)
			{
				cacheFile.Get_File("Lm_List", "http://m1.media.example/server/inc/android/Get_Video_Category_List_v2.aspx" , 500, 1, 1, loadHandler, handler);
			}else
			{
				cacheFile.Get_File("Lm_List", "http://m1.media.example/server/inc/android/Get_Video_Category_List_v2.aspx" , 500, 0, 0, loadHandler, handler);
			}
			
		}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		cacheimage = new CacheImage("/cache_image/s/",this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_main);
		//基本数据加载
		Log.v("33333333333333333","4444444444444444");
		Load();
	}


	@Override
	public void main_run(bundle_main l_bundle_main) {

	}

	@Override
	public void reload(int index) {

	}
}
