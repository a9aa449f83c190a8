/*
 * Lists live TV channels and opens the tapped one, either in player or in an activity named by the
 * row. It follows the flow of the other lists: onCreate prepares the layout and bundle, main_run
 * wires the ListView and adapter and calls Load, and loadHandler receives the feed (what 500) and
 * row images (what 200). Each click passes the row's id, name, both picture strings and its stream
 * URL as extras.
 */
package com.zalbedor.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalbedor.R;
import com.zalbedor.XmlHandler.video_tv_live_list_xmlHandle;
import com.zalbedor.adapter.videoTvLiveListAdapter;
import com.zalbedor.app.lztv_Activity;
import com.zalbedor.app.lztv_interface;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.cache_main;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheFile;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.tools.RestTools;
import com.zalbedor.tools.lztv_global;

public class video_tv_live_list extends lztv_Activity implements lztv_interface{
	RestTools t;
	CacheImage cacheimage;
	bundle_main _bundle_main;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	cacheimage = new CacheImage("/cache_image/s/", video_tv_live_list.this);
        super.onCreate(savedInstanceState);
        BaseTools.SetTranslucentStatus(this,true);
        setContentView(R.layout.video_tv_live_list);
		lztv_global my = new lztv_global();
		_bundle_main = my.init(this, this);
		t = new RestTools();
		t.restTopSize(this, _bundle_main.subject, 0, -1, "", "", null);
    }

	@Override
	public void main_run(bundle_main bdmain) {
		
		waitLinearLayout = (LinearLayout) findViewById(R.id.waitLinearLayout);
		waitImageView = (ImageView) findViewById(R.id.waitImageView);
		
		actualListView = (ListView) findViewById(R.id.list);
		actualListView.setCacheColorHint(0);
		actualListView.setFadingEdgeLength(0);
		
		adapter = new videoTvLiveListAdapter(video_tv_live_list.this ,handler.video_tv_live,loadHandler);
		
		actualListView.setDividerHeight(0);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

            	Log.v("handler.video_tv_live.get(position).picString",handler.video_tv_live.get(position).picString);
            	
            	// A row with no act opens the player directly; the extras are the same in both
            	// branches, and only the target differs.
            	if(handler.video_tv_live.get(position).act==null){
            		
                	Intent intent = new Intent();
                	Bundle bundle = new Bundle();
                    intent.setClass(video_tv_live_list.this, player.class);
                	bundle.putInt("nID", handler.video_tv_live.get(position).nID); 
                	bundle.putString("nString", handler.video_tv_live.get(position).listName); 
                	bundle.putString("nPic", handler.video_tv_live.get(position).picString);
                	bundle.putString("live_picString",handler.video_tv_live.get(position).live_picString);
                	bundle.putString("nURL", handler.video_tv_live.get(position).url);
                	intent.putExtras(bundle);
                	startActivity(intent);
            		
            	}else{
            		
                	Intent intent = new Intent();
                	Bundle bundle = new Bundle();
                    // The act from the feed is used exactly as given, with no mapping and no
                    // trimming.
                    intent.setClassName(video_tv_live_list.this, handler.video_tv_live.get(position).act);
                	bundle.putInt("nID", handler.video_tv_live.get(position).nID);  
                	bundle.putString("nString", handler.video_tv_live.get(position).listName); 
                	bundle.putString("nPic", handler.video_tv_live.get(position).picString);
                	bundle.putString("live_picString",handler.video_tv_live.get(position).live_picString);
                	bundle.putString("nURL", handler.video_tv_live.get(position).url);
                	intent.putExtras(bundle);
                	startActivity(intent);
            	}
            	
            }
        });
		
		actualListView.setAdapter(adapter);
        
        this.Load();
		
	}
	
	Handler loadHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
			int errorCode = -1;
    		switch(msg.what){
    		case 200:
    			cache_main cache_mainData = (cache_main)msg.obj;
    			// The tag check drops images that arrive after a recycled row has moved on to
    			// another channel.
    			if(((String)cache_mainData.imageview.getTag()).equals(cache_mainData.url)){
    	    			if(cache_mainData.bitmap == null){
    	    				cache_mainData.imageview.setImageDrawable(getResources().getDrawable( R.drawable.logo_gray ));
    	    			}else{
    	    				cache_mainData.imageview.setImageBitmap(cache_mainData.bitmap);
    	    			}
    			}
    			
    			break;
    		case 500:
    			// Feed data is merged into handler, whose video_tv_live list supplies both the
    			// adapter and the click lookups.
    			if(msg.obj!=null) handler.ADD_Object(msg.obj);
    			
    			errorCode = msg.arg2;
    			// An arg2 of -1 calls reload(0), 0 shows the network tip, and any other value
    			// calls show_tips(null).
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
    			
    			Log.v("msg.arg1 msg.arg1 msg.arg1 ",String.format("%d", msg.arg1));
    			// Only an arg1 other than -1 refreshes the adapter and hides the waiting view.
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
    
    int _start_index;
    int _end_index;
    
	video_tv_live_list_xmlHandle handler = new video_tv_live_list_xmlHandle();
	
	ListView actualListView;
	videoTvLiveListAdapter adapter;
	
    /**
     * One fixed feed under a fixed cache key, with no page parameter, so the whole channel list
     * comes in a single request.
     */
    private void Load(){
    	CacheFile c = new CacheFile("/CacheFile/",video_tv_live_list.this);
    	String url = "http://media.example/Get_Video_Live_List.aspx";
    	String Category = "Get_Video_Live_List";
    	// The 500 is the what code that loadHandler's list branch handles.
    	c.Get_File(Category,url,500,1,1,loadHandler,handler);
    }
    
	@Override
	public void reload(int mode) {
	}
}
