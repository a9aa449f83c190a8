/*
 * Base Activity that holds optional status widgets, which subclasses assign. Its methods switch
 * these widgets between a reload prompt, a waiting state and an error tip. Any widget left null is
 * skipped, so a screen can wire only some of them.
 */
package com.zalbedor.app;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class lztv_Activity extends Activity{
	public LinearLayout netStateConnect=null;		//无网络连接 <-> 有网络连接 控件
	public LinearLayout waitLinearLayout=null;		//等待状态
	public ImageView waitImageView=null;			//等待状态	图标
	public ImageView netStateTipString=null; 		//状态提示信息
	public ProgressBar netStateProgress=null;		//状态提示进度
	public ImageView stateFrameLayout_imageview=null;			//错误状态提示图标
	public TextView stateFrameLayout_textview=null;				//错误状态提示信息
	public FrameLayout stateFrameLayout=null;	//错误状态
	/**
	 * Shows the reload prompt by making the tip icon and connection panel visible and hiding the
	 * progress bar and waiting panel.
	 */
	public void init_reload(int id)
	{
		if(netStateTipString!=null)
			netStateTipString.setVisibility(View.VISIBLE);
		if(netStateProgress!=null)
			netStateProgress.setVisibility(View.GONE);
		if(waitLinearLayout!=null)
			waitLinearLayout.setVisibility(View.GONE);	
		if(netStateConnect!=null)
			netStateConnect.setVisibility(View.VISIBLE);
	}
	public void show_tips(String tipString)
	{
		// A null tip hides the error frame. Any other string, empty included, shows the frame and
		// sets its text.
		if(tipString==null){
			if(stateFrameLayout!=null)
				stateFrameLayout.setVisibility(View.GONE);
		}else{
			if(stateFrameLayout!=null)
				stateFrameLayout.setVisibility(View.VISIBLE);
			if(stateFrameLayout_textview!=null)
				stateFrameLayout_textview.setText(tipString);
		}
	}
	public void hide_waiting()
	{
		// Each panel is hidden only when it is currently visible, so repeated calls change
		// nothing.
		if(netStateConnect!=null && netStateConnect.getVisibility() == View.VISIBLE)
			netStateConnect.setVisibility(View.GONE);
		if(waitLinearLayout!=null && waitLinearLayout.getVisibility() ==View.VISIBLE)
			waitLinearLayout.setVisibility(View.GONE);
	}
}
