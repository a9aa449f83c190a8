/*
 * Plays one video full-screen on a SurfaceView through MediaPlayer and draws its own overlay
 * controls: back, title, play/pause, mute, seek bar and a portrait/landscape toggle. The URL comes
 * from the launch bundle, or from a media request whose reply reaches loadHandler as message 500,
 * and the image from live_picString arrives as message 200. Playback starts from whichever comes
 * second: the URL becoming known, or surfaceCreated setting handler.media.surface to 1. onPrepared
 * then sizes the surface, restores the saved position and starts the 500 ms progress loop in
 * myHandler. The URL, the last position and the surface flag live in handler.media, which is saved
 * to and restored from the instance state so a recreated activity resumes where it stopped.
 */
package com.zalbedor.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.application;
import com.danikula.videocache.HttpProxyCacheServer;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zalbedor.R;
import com.zalbedor.XmlHandler.video_xmlHandle;
import com.zalbedor.app.lztv_Activity;
import com.zalbedor.app.lztv_interface;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.cache_main;
import com.zalbedor.model.video_main;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheFile;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.tools.lztv_global;

import java.io.IOException;

/**
 * Full-screen video activity. It takes a URL from the launch bundle or from a fetched media
 * record, plays it through MediaPlayer on a SurfaceView, and keeps its URL and position in
 * handler.media so they survive recreation.
 */
public class player extends lztv_Activity  implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener , MediaPlayer.OnErrorListener, SurfaceHolder.Callback ,MediaPlayer.OnInfoListener,lztv_interface
{
    /**
     * Receives replies from the asynchronous loaders started in this class. What 200 carries a
     * cache_main from the image fetch in main_run, and what 500 carries the video-data reply
     * requested by Get_VideoData; the codes must match the numbers passed to those calls.
     */
    Handler loadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    cache_main cache = (cache_main) msg.obj;

                    // An image fetch that returns no bitmap hides the image view instead of
                    // leaving an empty placeholder over the video.
                    if (cache.bitmap == null) {
                        surfaceView_ImageView.setVisibility(View.GONE);

                    } else {
                        surfaceView_ImageView.setVisibility(View.VISIBLE);
                        surfaceView_ImageView.setImageBitmap(cache.bitmap);
                    }

                    // Only when main_run has not laid out the screen yet (layout_state is still -1):
                    // laying it out again would rerun init and fetch the URL again, and
                    // resize_orientation would switch the orientation.
                    if( layout_state==-1 ) {
                        rest_video();
                        resize_orientation();
                    }
                    break;
                case 500:
                    if (msg.obj != null) {

                        // The reply object is handed to handler, and only the later check on
                        // handler.media.media_url decides whether anything plays.
                        handler.ADD_Object(msg.obj);


                    }
                    if( handler.media.media_url!=null ) {
                        Log.v("handler.media.media_url",handler.media.media_url);
                        Log.v("handler.media.surface", String.format("%d",handler.media.surface));

                        // The surface flag is 1 only between surfaceCreated and onDestroy. If the
                        // reply arrives before the surface exists, nothing plays here and
                        // surfaceCreated starts the video once the surface is ready.
                        if( handler.media.surface==1) {
                                play(handler.media.media_url, handler.media.media_currentPosition);
                                // play has already copied the position into msec, so clearing it
                                // means the resume offset is applied once, in onPrepared, and is
                                // not reused for a later play call.
                                handler.media.media_currentPosition=0;

                        }
                    }


                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Picks the source of the URL only when handler.media has none yet. A null nURL, or one
     * without "http", is treated as an ID reference, and the URL is requested asynchronously,
     * arriving as message 500. A direct link is stored at once and played by surfaceCreated, which
     * reads handler.media.media_url. In both branches init rebuilds the controls with the bundle's
     * trimmed subject.
     */
    private void rest_video() {
        if( handler.media.media_url==null ) {
            init(_bundle_main.subject.trim());
            if (_bundle_main.nURL != null) {
                if (_bundle_main.nURL.indexOf("http") == -1) {
                    Get_VideoData(_bundle_main.nID);
                } else {
                    handler.media.media_url = _bundle_main.nURL;

                }
            } else {
                Get_VideoData(_bundle_main.nID);
            }
        }
        else
        {
            // The title comes from the launch bundle: media_title is never filled in.
            init(_bundle_main.subject.trim());
        }
    }

    /**
     * The thin strip shown while the full controls are hidden. Its child _proccess is the fill
     * that the progress loop resizes to the played fraction.
     */
    FrameLayout player_bottom_mini_controler;
    LinearLayout player_bottom_mini_controler_proccess;

    bundle_main _bundle_main;

    /**
     * Starts at -1. resize_orientation sets it to 0 after its first layout, and onPrepared sets it
     * back to -1 so the next layout uses the real video size.
     */
    int layout_state=-1;

    /**
     * Read from the player in onPrepared. Until then both are 0, and resize_orientation falls back
     * to a fixed aspect ratio.
     */
    private int mVideoWidth;
    private int mVideoHeight;


    SurfaceView surfaceView;
    ImageView surfaceView_ImageView;
    /**
     * Created on the first play and reset for later ones. onDestroy stops and releases it.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Obtained in onCreate from application.getProxy. play routes .mp4 URLs through it, and
     * onDestroy shuts down its clients.
     */
    HttpProxyCacheServer proxy=null;

    /**
     * Asks the media service for the playable URL of item id. The reply is parsed with handler and
     * posted to loadHandler under what 500, the third argument.
     */
    private void Get_VideoData(int id)
    {
        CacheFile _CacheFile = new CacheFile("/CacheFile/",this);
        _CacheFile.Get_File("", "http://media.example/Get_Video_Media_URL.aspx?id=" + String.valueOf(id), 500,0,0, loadHandler, handler);
    }


