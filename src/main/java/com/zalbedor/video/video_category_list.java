/*
 * Shows the top-level video categories in a pull-to-refresh list and opens the chosen category in
 * another activity. onCreate sets up the layout and the shared bundle_main, then main_run wires
 * the list, its adapter and click handling before Load asks CacheFile for the category feed.
 * Replies arrive as messages on loadHandler. Code 500 carries list data that is merged into the
 * shared video_category_xmlHandle and shown through the adapter. Code 200 carries one row's
 * thumbnail. The back key needs two presses within two seconds to end the process.
 */
package com.zalbedor.video;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zalbedor.R;
import com.zalbedor.XmlHandler.video_category_xmlHandle;
import com.zalbedor.adapter.videoCategoryListAdapter;
import com.zalbedor.app.lztv_Activity;
import com.zalbedor.app.lztv_interface;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.cache_main;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheFile;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.tools.RestTools;
import com.zalbedor.tools.lztv_global;

public class video_category_list extends lztv_Activity implements lztv_interface{
	RestTools t;
	CacheImage cacheimage;
	bundle_main _bundle_main;
	private int mScreenWidth = 0;
	int page=1;
	int _start_index;
	int _end_index;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	cacheimage = new CacheImage("/cache_image/s/", video_category_list.this);
        super.onCreate(savedInstanceState);
        BaseTools.SetTranslucentStatus(this,true);
        setContentView(R.layout.video_category_list);
		lztv_global my = new lztv_global();
		_bundle_main = my.init(this, this);
		t = new RestTools();
		t.restTopSize(this, _bundle_main.subject, -1, -1, "", "", null);
    }

	@Override
	public void main_run(bundle_main bdmain) {
		final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		swipeRefreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
		// Pulling down shows the colour spinner for two seconds and then clears it; the category
		// data is left as it is.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable(){
					public void run() {
						Log.v("1aaaaaaa","vvvvvvvvv");
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 2000);
			}
		});
		
		
		waitLinearLayout = (LinearLayout) findViewById(R.id.waitLinearLayout);
		waitImageView = (ImageView) findViewById(R.id.waitImageView);
		
		actualListView = (ListView) findViewById(R.id.list);
		// The adapter reads rows from handler.video_category, the same list that loadHandler's 500
		// branch fills, and is also handed loadHandler.
		adapter = new videoCategoryListAdapter(video_category_list.this ,handler.video_category,loadHandler);
		
		actualListView.setDividerHeight(0);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	
            	Log.v("positionpositionpositionpositionposition", String.format("%d", position));
            	
            	// A row with no act opens video_list with only the category id and name; a row
            	// with an act is started by class name and also carries its picture string.
            	if(handler.video_category.get(position).act==null){
            		
                	Intent intent = new Intent();
                	Bundle bundle = new Bundle();
                    intent.setClass(video_category_list.this, video_list.class);
                	bundle.putInt("nID", handler.video_category.get(position).CID); 
                	bundle.putString("nString", handler.video_category.get(position).listName); 
                	intent.putExtras(bundle);
                	startActivity(intent);
            		
            	}else{
            		
            		// map activity names given by the server to the local list activities
            		String act = null;
            		if(handler.video_category.get(position).act.equals("com.zalbedor.video.video_tv_list")){
            			act = "com.zalbedor.video.video_tv_live_list";
            		}else if(handler.video_category.get(position).act.equals("com.zalbedor.video.video")){
            			act = "com.zalbedor.video.video_list";
            		}else{
            			act = handler.video_category.get(position).act.trim();
            		}
            		
            		Log.v("act" + "act" + "act" + "act" + "act",act);
            		
                	Intent intent = new Intent();
                	Bundle bundle = new Bundle();
                    // setClassName takes the act as a plain string, so the value from the feed,
                    // after the mapping above, decides which activity starts.
                    intent.setClassName(video_category_list.this, act);
                	bundle.putInt("nID", handler.video_category.get(position).CID); 
                	bundle.putString("nString", handler.video_category.get(position).listName); 
                	bundle.putString("nPic", handler.video_category.get(position).picString); 
                	intent.putExtras(bundle);
                	startActivity(intent);
            	}

            }
        });
		
		// The adapter is attached before Load runs, so the first notifyDataSetChanged from
		// loadHandler has a list to refresh.
		actualListView.setAdapter(adapter);
        
        this.Load();
		
	}
	
	/**
	 * Created as a field initializer on the main thread, so handleMessage runs on the UI thread
	 * and can touch views directly.
	 */
	Handler loadHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
			int errorCode = -1;
    		switch(msg.what){
    		case 200:
    			cache_main cache_mainData = (cache_main)msg.obj;
    			// Rows are recycled, so a bitmap is applied only if the ImageView's tag still
    			// equals the URL it was fetched for; late results for an old row are dropped.
    			if(((String)cache_mainData.imageview.getTag()).equals(cache_mainData.url)){
    	    			// A null bitmap means no image came back, and the gray logo is shown in
    	    			// its place.
    	    			if(cache_mainData.bitmap == null){
    	    				cache_mainData.imageview.setImageDrawable(getResources().getDrawable( R.drawable.logo_gray ));
    	    			}else{
    	    				cache_mainData.imageview.setImageBitmap(cache_mainData.bitmap);
    	    			}
    			}
    			
    			break;
    		case 500:
    			// Parsed data is merged into the shared handler only when the message carries an
    			// object; the error and refresh steps below run either way.
    			if(msg.obj!=null) handler.ADD_Object(msg.obj);
    			
    			// arg2 is the error code: -1 calls reload(0), 0 shows the network-interruption
    			// tip, and any other value calls show_tips(null).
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
    			
				for(int j=0;j<handler.video_category.size();j++){
					Log.v("handlerhandler",handler.video_category.get(j).listName);
				}    			
    			
    			Log.v("msg.arg1 msg.arg1 msg.arg1 ",String.format("%d", msg.arg1));
    			// arg1 of -1 leaves the waiting view up; any other value refreshes the list and
    			// hides it.
    			if(msg.arg1!=-1){
    				Log.v("aaaaaaaaaaaaaaaaaaaaaaa","111111111111111111");
    				if(adapter!=null){
    					Log.v("aaaaaaaaaaaaaaaaaaaaaaa","222222222222222222222222");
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
	
	/**
	 * Store shared by Load, the adapter and loadHandler; clicks index its video_category list by
	 * row position, so rows and entries must stay in the same order.
	 */
	video_category_xmlHandle handler = new video_category_xmlHandle();
	
	ListView actualListView;
	videoCategoryListAdapter adapter;
	
    /**
     * The category string is the cache key, and the 500 passed to Get_File matches the what code
     * handled by loadHandler's list branch.
     */
    private void Load(){
    	CacheFile c = new CacheFile("/CacheFile/",video_category_list.this);
    	String url = "http://media.example/Get_Video_Category_List.aspx";
    	String Category = "Video_Category_List";
    	c.Get_File(Category,url,500,1,1,loadHandler,handler);
    }
    
	@Override
	public void reload(int mode) {
	}

    private long mExitTime;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // For example, a first press at 10000 ms (mExitTime still 0) shows the toast and
            // stores 10000; a second press at 11500 ms is 1500 ms later and ends the process.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
            	System.exit(0);
            }
            // Returning true consumes the back key, so the activity is never finished by the
            // default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    } 
}
