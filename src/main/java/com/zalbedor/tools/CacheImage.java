/*
 * Loads images for views from three sources: drawable resources named by a plain string, a disk
 * cache whose file names are hashes of the URL, and the network through a fixed thread pool.
 * Get_PicString answers local names and cache hits at once on the calling thread by sending a
 * Message carrying a cache_main to the caller's Handler. Misses become picConfig entries in
 * taskMap, which doTask hands to the pool while allowLoad is true. Each TaskWithResult downloads
 * with GetPic, writes the image under cachePath with saveFile, and posts the result to the Handler
 * stored in its picConfig. lock holds new downloads in the queue until unlock submits them.
 */
package com.zalbedor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zalbedor.model.Movie_Main;
import com.zalbedor.model.cache_main;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheImage {
	Context context;
	/**
	 * Scanned linearly by getBitmapFromCache before the disk cache is tried; entries are matched
	 * on picString against the hashed key.
	 */
	private ArrayList<picCache> memoryCache;
	/**
	 * Pending network requests, guarded by synchronizing on the list itself in doTask and
	 * Get_PicString, and emptied each time doTask submits them.
	 */
	private ArrayList<picConfig> taskMap;
	/**
	 * While false, Get_PicString only queues network misses; unlock sets it back and submits the
	 * queue.
	 */
	private boolean allowLoad = true;
	/**
	 * Directory prefix for cached files. Names are appended with no separator, so it must end in
	 * one; a null value skips every disk read and write in the load paths.
	 */
	String cachePath ;
	//线程池
	ExecutorService  executorService = null;
	public CacheImage(String tempcachePath,Context context){
		this.context = context;
		cachePath = BaseTools.Get_Cache_FilePath(context);
		// When BaseTools returns a non-null path, cachePath becomes the app files directory
		// followed directly by tempcachePath; a null result leaves disk caching off.
		if(cachePath!=null) cachePath = context.getFilesDir() + tempcachePath;
		memoryCache = new ArrayList<picCache>();
		taskMap = new ArrayList<picConfig>();	
		// One worker per available processor, e.g. four concurrent downloads on a four-core
		// device; further tasks wait in the pool's queue.
		executorService =  Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
	}	
	/**
	 * 设置Bitmap大小
	 * @param bit
	 * @param w
	 * @param h
	 * @return
	 */
	public Bitmap zoomBitmap(Bitmap bit, int w, int h) {
		int m_width = bit.getWidth();
		int m_height = bit.getHeight();
		Matrix matrix = new Matrix();
		// Width and height scale independently, so aspect ratio can change: a 200x100 bitmap
		// zoomed to 100x100 gets factors 0.5 and 1.0.
		matrix.postScale((float) w / m_width, (float) h / m_height);
		Bitmap mybit = Bitmap.createBitmap(bit, 0, 0, m_width, m_height, matrix,
				true);
		return mybit;
	}
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/*
	 * 二进制转换成图片 @Param byte[] b
	 */
	public Bitmap Bytes2Bimap(byte[] b) {
		// An empty array yields null without a decode attempt; a null array throws
		// NullPointerException here.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/** 
     * 输入流转化为字节数组
     *  
     * @param in 
     * @return 
     */  
    public  byte[] streamToBytes(InputStream in) {  
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int len = 0;  
        try {  
            // Read errors are only printed, so the caller receives whatever bytes arrived before
            // the failure; the finally block closes the stream in every case.
            while ((len = in.read(buffer)) >= 0) {  
                out.write(buffer, 0, len);  
                out.flush();  
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {  
            try {  
                in.close();  
            } catch (Exception e) {  
            	e.printStackTrace();  
            }
        }  
        return out.toByteArray();  
    } 
    /**
     * 返回文件名
     * @param key
     * @return
     */
    public String Get_Cache_FileName(String key){
    	// Backslashes become slashes before hashing, so "a\b" and "a/b" map to the same cache file
    	// name and memory key.
    	key = key.replace("\\","/");
    	key=md5.get32MD5(key);
    	return key;
    }
	/**
	 * Unlike streamToBytes, this lets IOException reach the caller and leaves the stream open for
	 * the caller to close.
	 */
	private byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = is.read(buffer, 0, 1024)) != -1) {
			bao.write(buffer, 0, len);
			bao.flush();
		}
		return bao.toByteArray();
	}

	/** 判断是否是GIF图片 */
	private Movie_Main getBytes_v2(InputStream is) throws IOException {
		Movie_Main tempmovie = new Movie_Main();
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = is.read(buffer, 0, 1024)) != -1) {
			bao.write(buffer, 0, len);
			bao.flush();
		}
		tempmovie.bytes=bao.toByteArray();
		
		Movie m = Movie.decodeStream(is);
		if(m==null) {
			tempmovie.gif=false;
		}
		else{
			tempmovie.gif=true;
			tempmovie.width=m.width();
			tempmovie.height=m.height();
			tempmovie.duration=m.duration();
		}
		return tempmovie;
	}
	/** 获取网络图片, 只有 isgif = 0 时才解码为Bitmap */
	public Bitmap GetPic(String path,int isgif) {
		URL url;
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			// The whole body is buffered in memory before decoding. With any isgif other than 0
			// the bytes are read and dropped and the method returns null; malformed URLs and I/O
			// failures also give null.
			byte[] mybyte = getBytes(conn.getInputStream());
			if(isgif==0) bitmap = BitmapFactory.decodeByteArray(mybyte, 0, mybyte.length);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs even after a failed request; getInputStream is called again here, so its own
			// IOException is caught before disconnecting.
			if (conn != null) {
				try {
					conn.getInputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				conn.disconnect();
			}
		}
		return bitmap;
	}


	/** 恢复加载 */
	public void restore() {
		// Unlike unlock, this re-enables loading without submitting what is already queued; those
		// entries start on the next Get_PicString miss or unlock.
		allowLoad = true;
	}
	/** 锁定 */
	public void lock() {
		allowLoad = false;
	}
	/** 解锁 */
	public void unlock() {
		allowLoad = true;
		/** 启动所有Task */
		doTask();
	}
	
	/** 启动队列中的所有任务并清空队列 */
	private void doTask() {
		// Holding the list lock across the loop and clear() keeps Get_PicString from adding an
		// entry in between, which clear() would drop unsubmitted.
		synchronized (taskMap) {
			for (int i = 0; i < taskMap.size(); i++) {
				// 启动Task
				LoadBitmap(taskMap.get(i));
			}
			taskMap.clear();
		}
	}
	/** 定义一个存放图片缓存的类 */
	public class picCache {
		String picString;
		Bitmap bitmap;
	}
	/* 配置文件 */
	public class picConfig {
		public int what = 200;// 标识为成功
		/**
		 * Carries url, res (the hashed key), target size and view, and receives the downloaded
		 * bitmap before being posted.
		 */
		cache_main cache;
		Handler uiHandler;
		public picConfig(cache_main cache,Handler uiHandler) {
			this.cache = cache;
			this.uiHandler = uiHandler;
			this.what=200;
		}
	}
	/** 加载图片文件 */
	public Bitmap LoadBitmap(String path) {
		// 本地
		Bitmap bitmap = null;
		if (path.indexOf("http://") == -1 && path.indexOf("https://") == -1) {
			bitmap = Get_PicString(path);
		} else {
			// 网络
			/** 用二级缓存模式存放在硬盘中 */
			String key = Get_Cache_FileName(path);
			// 先判断内存cache
			bitmap = getBitmapFromCache(key);
			// 再判断文件cache
			if (bitmap == null && cachePath!=null && (new File(cachePath + key).exists())) {
				bitmap = BitmapFactory.decodeFile(cachePath+ key);
				addBitmapToCache(key, bitmap);
			}
		}
		return bitmap;
	}
	public void Get_PicString(final String path,final int resx ,final int resy,ImageView imageview,int what,Handler uiHandler) {
		// -1 means no code was given; messages then carry 200, the same default as picConfig.
		if(what==-1) what=200;//设置为成功标志
		// A null path returns without sending any message, so the handler never hears of it.
		if (path == null) return;
		//本地
		if(path.indexOf("http://")==-1 && path.indexOf("https://")==-1){
			Bitmap bitmap = Get_PicString(path);
			cache_main temp = new cache_main(bitmap,resx,resy,imageview);
			temp.url=path;
			Message msg = new Message();
			msg.what = what;
			msg.obj = temp;
			// Sent on the caller's thread before this method returns.
			uiHandler.sendMessage(msg);
		}
		else{
			//网络
			/*用二级缓存模式存放在硬盘中*/
			String key = Get_Cache_FileName(path);
			//先判断内存cache
			Bitmap bitmap = getBitmapFromCache(key);
			//再判断文件cache,然后把图片放入内存cache
			if (bitmap == null && cachePath!=null && (new File(cachePath + key).exists())) {
				//在这里加一个图片处理
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Halves each dimension: an 800x600 file decodes to 400x300, a quarter of the
				// pixels.
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(cachePath + key,options);
				// Only size-agnostic requests (both -1) are offered to the memory cache.
				if(resx==-1&&resy==-1) addBitmapToCache(key, bitmap);
			}
			//如果缓存不存在，则从线程池中获取
			if (bitmap == null) {
				//加到异步队列中
				synchronized (taskMap) {
					// The bitmap is null here; TaskWithResult fills it in after downloading.
					cache_main temp = new cache_main(bitmap,resx,resy,imageview);
					temp.url=path;
					temp.res=key;
					picConfig picConfig = new picConfig(temp,uiHandler);
					picConfig.what = what;
					taskMap.add(picConfig);
					// While locked, the entry stays queued until unlock, or restore followed by
					// another miss.
					if (allowLoad) doTask();
				}
			} else {
	    		//直接返回图片
	    		cache_main temp = new cache_main(bitmap,resx,resy,imageview);
				temp.url=path;
				temp.res=key;
				Message msg = new Message();
				msg.what = what;
				msg.obj = temp;
				uiHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * These overloads fill missing arguments with -1: no target size, and the default message code
	 * 200.
	 */
	public void Get_PicString(String path, int resx,int resy,ImageView imageview, Handler uiHandler) {
		Get_PicString(path,resx,resy,imageview,-1,uiHandler);
	}
	public void Get_PicString(String path, ImageView imageview, Handler uiHandler) {
		Get_PicString(path,-1,-1,imageview,-1,uiHandler);
	}
	public void Get_PicString(String path, int what,Handler uiHandler) {
		Get_PicString(path,-1,-1,null,what,uiHandler);
	}
	public void Get_PicString(String path, ImageView imageview,int what,Handler uiHandler) {
		Get_PicString(path,-1,-1,imageview,what,uiHandler);
	}
	/**按名称加载drawable下的图片资源*/
	public Bitmap Get_PicString(String pathString) {
		// getIdentifier returns 0 when no drawable with that name exists in this package.
		int id=context.getResources().getIdentifier(pathString,"drawable" ,context.getPackageName());
		return BitmapFactory.decodeResource(context.getResources(), id);
	}
	/**
	 * 加载本地图片文件
	 * @param url 路径
	 */
	public void getLoacalBitmap(final String url,final int position,final ImageView imageView,final int what,final Handler uiHandler) {
		//加到异步队列中
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options opts = new BitmapFactory.Options(); 
				// This first pass only fills outWidth and outHeight; decodeFile returns no pixels.
				opts.inJustDecodeBounds = true; 
				Bitmap bitmap = BitmapFactory.decodeFile(url,opts);
				int width=-1;
				int height=-1;
				// With minSideLength -1 and a 16384-pixel budget, a 1024x768 file gives
				// ceil(sqrt(786432/16384)) = 7, rounded up to 8, decoding at 128x96.
				opts.inSampleSize = new GetImageOpt().computeSampleSize(opts, width, 128*128);
				opts.inJustDecodeBounds = false; 
				bitmap = BitmapFactory.decodeFile(url,opts);
				
				cache_main temp = new cache_main(bitmap,width,height,imageView);
				Message msg = new Message();
				msg.what = what;
				// arg2 carries the caller's position so the handler can match the result to its
				// row.
				msg.arg2 = position;
				msg.obj = temp;
				uiHandler.sendMessage(msg);
			}});
	}
	/**
	 * Picks an inSampleSize from the bounds already decoded into options.
	 */
	public class GetImageOpt{
        public  int computeSampleSize(BitmapFactory.Options options,
                int minSideLength, int maxNumOfPixels) {
            int initialSize = computeInitialSampleSize(options, minSideLength,
                    maxNumOfPixels);

            int roundedSize;
            // Up to 8 the size rounds up to a power of two (7 becomes 8); above 8 it rounds up to
            // a multiple of 8 (13 becomes 16).
            if (initialSize <= 8) {
                roundedSize = 1;
                while (roundedSize < initialSize) {
                    roundedSize <<= 1;
                }
            } else {
                roundedSize = (initialSize + 7) / 8 * 8;
            }
            return roundedSize;
        }
        private int computeInitialSampleSize(BitmapFactory.Options options,
                int minSideLength, int maxNumOfPixels) {
            double w = options.outWidth;
            double h = options.outHeight;

            // lowerBound is the smallest step that keeps w*h/step² within maxNumOfPixels;
            // upperBound is the largest that keeps both sides at least minSideLength.
            int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                    .sqrt(w * h / maxNumOfPixels));
            int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
                    .floor(w / minSideLength), Math.floor(h / minSideLength));

            if (upperBound < lowerBound) {
                return lowerBound;
            }

            if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
                return 1;
            } else if (minSideLength == -1) {
                return lowerBound;
            } else {
                return upperBound;
            }
        }
    }
	/** 从内存缓存中获取一个bitmap */
	public Bitmap getBitmapFromCache(String path) {
		// First entry whose key equals path wins; no match returns null.
		for(int i=0;i<memoryCache.size();i++){
			if(memoryCache.get(i).picString.equals(path)){
				return memoryCache.get(i).bitmap;
			}
		}
		return null;
	}
	/** 内存缓存未启用，不做任何操作 */
	public void addBitmapToCache(String path, Bitmap bitmap) {
	}
	/** 清除缓存 */
	public void ClearCache() {
		// Bitmaps are recycled and their references dropped so their memory is released before the
		// lists are emptied.
		for (int i=0;i<memoryCache.size();i++){
			if(memoryCache.get(i).bitmap!=null)
			{
				if(!memoryCache.get(i).bitmap.isRecycled())
				{
					memoryCache.get(i).bitmap.recycle();
				}
				memoryCache.get(i).bitmap =null;
			}
		}
		for (int i=0;i<taskMap.size();i++){
			if(taskMap.get(i).cache.bitmap!=null){
				if(!taskMap.get(i).cache.bitmap.isRecycled())
				{
					taskMap.get(i).cache.bitmap.recycle();
				}
				taskMap.get(i).cache.bitmap = null;
			}
		}
		memoryCache.clear();
		// Both lists are null afterwards, so any later lookup, queuing or doTask on this instance
		// throws NullPointerException.
		memoryCache = null;
		taskMap.clear();
		taskMap = null;
	}
	/** 提交到线程池 */
	private void LoadBitmap(picConfig picConfig) {
		executorService.submit(new TaskWithResult(picConfig));
	}
	/** 带操作配置文件的Task */
	public class TaskWithResult implements Runnable {
		picConfig picConfig;
		public TaskWithResult(picConfig picConfig) {
			this.picConfig = picConfig;
		}
		@Override
		public void run() {
			cache_main cache = picConfig.cache;
			// Always asks for a decoded Bitmap, since saveFile and the handler both need one.
			Bitmap bitmap = GetPic(cache.url,0);
			{
				// The format comes from the URL: one containing ".png" anywhere is saved as PNG,
				// all others as JPEG.
				if(cachePath!=null&&bitmap!=null)
					saveFile(bitmap,cache.res,cache.url.indexOf(".png")==-1?0:1);
			}
			if(bitmap!=null) addBitmapToCache(cache.res, bitmap);
			cache.bitmap=bitmap;
			Message msg = new Message();
			msg.what = picConfig.what;// defaut:200
			msg.obj = cache;
			// Sent even when the download failed, with a null bitmap, so the handler must accept
			// that case.
			picConfig.uiHandler.sendMessage(msg);
		}
	}
	/** 保存文件到系统 */
	public void saveFile(Bitmap bm, String fileName,int isPng) { 
		File dirFile = new File(cachePath);
		// mkdirs creates any missing parent directories of cachePath too.
		if(!dirFile.exists()){              
		         dirFile.mkdirs();            
		}
		File myCaptureFile = new File(cachePath + fileName);
		try {
			myCaptureFile.createNewFile();
			BufferedOutputStream bos;
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			// An isPng other than 0 or 1 leaves an empty file on disk.
			if(isPng==0)
			{
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			}else if(isPng==1)
			{
				bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			}
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		if(bm!=null){
			if(bm.isRecycled()){bm.recycle();}
		}
	}
	/** 加载本地Resource图片 */
	public void LoadImage(int resId,ImageView imageView) {
		imageView.setImageDrawable(context.getResources().getDrawable(resId));
	}	
	public Bitmap LoadBitmap(int resId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();  
		// Decodes at half width and height, a quarter of the memory of the full resource.
		opts.inSampleSize = 2;  
		return BitmapFactory.decodeResource(context.getResources(), resId, opts);  
	}
}
