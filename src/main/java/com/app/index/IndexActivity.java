/*
 * A full-screen start screen that shows a logo, a spinner and a video, then either offers an app
 * update or moves on to video_category_list. onCreate builds the views and finishes by calling
 * lztv_global().init with this activity; main_run is the lztv_interface callback that compares the
 * server version in the static version_xmlHandle._version_main with the installed versionName. It
 * posts message 0 (forced update) or 1 (optional update) to loadHandler, or calls Load_Main.
 * Accepting an update runs initLoadDown, whose FileLoadTask streams the APK on a worker thread and
 * reports progress back through loadHandler message 4 into the shared prDialog.
 */
package com.app.index;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zalbedor.R;
import com.zalbedor.XmlHandler.version_xmlHandle;
import com.zalbedor.app.lztv_Activity;
import com.zalbedor.app.lztv_interface;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.pic_cache_main;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.tools.CacheMedia;
import com.zalbedor.tools.Fresco_Helper;
import com.zalbedor.tools.IMediaPlayer;
import com.zalbedor.tools.LztvSurfaceView;
import com.zalbedor.tools.lztv_global;
import com.zalbedor.video.video_category_list;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IndexActivity extends lztv_Activity implements lztv_interface{
	version_xmlHandle handler;

	CacheMedia cacheMedia;
	bundle_main _bundle_main;
	ProgressDialog prDialog;
	Dialog dialog_ignore;
	SimpleDraweeView logoview;
	ImageView skip_button;
	Bitmap bitmap;
	Fresco_Helper fresco_Helper;
	int gif_temp = 0;
	int first = 0;
	int isClick = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the framework throws, so the
		// window flags come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Fresco has to be initialized before the layout is inflated, because inflating the
		// SimpleDraweeView logoview needs the initialized pipeline.
		Fresco.initialize(this);
		setContentView(R.layout.index_main);
		CircularProgressView  view =(CircularProgressView)findViewById(R.id.progress_view);
		view.setColor(Color.WHITE);
		view.setVisibility(View.VISIBLE);
		// The spinner is made square with a side of one sixteenth of the window width, using
		// integer division: a 1080 px wide window gives 67 px.
		FrameLayout.LayoutParams _layoutParl = (FrameLayout.LayoutParams) BaseTools
				.CreateLayoutParams(
						1,
						-1,
						BaseTools.getWindowsWidth(IndexActivity.this)/16,
						BaseTools.getWindowsWidth(IndexActivity.this)/16,
						-1, -1, -1, -1);
		view.setLayoutParams(_layoutParl);
		ImageView xiaoxia = (ImageView)findViewById(R.id.xiaoxia);
		LztvSurfaceView mSurfaceView=(LztvSurfaceView)findViewById(R.id.surfaceView);
		LztvSurfaceView sur2=(LztvSurfaceView)findViewById(R.id.surfaceView1);
		cacheMedia = new CacheMedia(this);
		// The video URL is set only in onSurfaceCreated, because playback needs a live surface.
		// onPreparedListener then starts playback as soon as the player is ready, so the video
		// plays without any user action.
		mSurfaceView.setmOnProgressListener(new IMediaPlayer.OnProgressListener() {
			@Override
			public void onPlayProgress(int sec) {
			}

			@Override
			public void onTotleProgressListener(int totalSec) {
			}

			@Override
			public void onSurfaceCreated() {
				mSurfaceView.setVideoURL("http://203.0.113.118:8090/Data_VOD6_Media/MP4/2019/3/20/556ffe281b69da6785a85b921f6c5844_MP4_SimplePhone.mp4");
			}

			@Override
			public void onCompletion() {
			}

			@Override
			public void onPreparedListener(IMediaPlayer mp) {
				mp.start();
			}
		});
		mSurfaceView.SetBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo));

		// 清理缓存
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		Uri uri = Uri.parse("1111111");
		// evictFromCache clears both the memory and the disk entry for this URI.
		imagePipeline.evictFromMemoryCache(uri);
		imagePipeline.evictFromDiskCache(uri);
		imagePipeline.evictFromCache(uri);
		// The main disk cache is looked up with a key equal to the image URL string. getResource
		// returns null when nothing is cached, so xiaoxia gets an image only if an earlier run
		// stored one; it is decoded straight from the cache file, without going through the
		// pipeline.
		FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey("http://i1.media.example/Upload/File/app/2019/2/28/10/6fe4870eb94a5718e8911e6ecd9659d9.jpg"));
        if (resource != null) {
			bitmap = BitmapFactory.decodeFile(resource.getFile().getPath());
			((ImageView)findViewById(R.id.xiaoxia)).setImageBitmap(bitmap);
        }
		Uri uri1 = Uri.parse("res:///2131099667");
		BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {

			@Override
			public void onFinalImageSet(
					String id,
					@Nullable ImageInfo imageInfo,
					@Nullable Animatable anim) {
				// Fresco passes a null ImageInfo when there is no image, so the listener stops
				// there.
				if (imageInfo == null) {
					return;
				}
				imageInfo.getQualityInfo();
			}

			@Override
			public void onIntermediateImageSet(
					String id,
					@Nullable ImageInfo imageInfo) {
				Log.v("1111111","Intermediate image received");
			}

			@Override
			public void onFailure(String id, Throwable throwable) {

				FLog.e(getClass(), throwable, "Error loading %s", id);
			}
		};
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri1)
				.setProgressiveRenderingEnabled(true)
				.build();
		Log.w("aaaaaaaaaaaaa","zzzzzzzzzzzz");
		Fresco.newDraweeControllerBuilder()
				.setControllerListener(controllerListener)
				.setImageRequest(request)
				.setUri(uri1)
				.build();
		logoview = (SimpleDraweeView) findViewById(R.id.logoview);
		logoview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		CacheImage cacheImage = new CacheImage("/cache_image/logo/", this);
		// This bitmap replaces the one decoded from the disk cache. It is the bitmap onDestroy
		// recycles.
		bitmap = cacheImage.LoadBitmap(R.drawable.logo);
		logoview.getClass().getName();
		xiaoxia.getClass().getName();
		fresco_Helper = new Fresco_Helper(this);
		_bundle_main = new lztv_global().init(this, IndexActivity.this);
	}

	@Override
	protected void onDestroy() {
		// The isRecycled check keeps a second recycle from being attempted. After recycle the
		// bitmap can no longer be drawn.
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
		}
		super.onDestroy();
	}

	/**
	 * Sizes the skip button from the window width and creates the version_xmlHandle. For a 1080 px
	 * window: width 1080/4 = 270, height (int)(270/2.6) = 103, and the other two sizes passed are
	 * 270/4 = 67 and 270/6 = 45. RIGHT|TOP gravity places the button in the top-right corner.
	 */
	private void init(){
		int view_width 	= BaseTools.getWindowsWidth(IndexActivity.this)/4;
		int view_height = (int)((BaseTools.getWindowsWidth(IndexActivity.this)/4)/2.6);
		skip_button = (ImageView)findViewById(R.id.skip_button);

	    FrameLayout.LayoutParams _layoutParl = (FrameLayout.LayoutParams) BaseTools
				.CreateLayoutParams(
						1,
						-1,
						view_width,
						view_height,
						-1, view_width/4, view_width/6, -1);
	    _layoutParl.gravity = Gravity.RIGHT | Gravity.TOP;
		skip_button.setLayoutParams(_layoutParl);

		handler= new version_xmlHandle();
	}


	/**
	 * The Handler is created while the activity's fields are initialized, on the main thread, so
	 * it binds to the main looper. That lets FileLoadTask's worker thread post progress and still
	 * have dialogs updated on the UI thread.
	 */
	Handler loadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://1、自动更新，强制更新
				// Forced update: the user can download, open the site in a browser and close, or
				// quit. None of the three buttons leads on to Load_Main.
				AlertDialog.Builder _Dialog_xiaxia = BaseTools.Create_AlertDialog(IndexActivity.this).setTitle(getTitle());
				//是否有新版本
				_Dialog_xiaxia.setMessage(version_xmlHandle._version_main.version.describe)
							  .setPositiveButton("确定",
					  new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int which) {
							  Log.v("update_dialog", "update");
							  initLoadDown();
						  }
					  }).setNeutralButton("官网下载",
					  new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog,
											  int which) {
							  Log.v("handler.version.url", version_xmlHandle._version_main.version.url);
							  Uri uri = Uri.parse(version_xmlHandle._version_main.version.url);
							  Intent it = new Intent(Intent.ACTION_VIEW, uri);
							  startActivity(it);
							  finish();
						  }
					  }
			).setNegativeButton("退出",
					  new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog,
											  int which) {
							  finish();
						  }
					  }
			);
				Dialog dialog_xiaxia = _Dialog_xiaxia.create();
				// Touching outside the dialog must not close it, because the screen has no other
				// way forward.
				dialog_xiaxia.setCanceledOnTouchOutside(false);
				dialog_xiaxia.show();
				break;
			case 1://可忽略的更新
				// Optional update. Choosing 取消 stores update_ignore=0, so the prompt returns on
				// the next start. Choosing 不再提示 stores 1, and main_run then skips this dialog for
				// any non-forced update. Either choice continues to Load_Main.
				AlertDialog.Builder _Dialog_ignore = BaseTools.Create_AlertDialog(IndexActivity.this).setTitle(getTitle());
				//是否有新版本
				_Dialog_ignore.setMessage(version_xmlHandle._version_main.version.describe)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
								int which) {
									initLoadDown();
								}
								}
								).setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
								int which) {
									BaseTools.SetVal("update_ignore",0);
									Load_Main();
								}
								}
								).setNegativeButton("不再提示",
								new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
								int which) {
									BaseTools.SetVal("update_ignore",1);
									Load_Main();
								}
								}
								);
				// The dialog is kept in a field so that Load_Main can dismiss it and clear the
				// reference before leaving the screen.
				dialog_ignore = _Dialog_ignore.create();
				dialog_ignore.setCanceledOnTouchOutside(false);
				dialog_ignore.show();
				break;
			case 4://进度条
				// arg1 is the number of bytes received and arg2 the content length. The cast to
				// double stops integer division from truncating to 0; for example 512000 / 2048000
				// * 100 rounds to 25, which fits prDialog's maximum of 100.
				int progress =(int) Math.round((double) msg.arg1 / msg.arg2 * 100);
				prDialog.setProgress(progress);
				break;
			case 200:
				final pic_cache_main cache_main = (pic_cache_main) msg.obj;

				BaseControllerListener controllerListener1 = new BaseControllerListener<ImageInfo>() {
					@Override
					public void onFinalImageSet(
							String id,
							@Nullable ImageInfo imageInfo,
							@Nullable Animatable anim) {

						// anim is non-null only for animated images. The fresco_Helper listener is
						// attached before start, so it sees the animation begin.
						if (anim != null) {
							// 适用于gif动画
							AnimatedDrawable2 animatable = (AnimatedDrawable2) anim;
							animatable.getLoopDurationMs();
							animatable.setAnimationListener(fresco_Helper.GetAnimationListener(2));
							anim.start();
						}
					}
				};
				Fresco.newDraweeControllerBuilder().setUri(cache_main.url).setControllerListener(controllerListener1).build();
				break;
			case 201:
				pic_cache_main cache_main2 = (pic_cache_main) msg.obj;
				// The payload's obj field is handed to cacheMedia.
				cacheMedia.SetMedia(cache_main2.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	private String getVersionName() {
		// Returns the installed versionName, or null on any exception. main_run compares the
		// server version with equals, so a null here never matches and always leads to an update
		// prompt.
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Downloads the update APK on a background thread into the cache folder's update subfolder and
	 * then opens the package installer. The ProgressDialog it is given is dismissed both on
	 * success and on failure.
	 */
	public class FileLoadTask extends AsyncTask<Void, Void, Void> {

		private String url;// 下载链接
		private ProgressDialog dialog;// 进度框
		public FileLoadTask(String reqUrl, ProgressDialog dialog) {
			url = reqUrl;
			this.dialog = dialog;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String apkUrl = BaseTools.Get_Cache_FilePath(IndexActivity.this);
			// With no usable cache path, the task sends the user to the website instead. The Toast
			// is posted to the UI thread, because a Toast cannot be shown from this worker thread.
			if(apkUrl==null){
				//SD使用不正常，跳转到官网下载
				Uri uri = Uri.parse(version_xmlHandle._version_main.version.url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(IndexActivity.this, "无法本地下载，请进入官网下载", Toast.LENGTH_SHORT).show();
					}
				});
				finish();
				return null;
			}
			File file = new File(apkUrl + "/update/");
			if (!file.exists())
				file.mkdirs();
			String saveUrl = apkUrl + "/update/update.apk";
			try {
				// 判断SD卡是否挂载
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					conn.setConnectTimeout(5 * 1000);
					// HttpURLConnection reports -1 when the server sends no length, and that value
					// becomes arg2 in every progress message.
					int filelength = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File file1 = new File(saveUrl);
					if(file1.exists())
					{
						file1.delete();
					}
					FileOutputStream fos = new FileOutputStream(file1);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len;
					int total = 0;
					// Each 1 KB read sends one progress message carrying the running total and the
					// full length. For example, a 2 MB file produces about 2000 messages.
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						Message msg=  loadHandler.obtainMessage();
						msg.what = 4;
						msg.arg2 = filelength;
						msg.arg1 = total;
						msg.sendToTarget();
					}
					fos.close();
					bis.close();
					is.close();
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// The APK MIME type makes ACTION_VIEW open the system package installer on the
					// downloaded file. The dialog is then dismissed and the screen finished.
					intent.setDataAndType(Uri.fromFile(file1),
							"application/vnd.android.package-archive");
					startActivity(intent);
					dialog.dismiss();
					finish();
				} else {
					Log.v("error", "noSD");
					throw new IOException("noSD");
				}

				publishProgress();

			} catch (IOException e) {
				//下载失败或SD卡未挂载，跳转到官网下载
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version_xmlHandle._version_main.version.url)));
						Toast.makeText(IndexActivity.this, "无法本地下载，请进入官网下载", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Void... unused) {

		}
	}
	private void initLoadDown() {
		// Choosing to download resets update_ignore to 0, so an earlier "don't remind me" no
		// longer applies.
		BaseTools.SetVal("update_ignore",0);
		prDialog = new ProgressDialog(IndexActivity.this);
		prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		prDialog.setMessage(getTitle() + version_xmlHandle._version_main.version.version
				+ "正在下载中..");
		prDialog.setIcon(R.drawable.icon);
		// The maximum of 100 matches the percentage that loadHandler case 4 computes.
		prDialog.setMax(100);
		prDialog.setIndeterminate(false);
		prDialog.setCancelable(true);
		prDialog.setCanceledOnTouchOutside(false);
		prDialog.show();
		// The task downloads from the apk field. The dialog is passed in so the task can dismiss
		// it when it ends.
		new FileLoadTask(version_xmlHandle._version_main.version.apk,
				prDialog).execute();
	}
	/**
	 * Dismisses any optional-update dialog, then waits 2000 ms before opening video_category_list
	 * with the extra nString and finishing. This keeps the start screen visible for at least two
	 * seconds.
	 */
	private void Load_Main() {
		if (dialog_ignore != null) {
			dialog_ignore.dismiss();
			dialog_ignore = null;
		}
		Handler _waitHandler=new Handler();
	    Runnable runhandler=new Runnable()
        {
            @Override
            public void run() {
                Intent nIntent = new Intent();
            	Bundle nbundle = new Bundle();
                nIntent.setClass(IndexActivity.this, video_category_list.class);
        	    nbundle.putString("nString","栏目");
        	    nIntent.putExtras(nbundle);
                startActivity(nIntent);
                IndexActivity.this.finish();
            }
        };
        _waitHandler.postDelayed(runhandler, 2000);
	}
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Runs init first so the skip button and the version_xmlHandle exist. The decision tree is:
	 * server version null or equal to the installed one leads to Load_Main; otherwise must==1
	 * posts the forced dialog (0), a stored update_ignore of 1 leads to Load_Main, and anything
	 * else posts the optional dialog (1). Example: installed "2.0", server "2.1", must 0, ignore 0
	 * gives message 1.
	 */
	@Override
	public void main_run(bundle_main l_bundle_main) {
		init();
		//自动更新
        if(version_xmlHandle._version_main.version.version != null)
        {
           String updateVersionStr=version_xmlHandle._version_main.version.version;
           int ismust = version_xmlHandle._version_main.version.must;
           int _update_ignore = BaseTools.GetVal("update_ignore",IndexActivity.this);
	       if (updateVersionStr != null)
	       {
	    	   //判断是否强制更新
		       if(!updateVersionStr.equals(getVersionName()))
	           {
		    	   Message loadDownMsg;
		    	   if(ismust==1)//强制更新
		    	   {
		    		   loadDownMsg = loadHandler.obtainMessage();
					   loadDownMsg.what = 0;
					   loadDownMsg.sendToTarget();
				   }else if(_update_ignore==1)//自动忽略
				   {
					   Load_Main();
				   }else {
					   loadDownMsg = loadHandler.obtainMessage();
					   loadDownMsg.what = 1;
					   loadDownMsg.sendToTarget();
				   }
	           }else {
	        	   Load_Main();
	           }
		   }else {
			   Load_Main();
		   }
       }else {
	       Load_Main();
       }
	}
	/**
	 * Passes the index straight on to init_reload.
	 */
	@Override
	public void reload(int index) {
		init_reload(index);
	}

}
