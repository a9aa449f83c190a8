/*
 * Works through Fresco's shared image pipeline: it evicts single or grouped URIs from the
 * pipeline's memory or disk caches, reads a cached file back as bytes or a Bitmap through the main
 * disk cache, and fetches encoded images that it decodes itself and posts to a Handler. Because
 * callbacks of all fetches run in turn, a slow decode in one holds up results and progress of the
 * others. GetDraweeController pairs with GetAnimationListener to start an animated image once it
 * is set and stop it after a given number of loops.
 */
package com.zalbedor.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.SurfaceView;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.AnimationListener;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zalbedor.model.pic_cache_main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheMedia {
	Context context;
	SurfaceView surfaceView;
	ImagePipeline imagePipeline = null;
	// one callback thread shared by every fetch
	static ExecutorService executorService = Executors.newSingleThreadExecutor();
	
	/**
	 * 存放已经下载完的图片缓存地址
	 */
	private ArrayList<String> LoadPicString = new ArrayList<String>();
	
	/**
	 * 将网址添加到缓存中去
	 * @param path
	 */
	private void ADD_ImageCache_Log(String path){
		// Keeps each URL once; contains is a linear scan of the list.
		if(!LoadPicString.contains(path))
		{
			LoadPicString.add(path);
		}
	}
	
	public CacheMedia(Context context){
		this.context=context;
	}
	/**
	 * 清除单个文件缓存
	 * @param path：文件路径
	 * @param kind:
	 * 				 0---清除内存缓存
	 * 				 1---清除硬盘缓存
	 */
	public void Clear_Cache_info(String path,int kind){
		// The pipeline is obtained on first use and reused by later calls.
		if(imagePipeline==null)imagePipeline = Fresco.getImagePipeline();
		Uri uri=Uri.parse(path);
		// Any kind other than 0 takes the else branch; evictFromCache clears the URI from the disk
		// cache as well as memory.
		if(kind==0){
			//清除内存
			imagePipeline.evictFromMemoryCache(uri);
		}else{
			//清除硬盘
			imagePipeline.evictFromCache(uri);
		}
	}
	/**
	 * 默认清除缓存中的单个文件内存地址信息
	 * @param path
	 */
	public void Clear_Cache_info(String path){
		Clear_Cache_info(path, 0);
	}
	public void Clear_Cache(ArrayList<String> caches){
		Clear_Cache(caches, 0);
	}
	/**
	 * 清除一组文件缓存
	 * @param caches
	 * @param kind: 
	 * 				0---清除内存缓存
	 * 				1---清除硬盘缓存
	 */
	public void Clear_Cache(ArrayList<String> caches,int kind){
		// An empty list does nothing; a null list throws NullPointerException.
		for(int i=0;i<caches.size();i++){
			Clear_Cache_info(caches.get(i),kind);
		}
	}
	/**
	 * 通过内存地址获取字节数组(FilePath)
	 * @param Address
	 * @return
	 */
	public byte[] LoadCacheByte(String Address){
	    // Returns null when the disk cache holds no entry under this address.
	    File file = Get_Cache(Address);
	    if(file==null) return null;
	    if(file.isFile()){
	        try {
	            FileInputStream inputStream = new FileInputStream(file);
	            byte[] buffer = new byte[1024];
	            int len = 0;
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            // Copies in 1 KB chunks; an I/O error or a path that is not a regular file ends in
	            // null.
	            while((len = inputStream.read(buffer)) != -1){
	                bos.write(buffer, 0, len);
	            }
	            inputStream.close();
	            bos.close();
	            return bos.toByteArray();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	    }
	    else{
	        System.out.println("文件不存在！");
	    }
	    return null;
	}
	/**通过内存地址获取Bitmap*/
	public Bitmap LoadCacheBitmap(String netPath){
		File file = Get_Cache(netPath);
		if(file==null) return null;
		// decodeFile gives null when the cached bytes are not a decodable image.
		return BitmapFactory.decodeFile(file.getPath());
	}
	
	/**
	 * 构建DraweeController
	 * @param path: 动画路径
	 * @param loopCount: 动画播放次数
	 * @return
	 */
	public DraweeController GetDraweeController(String path,int loopCount){
		BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
    		@Override
    		public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
    			// No image info means nothing was loaded, so no animation is started.
    			if (imageInfo == null) {
    				return;
    	    	}
    	        imageInfo.getWidth();
    	        imageInfo.getHeight();
    	        if (animatable != null) {
    		        // The cast assumes Fresco's animated drawable; any other Animatable would
    		        // throw ClassCastException.
    		        AnimatedDrawable2 drawable = (AnimatedDrawable2) animatable;
    		        drawable.getLoopDurationMs();
    		        drawable.setAnimationListener(GetAnimationListener(loopCount));
    		        animatable.start();
    	        }
    		}
    	};
    	// The listener is attached before build, so it fires for this controller's image only.
    	DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(path).setControllerListener(controllerListener).build();
    	return controller;
        /*首先需要继承 BaseControllerListener<ImageInfo> 这个类。
          通过 id 获取到 图像的信息 ImageInfo，并且可以获取 图像的宽和高，以及 AnimatedDrawable2 这个可以显示动画的类，实现了 Animatable，可以把他强制转化成这个类 (AnimatedDrawable2) animatable 这样就获取到一个 AnimatedDrawable2 类了*/
	}
	/**
	 * 动画监听
	 * @param count 次数
	 * @return
	 */
	public AnimationListener GetAnimationListener(int count){
		AnimationListener animation = new AnimationListener(){
			// Counts plays, starting at 1 for the first.
			int i=1;
			@Override
			public void onAnimationRepeat(
					AnimatedDrawable2 drawable) {
			}
			// With count 3, the first two last-frame events raise i to 2 then 3, and the third
			// stops the drawable: three full plays. A count of 0 or less never stops it.
			@Override
			public void onAnimationFrame(
					AnimatedDrawable2 drawable,
					int frameNumber) {
				// 播放到最后一帧时计数，达到次数后停止动画
				if(count>0&&frameNumber==drawable.getFrameCount()-1)
				{
					//计数
					if(i>=count){
						drawable.stop();
					}else i++;
				}
			}
			@Override
			public void onAnimationReset(
					AnimatedDrawable2 drawable) {
			}
			@Override
			public void onAnimationStart(
					AnimatedDrawable2 drawable) {
			}
			@Override
			public void onAnimationStop(
					AnimatedDrawable2 drawable) {
			}
    	};
    	return animation;
	}
	public void SetMedia(Object object)
	{
		if(object.getClass().getSimpleName()=="ImageView")
		{
		}
	}
	/**
	 * @param path：网址
	 * @param: 
	 * 			resx,
	 * 			resy：要显示到的动画的宽高 (不用在XML里面手动去设置高宽)==>显示到活动中
	 * 			resx = -1,resy = -1：显示到方法中
	 * @param obj：要显示的对象
	 * @param what-mswhat 处理
	 * @param uiHandler
	 */
	public void Get_PicString(final String path,final int resx ,final int resy,Object obj,int what,Handler uiHandler){	
		Uri uri=Uri.parse(path);
		
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		DataSource<CloseableReference<PooledByteBuffer>> dataSource =
			imagePipeline.fetchEncodedImage(ImageRequestBuilder.newBuilderWithSource(uri).build(), context);
		dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
				@Override
				public void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
					// Only the final result is handled; intermediate updates are ignored.
					if (!dataSource.isFinished()) {
						return;
					}
					CloseableReference<PooledByteBuffer> imageReference = dataSource.getResult();
					if (imageReference != null) {
						// The clone keeps the buffer alive while decoding; both references are
						// closed in finally, whatever happens.
						CloseableReference<PooledByteBuffer> imageReferenceClone = imageReference.clone();
					    try {
						    // decodeStream returns null for undecodable data, so a success message
						    // can still carry a null bitmap.
						    PooledByteBuffer pooledByteBuffer = imageReferenceClone.get();
						    // 直接获取bitmap对象
						    Bitmap imageBitmap = BitmapFactory.decodeStream(new PooledByteBufferInputStream(pooledByteBuffer));
							
						    // Without a handler the fetch and decode still run, but nothing is
						    // reported.
						    if(uiHandler!=null){
						    	pic_cache_main temp = new pic_cache_main(imageBitmap,resx,resy,obj);
								temp.url=path;
								Message msg = new Message();
								msg.what = what;
								msg.obj = temp;
								uiHandler.sendMessage(msg);
						    }
						} catch (Exception e) {
							// Any decode exception is reported the same way as a failed fetch,
							// with a null bitmap.
							if(uiHandler!=null){
								pic_cache_main temp = new pic_cache_main(null,resx,resy,obj);
								temp.url=path;
								Message msg = new Message();
								msg.what = what;
								msg.obj = temp;
								uiHandler.sendMessage(msg);
						    }
						} finally {
							imageReference.close();
							imageReferenceClone.close();
						}
					}
				}
		        @Override  
		        public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {  
		            // Progress runs from 0 to 1 and is truncated to a percent, e.g. 0.374 becomes
		            // 37.
		            int i = (int)(dataSource.getProgress()*100);  
		        	if(uiHandler!=null){ 
		        		// Progress messages use the same what code as final results, so the
		        		// handler tells them apart by the pic_cache_main they carry.
		        		pic_cache_main temp = new pic_cache_main(obj, i);
						Message msg = new Message();
						temp.url=path;
						msg.what = what;
						msg.obj = temp;
						uiHandler.sendMessage(msg);
		        	}
		        }    
				@SuppressWarnings("rawtypes")
				@Override
				public void onFailureImpl(DataSource dataSource) {
					// A failed fetch still produces one message, with a null bitmap, so the caller
					// is not left waiting.
					if(uiHandler!=null){
						pic_cache_main temp = new pic_cache_main(null,resx,resy,obj);
						temp.url=path;
						Message msg = new Message();
						msg.what = what;
						msg.obj = temp;
						uiHandler.sendMessage(msg);
					}
				}
			}, executorService);
		}
	
/**
 * 通过地址取文件
 * @param path
 * @return
 */
private File Get_Cache(String path){
    // The entry is found only when path matches the string under which the pipeline stored it; the
    // cast assumes file-backed disk storage.
    FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(path));
    if(resource!=null)
    {
	    // Get the file
	    File cachedImage = resource.getFile();
	    return cachedImage;
    }else{
    	return null;
    }
}

	public void init_SurfaceView(SurfaceView surfaceView,String path){
	}
}