    /**
     * Mute and unmute buttons: exactly one of the pair is shown, and rest_sound swaps them. The
     * screen pair works the same way for resize_orientation.
     */
    ImageButton player_soundclose;
    ImageButton player_soundopen;
    ImageButton player_smallscreen;
    ImageButton player_fullscreen;

    /**
     * The top and bottom bars are hidden and shown together by controls_show. player_loading is
     * the image that isBusy shows before the video is prepared.
     */
    LinearLayout player_top_controler;
    LinearLayout player_bottom_controler;
    ImageView player_loading;

    /**
     * pusebtn is shown while the video plays and pauses it. playbtn is shown while paused and
     * resumes.
     */
    ImageButton pusebtn,playbtn;



    /**
     * The seek bar's maximum is set to the duration in milliseconds in onPrepared, so its progress
     * values are positions that seekTo takes directly.
     */
    SeekBar seekbar;
    TextView duration;
    TextView has_played;

    CircularProgressView progress_view;


    /**
     * Holds handler.media, the shared playback state: URL, last position in milliseconds and the
     * surface flag. It is what onSaveInstanceState writes under "player_data".
     */
    video_xmlHandle handler = new video_xmlHandle();

    /**
     * Window size measured in onCreate. Portrait layouts use it as width by height, and the
     * landscape branch of resize_orientation and the progress loop swap the two.
     */
    int mWidth,mHeight;

    /**
     * Image URL from the launch extras. main_run loads it only when it contains "http".
     */
    String live_picString;
    public player() {
        progress_view_flag=0;
        isPrepared=0;
    }

    CacheImage cacheimage;
    /**
     * Order matters: the proxy must exist before any play, and handler.media is restored before
     * the layout is built so a recreated activity already knows its URL and position. The surface
     * callback is registered here, so surfaceCreated fires once the layout is attached. The last
     * step gets _bundle_main from lztv_global and passes this activity as the lztv_interface.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);





        proxy = application.getProxy(this);



        // Reading the saved state here, and again in onRestoreInstanceState, makes the saved URL
        // and position available from the start of the lifecycle.
        if( savedInstanceState!=null )
        {

            video_main data = (video_main)savedInstanceState.getSerializable("player_data");
            if( data!=null ) {
                handler.media=data;
            }
        }

        setContentView(R.layout.player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



        Bundle bundle = getIntent().getExtras();
       live_picString= bundle.getString("live_picString");

        mWidth = BaseTools.getWindowsWidth(this);
        mHeight = BaseTools.getWindowsHeight(this);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView);

        surfaceView.getHolder().addCallback(this);
          surfaceView_ImageView = (ImageView) this.findViewById(R.id.surfaceView_ImageView);

        // Before API 14 a SurfaceView that MediaPlayer draws into has to be a push-buffers
        // surface. Later versions set this type themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }




        _bundle_main = new lztv_global().init(this,this);


    }

    /**
     * Decodes a drawable resource, scales it to newWidth by newHeight with filtering, and gives it
     * the display density when the bitmap carries none (density 0), so it is not rescaled again
     * when drawn.
     */
    public BitmapDrawable getNewDrawable(Activity activity,int id, int newWidth,int newHeight) {
        Bitmap bmp1 = BitmapFactory.decodeResource(activity.getResources(), id);
        bmp1 = Bitmap.createScaledBitmap(bmp1, newWidth, newHeight, true);
        BitmapDrawable bd = new BitmapDrawable(bmp1);
        if(bd.getBitmap().getDensity() == 0) {
            bd.setTargetDensity(activity.getResources().getDisplayMetrics());
        }
        return bd;
    }


    /**
     * Because && binds tighter than ||, the first branch runs when both bars are visible or when
     * type is -1: it hides everything except the mini strip and cancels the pending hide.
     * Otherwise the controls are shown only if the video is prepared or type is 1, and an
     * automatic hide is scheduled 5 seconds later. A tap (type 0) therefore toggles the controls,
     * and does nothing before onPrepared while they are still hidden.
     */
    private  void controls_show(int type)
    {

       if( player_top_controler.getVisibility()==View.VISIBLE && player_bottom_controler.getVisibility()==View.VISIBLE || type==-1  )
        {

            if( player_bottom_mini_controler!=null)
            {
                if( player_bottom_mini_controler.getVisibility()==View.GONE) {
                    player_bottom_mini_controler.setVisibility(View.VISIBLE);
                }
            }
            if( player_top_controler!=null)
            {
                if( player_top_controler.getVisibility()==View.VISIBLE) {
                    player_top_controler.setVisibility(View.GONE);
                }
            }


            if( player_bottom_controler!=null)
            {
                if( player_bottom_controler.getVisibility()==View.VISIBLE) {
                    player_bottom_controler.setVisibility(View.GONE);
                }
            }


            if( pusebtn!=null)
            {
                if( pusebtn.getVisibility()==View.VISIBLE) {
                    pusebtn.setVisibility(View.GONE);
                }
            }

            if( playbtn!=null)
            {
                if( playbtn.getVisibility()==View.VISIBLE) {
                    playbtn.setVisibility(View.GONE);
                }
            }
            myHandler.removeMessages(HIDE_CONTROLER);
        }
        else if(isPrepared==1|| type==1 )
        {

            if( player_bottom_mini_controler!=null)
            {
                if( player_bottom_mini_controler.getVisibility()==View.VISIBLE) {
                    player_bottom_mini_controler.setVisibility(View.GONE);
                }
            }

            if( player_top_controler!=null)
            {
                if( player_top_controler.getVisibility()==View.GONE) {
                    player_top_controler.setVisibility(View.VISIBLE);
                }
            }


            if( player_bottom_controler!=null)
            {
                if( player_bottom_controler.getVisibility()==View.GONE) {
                    player_bottom_controler.setVisibility(View.VISIBLE);
                }
            }


            // Only one of the two centre buttons is shown, chosen by whether the player is playing
            // at the moment the controls appear.
            if( pusebtn!=null && mMediaPlayer!=null)
            {
                if( mMediaPlayer.isPlaying() ) {
                    if( pusebtn.getVisibility()==View.GONE) {

                        pusebtn.setVisibility(View.VISIBLE);
                    }
                }
                else
                if( pusebtn.getVisibility()==View.VISIBLE) {
                    pusebtn.setVisibility(View.GONE);
                }
            }

            if( playbtn!=null && mMediaPlayer!=null)
            {
                if( mMediaPlayer.isPlaying() ) {
                    if( playbtn.getVisibility()==View.VISIBLE) {
                        playbtn.setVisibility(View.GONE);
                    }
                }
                else
                if( playbtn.getVisibility()==View.GONE) {
                    playbtn.setVisibility(View.VISIBLE);
                }
            }





            DelayHideControls(5);

        }

    }



