/*
 * Lists the videos of one category, fetches further pages as the user scrolls to the end, and
 * opens the tapped video in player. main_run stores the bundle and calls init. init configures the
 * ListView, attaches the scroll and click listeners and the adapter, then loads page one for
 * _bundle_main.nID. Each page request goes through CacheFile and replies on loadHandler, whose 500
 * branch merges the page into the shared video_list_xmlHandle and refreshes the adapter.
 */
package com.zalbedor.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalbedor.R;
import com.zalbedor.XmlHandler.video_list_xmlHandle;
import com.zalbedor.adapter.videoListAdapter;
import com.zalbedor.app.lztv_Activity;
import com.zalbedor.app.lztv_interface;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.cache_main;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheFile;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.tools.RestTools;
import com.zalbedor.tools.lztv_global;

public class video_list extends lztv_Activity implements lztv_interface{
	RestTools t;
	CacheImage cacheimage;
	bundle_main _bundle_main;
	int page=1;
	int _start_index;
	int _end_index;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	cacheimage = new CacheImage("/cache_image/s/", video_list.this);
        super.onCreate(savedInstanceState);
        BaseTools.SetTranslucentStatus(this,true);
        setContentView(R.layout.video_list);
		lztv_global my = new lztv_global();
		_bundle_main = my.init(this, this);
		t = new RestTools();
		t.restTopSize(this, _bundle_main.subject, 0, -1, "", "", null);
		
    }

	@Override
	public void main_run(bundle_main bdmain) {
		// This bundle replaces the one from onCreate, and init reads nID from it, so it must be
		// stored before init runs.
		_bundle_main = bdmain;
		this.init();
		Log.v("1111111111111111",_bundle_main.subject);
	}
	
	private void init(){
		waitLinearLayout = (LinearLayout) findViewById(R.id.waitLinearLayout);
		waitImageView = (ImageView) findViewById(R.id.waitImageView);
		actualListView = (ListView) findViewById(R.id.list);
		
		actualListView.setScrollbarFadingEnabled(true);
		
		actualListView.setScrollingCacheEnabled(false);	
		// A cache colour hint of 0 keeps rows from being drawn over a solid colour while the list
		// scrolls.
		actualListView.setCacheColorHint(0);
		
		actualListView.setFadingEdgeLength(0);
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						cacheimage.unlock();
						// reached the last row: fetch the next page if the server reported one
						if(view.getLastVisiblePosition() == (view.getCount() - 1)){
					    	if(handler.my_bundle_main.isPage!=0){
					    		// isPage is cleared before the request, so more idle events at the
					    		// last row start no duplicate loads until it becomes nonzero
					    		// again.
					    		handler.my_bundle_main.isPage=0;
					    		// page starts at 1, so the first time the user reaches the bottom,
					    		// page 2 is requested.
					    		page++;
					    		Toast.makeText(video_list.this, "正在加载下一页!", Toast.LENGTH_SHORT).show();
								Load(_bundle_main.nID,page);
					    	}
				    	}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						// cacheimage is locked while the list is touched or flung and unlocked in
						// the idle case above.
						cacheimage.lock();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						cacheimage.lock();
						break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
		        // Keeps the visible range; for example first 10, count 5 and total 12 gives end
		        // 14, which is clamped to 11.
		        _start_index = firstVisibleItem;
		        _end_index = _start_index + visibleItemCount - 1;
		        if (_end_index >= totalItemCount){
		        	_end_index = totalItemCount- 1;
		        }
			}
		});
		
		adapter = new videoListAdapter(video_list.this ,handler.media,loadHandler);
		
		actualListView.setDividerHeight(0);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	Intent intent = new Intent();
            	Bundle bundle = new Bundle();
                intent.setClass(video_list.this, player.class);
            	// The player receives the video id, title and picture string from the clicked row
            	// of handler.media.
            	bundle.putInt("nID", handler.media.get(position).id); 
            	bundle.putString("nString", handler.media.get(position).subject); 
            	bundle.putString("nPic", handler.media.get(position).picString);
            	intent.putExtras(bundle);
            	startActivity(intent);
            }
        });
		
		actualListView.setAdapter(adapter);
		
		this.Load(_bundle_main.nID,page);
	}
	
	Handler loadHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
			int errorCode = -1;
    		switch(msg.what){
    		case 200:
    			cache_main cache_mainData = (cache_main)msg.obj;
    			if(((String)cache_mainData.imageview.getTag()).equals(cache_mainData.url)){
    	    			if(cache_mainData.bitmap == null){
    	    				cache_mainData.imageview.setImageDrawable(getResources().getDrawable( R.drawable.logo_gray ));
    	    			}else{
    	    				cache_mainData.imageview.setImageBitmap(cache_mainData.bitmap);
    	    			}
    			}
    			
    			break;
    		case 500:
    			// Each page's data is merged into the same handler, so later pages add to the rows
    			// already loaded.
    			if(msg.obj!=null) handler.ADD_Object(msg.obj);
    			
    			errorCode = msg.arg2;
    			switch(errorCode){
	    			case -1:
	    				reload(0);
	    				break;
	    			case 0:
	    				show_tips("网络中断，请检查网络设置！");
	    				break;
	    			default:
	    				show_tips(null);
	    				break;
    			}
    			// arg1 of -1 keeps the waiting view; otherwise the adapter is refreshed and the
    			// view hidden.
    			if(msg.arg1!=-1){
    				if(adapter!=null){
    					adapter.notifyDataSetChanged();
    				}
    				hide_waiting();
    			}else if(msg.arg2 == 999){
    				ImageView loading = waitImageView;
    				
    			}
				
    			break;
    		}
			super.handleMessage(msg);
    	}
    };
    
	video_list_xmlHandle handler = new video_list_xmlHandle();
	ListView actualListView;
	videoListAdapter adapter;
	
    private void Load(int nID,int nPage){
    	
    	CacheFile c = new CacheFile("/CacheFile/",video_list.this);
    	String url = "http://media.example/Get_Video_List.aspx?cid="+nID+"&page="+nPage;
    	// The cache key has no page number, so every page of one category shares it; for example
    	// nID 7 gives "Lm_List_7".
    	String Category = "Lm_List_"+nID;

    	// Only the first page passes 1 and 1 for the two flags after the 500; later pages pass 0
    	// and 0.
    	if(nPage == 1){
    		c.Get_File(Category,url,500,1,1,loadHandler,handler);
    	}else{
    		c.Get_File(Category,url,500,0,0,loadHandler,handler);
    	}
    }
    
	@Override
	public void reload(int mode) {
	}
}