    /**
     * Sizes every overlay control from the window width and attaches click listeners. It runs
     * again on every rest_video, so listeners are attached only the first time (the null checks),
     * while the layout params are reapplied each call. With mWidth 1080 a button is 86 px, padding
     * is 34 px and a bar is 86 + 2×34 = 154 px tall.
     */
    private void init(String subject)
    {
        FrameLayout root = (FrameLayout)findViewById(R.id.root);
        // A tap anywhere on the root toggles the controls.
        root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                controls_show(0);

            }
        });

        int mbutton_width = (int)(mWidth/12.5);
        int padding =(int)(mWidth/31.25);
        int mbutton_width_with_padding =mbutton_width+padding*2;


        // The loading image is a quarter of the width wide. With mWidth 1080 it is 270 px wide and
        // 270 / 1.1538… = 234 px tall.
        FrameLayout.LayoutParams playerloading = (FrameLayout.LayoutParams) BaseTools.CreateLayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT, mWidth/4, (int)((mWidth/4)/1.153846153846154), -1, -1, -1, -1 );


        player_loading = (ImageView) this.findViewById(R.id.player_loading);

        player_loading.setLayoutParams(playerloading);

        // Play and pause share one centred square of mWidth/6.25, 172 px when mWidth is 1080.
        FrameLayout.LayoutParams button_pos = (FrameLayout.LayoutParams) BaseTools.CreateLayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT, (int)(mWidth/6.25), (int)(mWidth/6.25), -1, -1, -1, -1);
        button_pos.gravity = Gravity.CENTER;



        if( pusebtn==null )
        {
            pusebtn = (ImageButton)this.findViewById(R.id.pusebtn);
            // Pausing restarts the hide timer, so the play button stays visible for another 5
            // seconds before the controls disappear.
            pusebtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if( mMediaPlayer!=null )
                    {
                        DelayHideControls(5);
                        mMediaPlayer.pause();
                        pusebtn.setVisibility(View.GONE);
                        if (playbtn != null && playbtn.getVisibility() == View.GONE) {
                            playbtn.setVisibility(View.VISIBLE);
                        }

                    }

                }
            });

            pusebtn.setVisibility(View.GONE);
        }
        pusebtn.setLayoutParams( button_pos);

        if( playbtn==null )
        {
            playbtn = (ImageButton)this.findViewById(R.id.playbtn);
            playbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if( mMediaPlayer!=null )
                    {
                        DelayHideControls(5);
                        mMediaPlayer.start();
                    }
                    playbtn.setVisibility(View.GONE);
                if( pusebtn!=null && pusebtn.getVisibility()==View.GONE )
                {
                    pusebtn.setVisibility(View.VISIBLE);
                }

                }
            });
            playbtn.setVisibility(View.GONE);



        }
        playbtn.setLayoutParams( button_pos);


        // The spinner is shown from the first layout until isBusy clears it in onPrepared.
        progress_view = (CircularProgressView) this.findViewById(R.id.progress_view);
        progress_view.setColor(Color.WHITE);


        progress_view.setVisibility(View.VISIBLE);



        if( player_top_controler==null )
        {
            player_top_controler = (LinearLayout) this.findViewById(R.id.player_top_controler);
            player_top_controler.setVisibility(View.GONE);
        }
        FrameLayout.LayoutParams top_controler_layout = (FrameLayout.LayoutParams) BaseTools.CreateLayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, mbutton_width_with_padding, -1, -1, -1, -1);
        top_controler_layout.gravity= Gravity.TOP;
        player_top_controler.setLayoutParams(top_controler_layout);
        player_top_controler.setBackgroundResource(R.drawable.player_top_bg);




        LinearLayout player_top_controler_left_LinearLayout = (LinearLayout) findViewById(R.id.player_top_controler_left_LinearLayout);


        LinearLayout.LayoutParams player_top_controler_left_layout = BaseTools.CreateLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mbutton_width_with_padding, -1, -1, -1, -1, -1);
        player_top_controler_left_layout.gravity= Gravity.CENTER;
        player_top_controler_left_LinearLayout.setLayoutParams(player_top_controler_left_layout);


        ImageButton player_back;
        player_back = (ImageButton) findViewById(R.id.player_back);
        LinearLayout.LayoutParams player_back_layout = BaseTools.CreateLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mbutton_width, mbutton_width, -1, -1, -1, -1);
        player_back.setLayoutParams(player_back_layout);
        player_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                player.this.finish();
            }
        });


        TextView player_subject = (TextView)findViewById(R.id.player_subject);
        // The title's text size is mWidth/20 in pixels, 54 px when mWidth is 1080.
        LinearLayout.LayoutParams player_main_layout  = BaseTools.CreateLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, -1, -1, -1, padding, -1);
        player_subject.setText(subject);
        player_subject.setLayoutParams( player_main_layout);
        player_subject.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        player_subject.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWidth/20);




        LinearLayout player_top_controler_right_LinearLayout = (LinearLayout) findViewById(R.id.player_top_controler_right_LinearLayout);

        player_top_controler_right_LinearLayout.setLayoutParams(player_top_controler_left_layout);


        ImageButton player_share;



        player_share = (ImageButton)findViewById(R.id.player_share);


        LinearLayout.LayoutParams player_share_LayoutParams = BaseTools.CreateLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mbutton_width, mbutton_width, -1, -1, -1, -1);


        player_share.setLayoutParams(player_share_LayoutParams);

        // The right-hand container holds the share button. Hiding the container keeps that button
        // off the screen even though it is sized above.
        player_top_controler_right_LinearLayout.setVisibility(View.GONE);


        if( has_played==null )
        {
            has_played = (TextView)findViewById(R.id.has_played);
        }
        if( duration==null )
        {
            duration = (TextView)findViewById(R.id.duration);
        }
        if( seekbar==null )
        {
            seekbar = (SeekBar)findViewById(R.id.seekbar);
            // While the thumb is dragged, SeekTrackingTouch is 1 and the progress loop shows the
            // dragged time instead of the player's position. On release the player seeks to the
            // bar's value in milliseconds and the spinner appears. progress_view_flag = 1 lets the
            // next progress change, caused by the loop's setProgress after the seek, hide the
            // spinner again through isBusy(0).
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    progress_view_flag=1;
                    mMediaPlayer.seekTo( seekBar.getProgress());
                    isBusy(1);
                    SeekTrackingTouch=0;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    SeekTrackingTouch=1;
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if( progress_view_flag==1) {
                        isBusy(0);
                    }
                }
            });
        }

        if( player_bottom_controler==null )
        {
            player_bottom_controler = (LinearLayout) this.findViewById(R.id.player_bottom_controler);
            player_bottom_controler.setVisibility(View.GONE);
        }

        FrameLayout.LayoutParams player_bottom_controler_layout = (FrameLayout.LayoutParams) BaseTools.CreateLayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, mbutton_width_with_padding, -1, -1, -1, -1);
        player_bottom_controler_layout.gravity= Gravity.BOTTOM;

        player_bottom_controler.setLayoutParams(player_bottom_controler_layout);



        LinearLayout player_bottom_controler_left_LinearLayout = (LinearLayout) findViewById(R.id.player_bottom_controler_left_LinearLayout);

        LinearLayout.LayoutParams player_bottom_controler_left_layout = BaseTools.CreateLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mbutton_width_with_padding, -1, -1, -1, -1, -1);
        player_bottom_controler_left_layout.gravity= Gravity.CENTER;
        player_bottom_controler_left_LinearLayout.setLayoutParams(player_bottom_controler_left_layout);



        if( player_soundclose==null )
        {
            player_soundclose = (ImageButton) findViewById(R.id.player_soundclose);
            player_soundclose.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    rest_sound();

                }
            });
        }
        player_soundclose.setLayoutParams(BaseTools.CreateLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,mbutton_width, mbutton_width, -1, -1, -1, -1));
        // Sound starts unmuted: the mute-state button is hidden and the unmute-state button keeps
        // its visibility.
        player_soundclose.setVisibility(View.GONE);


        if( player_soundopen==null )
        {
            player_soundopen = (ImageButton) findViewById(R.id.player_soundopen);
            player_soundopen.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    rest_sound();
                }
            });
        }
        player_soundopen.setLayoutParams(BaseTools.CreateLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,mbutton_width, mbutton_width, -1, -1, -1, -1));



        has_played     = (TextView)findViewById(R.id.has_played);
        // The time labels use the padding value, 34 px when mWidth is 1080, as their text size.
        has_played.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);

        duration = (TextView)findViewById(R.id.duration);
        duration.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding);


        LinearLayout.LayoutParams has_played_LayoutParams = BaseTools.CreateLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, -1, -1, -1, padding, -1);

        has_played.setText("00:00");
        has_played.setLayoutParams(	has_played_LayoutParams	);
        has_played.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        has_played.setLines(1);




        LinearLayout.LayoutParams duration_LayoutParams = BaseTools.CreateLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, -1, padding, -1, -1, -1);

        duration.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        duration.setLayoutParams(	duration_LayoutParams	);
        duration.setLines(1);
        duration.setText("00:00");



        seekbar = (SeekBar)	findViewById(R.id.seekbar);

        Resources res = this.getResources();
        Bitmap bitmap =((android.graphics.drawable.BitmapDrawable)res.getDrawable(

                R.drawable.seekbar_thumb_normal)).getBitmap();


        // The thumb is scaled to the button size. An offset and side padding of half that size
        // keep the thumb's centre on the ends of the track.
        bitmap = Bitmap.createScaledBitmap(bitmap, mbutton_width, mbutton_width, true);





        Drawable drawable=new BitmapDrawable(res,bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight());
        seekbar.setThumb(drawable);
        seekbar.setThumbOffset(mbutton_width/2);
        seekbar.setPadding(mbutton_width/2, -1, mbutton_width/2, -1 );//去掉seekbar左右留白



        LinearLayout player_bottom_controler_right_LinearLayout = (LinearLayout) findViewById(R.id.player_bottom_controler_right_LinearLayout);

        // The bottom right container reuses the left one's params, so both ends of the bottom bar
        // are one bar tall.
        player_bottom_controler_right_LinearLayout.setLayoutParams(player_bottom_controler_left_layout);





        if( player_smallscreen==null )
        {
            player_smallscreen = (ImageButton) findViewById(R.id.player_smallscreen);
            player_smallscreen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Both screen buttons call the same toggle. resize_orientation decides the
                    // direction from the current orientation and layout_state.
                    resize_orientation();
                }
            });
        }


        player_smallscreen.setVisibility(View.GONE);
        player_smallscreen.setLayoutParams(BaseTools.CreateLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,mbutton_width, mbutton_width, -1, -1, -1, -1));




        if( player_fullscreen==null ) {

            player_fullscreen = (ImageButton) findViewById(R.id.player_fullscreen);
            player_fullscreen.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    resize_orientation();
                }
            });
        }
        player_fullscreen.setLayoutParams(BaseTools.CreateLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,mbutton_width, mbutton_width, -1, -1, -1, -1));


        player_fullscreen.setVisibility(View.GONE);



    }
    /**
     * A tap on the video itself also toggles the controls. This runs from main_run and from
     * onPrepared, and each call replaces the previous listener.
     */
    private void init_surface()
    {
        surfaceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                controls_show(0);

            }
        });

    }



    /**
     * Only URLs containing ".mp4" go through the caching proxy; others are opened directly. The
     * start position is kept in msec because it can only be applied after prepareAsync finishes,
     * in onPrepared. A second call reuses the existing player after reset, which puts it back into
     * the idle state that setDataSource requires.
     */
    protected void play(String url,int currentPosition) {

        if( url.indexOf(".mp4")!=-1) {

            url = proxy.getProxyUrl(url);

        }

        msec = currentPosition;
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        else
        {
            mMediaPlayer.reset();
        }
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mMediaPlayer = new MediaPlayer();
        }
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mMediaPlayer.setDataSource(url);

            mMediaPlayer.setDisplay(surfaceView.getHolder());
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnInfoListener(this);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        myHandler.removeMessages(PROGRESS_CHANGED);
        myHandler.removeMessages(HIDE_CONTROLER);

        if( mMediaPlayer != null ) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
                   }
        // The surface is gone with the screen: a video-data reply (500) that arrives later must not
        // start a new player.
        handler.media.surface=0;
        if( proxy!=null)
        { proxy.shutdownClients();

        }

        msec=0;
    }


    /**
     * Position in milliseconds to seek to once prepared. play sets it and onPrepared clears it
     * after seeking.
     */
    private int msec = 0;
    private int SeekTrackingTouch=0;
    /**
     * Message codes for myHandler: 0 is a progress tick and 1 hides the controls.
     */
    private final int PROGRESS_CHANGED = 0;
    private final int HIDE_CONTROLER = 1;
    /**
     * Removing the pending hide before posting a new one means repeated calls push the hide later
     * instead of stacking. DelayHideControls(5) hides the controls 5000 ms after the last call.
     */
    private  void DelayHideControls(int delaySec)
    {
        myHandler.removeMessages(HIDE_CONTROLER);

        myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER,  delaySec*1000);

    }
    /**
     * 1 from the release of a seek drag until the spinner is hidden again, so only the first
     * progress change after a seek clears the busy state.
     */
    int progress_view_flag;
    /**
     * A tick reposts itself every 500 ms while a player exists, so the loop runs from onPrepared
     * until onDestroy removes its messages. Each normal tick copies the position into
     * handler.media, which is why saved state resumes close to where playback stopped.
     */
    Handler myHandler = new Handler()  {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case PROGRESS_CHANGED:

                    if(mMediaPlayer!=null){
                        if(SeekTrackingTouch==0)
                        {
                            int i = mMediaPlayer.getCurrentPosition();
                            handler.media.media_currentPosition=i;
                            has_played.setText(FormatMediaTime(i));
                            seekbar.setProgress(i);
                            // Buffering is a percentage, scaled to the bar's millisecond range.
                            // For example 40% of a 600000 ms maximum gives a secondary progress of
                            // 240000.
                            seekbar.setSecondaryProgress(video_DownLoadProgress*seekbar.getMax()/100);
                            if( player_bottom_mini_controler_proccess!=null ) {
                                if( getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE ) {
                                    // The mini strip's fill width is the played fraction of the
                                    // screen's long side in landscape and of its short side in
                                    // portrait. For example, 30000 of 120000 ms in portrait with
                                    // mWidth 1080 gives a fill 270 px wide and 4 px tall.
                                    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) BaseTools.CreateLayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT, (int) (((float) i / seekbar.getMax()) * mHeight), 4, -1, -1, -1, -1);
                                    p.gravity = Gravity.LEFT;
                                    player_bottom_mini_controler_proccess.setLayoutParams(p);

                                }
                                else
                                {
                                    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) BaseTools.CreateLayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT, (int) (((float) i / seekbar.getMax()) * mWidth), 4, -1, -1, -1, -1);
                                    p.gravity = Gravity.LEFT;
                                    player_bottom_mini_controler_proccess.setLayoutParams(p);
                                }
                            }
                        }
                        else
                        {
                            // While the user drags, the label follows the thumb and the hide timer
                            // keeps being pushed back, so the controls stay up during the drag.
                            has_played.setText(FormatMediaTime(seekbar.getProgress()));
                            DelayHideControls(5);
                        }
                        myHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 500);

                    }

                    break;
                case HIDE_CONTROLER:
                    Log.v("HIDE_CONTROLER","HIDE_CONTROLER");


                    // Type -1 forces the hide branch whatever the current visibility is.
                    controls_show(-1);


            }





            super.handleMessage(msg);
        }

    };



    /**
     * The visibility of the unmute-state button records the sound state. If it is hidden, the
     * sound is off and is turned back on at volume 1; otherwise the player is muted at volume 0.
     * Only the current player's volume is changed.
     */
    private void rest_sound()
    {
        DelayHideControls(5);
        if( player_soundopen.getVisibility()==View.GONE )
        {
            player_soundopen.setVisibility(View.VISIBLE);
            player_soundclose.setVisibility(View.GONE);
            if( mMediaPlayer!=null ) {
                mMediaPlayer.setVolume(1, 1);
            }
        }
        else
        {
            player_soundopen.setVisibility(View.GONE);
            player_soundclose.setVisibility(View.VISIBLE);
            if( mMediaPlayer!=null ) {
                mMediaPlayer.setVolume(0, 0);
            }

        }


    }

    /**
     * g selects the busy state. 1 means buffering: show the spinner, and show the loading image
     * only before the video is prepared. -1 means prepared: hide both and resize the spinner to
     * mWidth/16, 67 px when mWidth is 1080. -2 is the pre-playback state set by surfaceCreated:
     * show the loading image and place the spinner with mWidth/7 (154 px) in the same slot
     * resize_orientation uses while the image is showing. Any other value hides both and clears
     * progress_view_flag when the spinner was visible.
     */
    private void isBusy(int g)
    {
        if (g == 1) {

            if (player_loading!= null) {
                if( isPrepared==0) {
                    if(  player_loading.getVisibility() == View.GONE) {
                        player_loading.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if( player_loading.getVisibility() == View.VISIBLE) {
                        player_loading.setVisibility(View.GONE);
                    }
                }
            }

            if (progress_view!= null) {
                if(  progress_view.getVisibility() == View.GONE) {
                    progress_view.setVisibility(View.VISIBLE);
                }
            }

        }
        else if (g == -1 )
        {

            if (player_loading!= null)
            {
                if( player_loading.getVisibility() == View.VISIBLE) {
                    player_loading.setVisibility(View.GONE);
                }

            }


            if (progress_view != null) {

                FrameLayout.LayoutParams progress_viewlp = (FrameLayout.LayoutParams) BaseTools.CreateLayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT,  mWidth/16, mWidth/16, -1, -1, -1, -1 );
                progress_view.setLayoutParams(progress_viewlp);

                if( progress_view.getVisibility() == View.VISIBLE) {
                    progress_view.setVisibility(View.GONE);
                }


            }

        }
        else if ( g==-2)
        {

            if (player_loading != null) {
                if(  player_loading.getVisibility() == View.GONE) {
                    player_loading.setVisibility(View.VISIBLE);
                }

            }
            if (progress_view != null) {

                FrameLayout.LayoutParams progress_viewlp = (FrameLayout.LayoutParams) BaseTools.CreateLayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT, mWidth/16, mWidth/16, -1, mWidth/7, -1, -1 );
                progress_view.setLayoutParams(progress_viewlp);

            }

        }
        else
        {
            if (player_loading != null) {
                if( player_loading.getVisibility() == View.VISIBLE) {
                    player_loading.setVisibility(View.GONE);
                }
            }

            if (progress_view != null) {
                if( progress_view.getVisibility() == View.VISIBLE)
                {
                    progress_view.setVisibility(View.GONE);
                    progress_view_flag=0;
                }
            }

        }
    }


    /**
     * 0 from surfaceCreated until onPrepared sets it to 1. controls_show and isBusy(1) read it to
     * tell whether the video is ready.
     */
    int isPrepared;
    /**
     * Runs whenever a surface appears, including after the activity is recreated by a rotation. It
     * resets the busy and control state, marks the surface ready for message 500, and plays the
     * known URL from its last saved position.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("111111111111111111","surfaceCreated");
        isBusy(-2);
        controls_show(-1);
        isPrepared=0;

        handler.media.surface=1;


        if( handler.media.media_url!=null ) {
            Log.v("handler.media.media_url",handler.media.media_url);
            Log.v("handler.media.media_currentPosition", String.format("%d",handler.media.media_currentPosition));

                play(handler.media.media_url, handler.media.media_currentPosition);

        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        // putSerializable stores handler.media with the URL and the last position written by the
        // progress loop, so a recreated activity can continue from there.
        savedInstanceState.putSerializable("player_data",handler.media);
        Log.v("player_dataplayer_data","player_dataplayer_dataplayer_data");

    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {


        super.onRestoreInstanceState(savedInstanceState);
        if( savedInstanceState!=null )
        {

            video_main data = (video_main)savedInstanceState.getSerializable("player_data");
            if( data!=null ) {
                handler.media=data;
            }
        }
        Log.v("player_dataplayer_data","11111111111111111111");

    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

    }

    /**
     * Stops a playing video when its surface goes away. A paused player is left as it is, and the
     * next play call resets it before reuse.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        if( mMediaPlayer!=null && mMediaPlayer.isPlaying() ) {
            mMediaPlayer.stop();
        }
    }
    /**
     * Converts milliseconds into mm:ss, or hh:mm:ss from one hour up. For example 125000 gives
     * "02:05" and 3725000 gives 3725 s, which is h 1, m 2, s 5 and "01:02:05".
     */
    public String FormatMediaTime(int time) {


        int toltime = time/1000;
        int h = toltime/3600;
        if( h==0 ) {
            int m = toltime / 60;
            int s = toltime % 60;
            return String.format("%02d:%02d", m,   s);
        }
        else
        {
            int m = (toltime%3600) / 60;
            int s = (toltime%3600) % 60;
            return String.format("%02d:%02d:%02d", h, m,   s);
        }
    }

    /**
     * Ends the busy state, sizes controls and surface from the now-known duration and video size,
     * applies the pending seek, starts the progress loop, and only then starts playback.
     */
    public void onPrepared(MediaPlayer mediaplayer) {

        isPrepared=1;
        isBusy(-1);


        init_surface();
        int media_totaltime= mMediaPlayer.getDuration();
        Log.v("media_totaltimemedia_totaltime",  String.format("%d",media_totaltime));

        if( duration!=null ) {
            // A duration of 0 or less is treated as a video with no length: the total time and the
            // seek bar are hidden.
            if (media_totaltime <= 0) {
                duration.setVisibility(View.GONE);
            } else {
                duration.setText(FormatMediaTime(media_totaltime));
            }
        }
        if( seekbar!=null ) {
            if (media_totaltime <= 0) {

                seekbar.setVisibility(View.GONE);
            } else {
                seekbar.setMax(media_totaltime);
            }

        }


        mVideoWidth = mMediaPlayer.getVideoWidth();
        mVideoHeight = mMediaPlayer.getVideoHeight();

        Log.v("mVideoWidthmVideoWidth",  String.format("%d",mVideoWidth));

        Log.v("mVideoHeightmVideoHeight",  String.format("%d",mVideoHeight));
        // Setting layout_state back to -1 makes resize_orientation take the first branch and size
        // the surface from the video dimensions just read.
        layout_state=-1;


        resize_orientation();



        if( seekbar!=null ) {

            if (media_totaltime <= 0) {
                // With no length, a fixed label replaces the elapsed time and the progress loop is
                // never started, so the saved position does not advance for such videos.
                has_played.setText("直播");
            } else {
                // The seek runs before start, so playback begins at the resumed position instead
                // of jumping there after it has started.
                if (msec > 0) {
                    mMediaPlayer.seekTo(msec);
                    msec = 0;
                }
                myHandler.sendEmptyMessage(PROGRESS_CHANGED);

            }

        }

        mMediaPlayer.start();

    }

    /**
     * Restarts the hide timer, then lays out for portrait or landscape. When the orientation
     * change recreates the activity, the URL and position come back through the saved state and
     * surfaceCreated. The portrait branch uses the window size as measured, and the landscape
     * branch swaps it to mHeight by mWidth.
     */
    private void resize_orientation()
    {
        DelayHideControls(5);

        int orientation=getResources().getConfiguration().orientation;

        // layout_state: -1 means "lay out for portrait now", 0 means a layout has been done and a
        // tap should flip it. With layout_state at -1 this branch always runs, whatever the
        // current orientation. A later call in portrait takes the second branch and switches to
        // landscape, so the full-screen and small-screen buttons toggle between the two.
        if( ( orientation==Configuration.ORIENTATION_LANDSCAPE && layout_state==0) || (layout_state==-1) ) {

            layout_state=0;
            Log.v("resize_horizontal000000","resize_horizontal000000");
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }


            if( player_fullscreen.getVisibility()==View.GONE ) {
                player_fullscreen.setVisibility(View.VISIBLE);
            }
            if( player_smallscreen.getVisibility()==View.VISIBLE ) {
                player_smallscreen.setVisibility(View.GONE);
            }



            int surface_w = mWidth;
            int surface_h = mHeight;

            if(   player_loading!=null ) {
                if(  player_loading.getVisibility()==View.GONE) {
                    // The spinner is mWidth/16 square. While the loading image is visible it takes
                    // surface_w/7 in the same slot isBusy(-2) uses.
                    FrameLayout.LayoutParams progress_viewlp = (FrameLayout.LayoutParams) BaseTools.CreateLayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT, surface_w / 16,surface_w / 16, -1, -1, -1, -1 );
                    progress_view.setLayoutParams(progress_viewlp);
                }
                else
                {
                    FrameLayout.LayoutParams progress_viewlp = (FrameLayout.LayoutParams) BaseTools.CreateLayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT, surface_w / 16,  surface_w / 16, -1, surface_w / 7, -1, -1 );
                    progress_view.setLayoutParams(progress_viewlp);
                }
            }


            if( mVideoHeight>0 && mVideoWidth>0 ) {
                // Fits the video inside the portrait surface. Example: a 1280x720 video on a
                // 1080x1920 screen gives differWidth = 1280*1920/720 = 3413. That is above 1080,
                // so the height becomes 720*1080/1280 = 607 and the surface is 1080x607. Integer
                // division truncates.
                int differWidth = mVideoWidth * surface_h / mVideoHeight;
                if(  differWidth > surface_w){
                    int differHeight = mVideoHeight * surface_w / mVideoWidth;
                    surfaceView.setLayoutParams((FrameLayout.LayoutParams) BaseTools.CreateLayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT, surface_w, differHeight, -1, -1, -1, -1));
                } else{

                    surfaceView.setLayoutParams((FrameLayout.LayoutParams)BaseTools.CreateLayoutParams(1,FrameLayout.LayoutParams.MATCH_PARENT,differWidth,surface_h,-1,-1,-1,-1));
                }
            } else {
                // Without video dimensions the portrait surface uses a fixed ratio. With mWidth
                // 1080 it becomes 1080 by 1080/1.759259… = 613 px.
                surfaceView.setLayoutParams((FrameLayout.LayoutParams)BaseTools.CreateLayoutParams(1,FrameLayout.LayoutParams.MATCH_PARENT,surface_w,(int)(surface_w/1.759259259259259),-1,-1,-1,-1) );
               }
        }
        else if( orientation==Configuration.ORIENTATION_PORTRAIT && layout_state==0 ) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            }


            if( player_fullscreen.getVisibility()==View.VISIBLE ) {
                player_fullscreen.setVisibility(View.GONE);
            }
            if( player_smallscreen.getVisibility()==View.GONE ) {
                player_smallscreen.setVisibility(View.VISIBLE);
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


            // The landscape branch swaps the measured sizes, so a 1080x1920 window gives a
            // 1920-wide, 1080-high surface area.
            int surface_w = mHeight;
            int surface_h = mWidth;


            if(   player_loading!=null ) {
                if(  player_loading.getVisibility()==View.GONE) {

                    // surface_h here equals mWidth, so the spinner keeps the same size it has in
                    // portrait.
                    FrameLayout.LayoutParams progress_viewlp = (FrameLayout.LayoutParams) BaseTools.CreateLayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT, surface_h / 16, surface_h / 16, -1, -1, -1, -1 );
                    progress_view.setLayoutParams(progress_viewlp);
                }
                else
                {
                    FrameLayout.LayoutParams progress_viewlp = (FrameLayout.LayoutParams) BaseTools.CreateLayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT, surface_h / 16, surface_h / 16, -1, surface_h / 7, -1, -1 );
                    progress_view.setLayoutParams(progress_viewlp);
                }
            }


            if( mVideoHeight>0 && mVideoWidth>0 ) {
                // Example: a 1280x720 video on that 1920x1080 area gives differWidth =
                // 1280×1080/720 = 1920, which is not above 1920, so the surface fills 1920x1080.
                int differWidth = mVideoWidth * surface_h / mVideoHeight;
                if(  differWidth <= surface_w){
                    surfaceView.setLayoutParams((FrameLayout.LayoutParams) BaseTools.CreateLayoutParams(1, FrameLayout.LayoutParams.MATCH_PARENT, differWidth, surface_h, -1, -1, -1, -1));
                }else{
                    int differHeight = mVideoHeight * surface_w / mVideoWidth;
                    surfaceView.setLayoutParams((FrameLayout.LayoutParams)BaseTools.CreateLayoutParams(1,FrameLayout.LayoutParams.MATCH_PARENT,  surface_w,  differHeight, -1, -1, -1, -1));
                }
            } else {
                // Without video dimensions the landscape surface fills the whole swapped area.
                surfaceView.setLayoutParams((FrameLayout.LayoutParams)BaseTools.CreateLayoutParams(1,FrameLayout.LayoutParams.MATCH_PARENT,surface_w,surface_h,-1,-1,-1,-1) );
            }

        }


    }

    /**
     * The activity closes when the video ends. Because onError returns false, MediaPlayer also
     * calls this after an error, so a playback error closes the player too.
     */
    public void onCompletion(MediaPlayer mediaplayer) {
        finish();
    }

    private int video_DownLoadProgress;
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        // Values above 97 count as fully buffered, so the secondary bar can reach its end: 98
        // becomes 100, while 97 stays 97.
        if( percent>97 )
        {
            video_DownLoadProgress=100;
        }
        else
        {
            video_DownLoadProgress=percent;
        }

    }
    /**
     * Only logs two error kinds. Returning false lets MediaPlayer go on to call onCompletion.
     */
    public boolean onError(MediaPlayer mediaplayer, int i, int j) {



        switch (i) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                //一般性错误 ，没有明确指明的错误
                Log.v("Play\u00a0Error:::","MEDIA_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                //媒体服务失效
                Log.v("Play\u00a0Error:::", "MEDIA_ERROR_SERVER_DIED");
                break;
        }

        return false;
    }



    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {


        // Only the buffering start and end events change the screen. They show and hide the
        // spinner through isBusy(1) and isBusy(0), and the other cases do nothing.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                break;
            case	MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Log.v("MEDIA_INFO_BUFFERING_END", "MEDIA_INFO_BUFFERING_END");
                isBusy(0);break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                Log.v("MEDIA_INFO_NOT_SEEKABLE", "MEDIA_INFO_NOT_SEEKABLE");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                isBusy(1);
                break;

        }
        return false;
    }

    @Override
    public void main_run(bundle_main _bundle){

        _bundle_main=_bundle;
        init_surface();
        player_bottom_mini_controler = (FrameLayout) findViewById(R.id.player_bottom_mini_controler);
        player_bottom_mini_controler_proccess = (LinearLayout) findViewById(R.id.player_bottom_mini_controler_proccess);
        player_bottom_mini_controler.setVisibility(View.VISIBLE);



        if( live_picString!=null ) {
            if (live_picString.indexOf("http") != -1) {



                cacheimage = new CacheImage("/cache_image/s/", this);
                Bitmap bitmap = cacheimage.LoadBitmap(live_picString);
                if (bitmap == null) {
                    cacheimage.Get_PicString(live_picString, surfaceView_ImageView,200, loadHandler);
                }
                else
                {
                    surfaceView_ImageView.setVisibility(View.VISIBLE);
                    surfaceView_ImageView.setImageBitmap(bitmap);

                }


            }
        }
        else
        {
            surfaceView_ImageView.setVisibility(View.GONE);
        }

        rest_video();
        resize_orientation();



    }

    @Override
    public void reload(int ID) {

    }



}
