/*
 * Wraps Fresco's image pipeline for a few chores: evicting cached images by URL, reading a URL's
 * disk-cache file back as bytes or a Bitmap, and building Drawee controllers whose animations stop
 * after a given number of passes. It also fetches an image's encoded bytes, decodes them and posts
 * the result to a caller's Handler. Fresco must already be initialized, since every method reaches
 * the pipeline through its static accessors. Fetch callbacks from every instance share one static
 * single-thread executor, so they are delivered one at a time.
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
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zalbedor.model.pic_cache_main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**  
* @ClassName: Fresco_Helper  
* @Description: 和Fresco的一些帮助方法
*/  
@SuppressWarnings({"unchecked", "unused"})
public class Fresco_Helper {

	// Passed as the caller context to fetchEncodedImage in Get_PicString.
	Context context ;
	// Filled lazily by Clear_Cache_info on its first call; the other methods ask Fresco for the
	// pipeline directly.
	ImagePipeline imagePipeline = null; 
	// 所有获取共用一个回调线程
	static ExecutorService executorService = Executors.newSingleThreadExecutor();
	
	/**BEG 图片缓存中记录 */
	private ArrayList<String> LoadPicString = new ArrayList<String>();
	
	// Keeps the list free of duplicates: adding "a" twice leaves a single entry, found by a linear
	// contains scan.
	private void ADD_Cache_Log(String url){
		if(LoadPicString.contains(url)){
			return;
		}
		LoadPicString.add(url);
	}
	/**END 图片缓存中记录 */
	
	/**
	 * 构造方法
	 */
	public Fresco_Helper(Context _context){
		this.context = _context;
	}
	
	/**
	 * 清除指定的图片缓存（单独使用）
	 * @param _url
	 */
	public void Clear_Cache_info(String _url,int _type){
		if(imagePipeline==null){
			imagePipeline = Fresco.getImagePipeline();
		}
		// A _type of 0 evicts from memory only; any other value, such as 1 or -1, evicts from both
		// memory and disk cache.
		Uri uri = Uri.parse(_url); 
		//清除指定的图片缓存
		if(0==_type){
			//从内存中清除
			imagePipeline.evictFromMemoryCache(uri);
		}else{
			//从内存和本地目录中清除
			imagePipeline.evictFromCache(uri);
		}
	}
	// Defaults to the memory-only eviction.
	public void Clear_Cache_info(String _url){
		Clear_Cache_info(_url,0);
	}
	/**
	 * 清除指定的图片缓存(批量)
	 * @param _url
	 */
	public void Clear_Cache(ArrayList<String> _url){
		Clear_Cache(_url,0);
	}
	public void Clear_Cache(ArrayList<String> _url,int cleartype){
		// Evicts each URL in list order with the same clear type.
		for (int i = 0; i < _url.size(); i++) {
			Clear_Cache_info(_url.get(i), cleartype);
		}
	}
	
	/**
	 * 将缓存中的图片读取到内存中
	 * @param _url
	 */
	public byte[] LoadCacheByte(String _url){
		// Get_Cache returns null when the URL has no disk-cache entry, and then this method
		// returns null.
		File file = Get_Cache(_url);
		if(file != null){
			if(file.isFile()){
				try {  
					
					FileInputStream fis = new FileInputStream(file); 
					// Each read reports how many bytes it filled, and only that many are written,
					// so a 2500-byte file is copied as 1024, 1024 and then 452 bytes.
					byte [] byt = new byte[1024]; 
					ByteArrayOutputStream bOut = new ByteArrayOutputStream();  
	                int ch;  
	                while((ch = fis.read(byt)) != -1){
	                	bOut.write(byt, 0, ch);  
					}
	                fis.close();  
	                bOut.close(); 
	                
	                return bOut.toByteArray(); 
				} catch (IOException e) {
					// On a read error the stack trace is printed and the method falls through to
					// return null.
					e.printStackTrace();
				}   
			}else{
				// The cache returned a path that is not a regular file, so nothing is read.
				System.out.println("文件不存在！");	
			}		
		}
		return null;
	}
	
	/**
	 * 获取图片缓存->转成位图
	 * @param _url
	 * @return
	 */
	public Bitmap LoadCacheBitmap(String _url){
		File file = Get_Cache(_url);
		if(file != null){
			// decodeFile yields null for data it cannot decode, so a null result can mean either a
			// cache miss or a bad file.
			return BitmapFactory.decodeFile(file.getPath());
		}
		return null;
	}

	/**
	 * 获取DraweeController
	 * @param _url
	 * @param loop 播放次数，小于等于0：无限循环
	 * @return
	 */
	public DraweeController GetDraweeController(String _url,final int loop){
		//监听器  
		BaseControllerListener listener = new BaseControllerListener<ImageInfo>(){ 
			@Override  
			public void onFinalImageSet(String id, @Nullable final ImageInfo imageInfo, @Nullable Animatable animatable) {  
				// Without image info there is nothing to size or animate.
				if (imageInfo == null) {  
					return;  
				}  
				int imageWidth = imageInfo.getWidth();                              //图片宽度  
				int imageHeight = imageInfo.getHeight();                            //图片高度  
				// Only animated images arrive with a non-null animatable; the cast expects
				// Fresco's AnimatedDrawable2 backend.
				if (animatable != null) {  
					AnimatedDrawable2 ad = (AnimatedDrawable2) animatable;          //动画图片对象  
					ad.getLoopDurationMs();                                         //播放一次动画的时长,以毫秒为单位  
					// The listener is attached before start so that frame callbacks are counted
					// from the first pass.
					ad.setAnimationListener(GetAnimationListener(loop));            //动画监听  
					animatable.start(); 
				}     

			}

		};  
		//获取DraweeController  
		DraweeController dc = Fresco.newDraweeControllerBuilder()  
				.setUri(_url)  
				.setControllerListener(listener)  
				.build();  
		return dc; 
	}

	/**
	 * 获取动画监听
	 * @param _loop 播放次数，小于等于0：无限循环
	 * @return
	 */
	public AnimationListener GetAnimationListener(final int _loop){
		AnimationListener listener = new AnimationListener() {

			// Numbers the pass currently playing, starting at 1; each call to GetAnimationListener
			// creates its own counter.
			int loop = 1;
			@Override
			public void onAnimationStart(AnimatedDrawable2 drawable) {
				//动画开始播放时的回调
			}
			@Override
			public void onAnimationStop(AnimatedDrawable2 drawable) {
				//动画停止时的回调           
			}
			@Override
			public void onAnimationReset(AnimatedDrawable2 drawable) {
				//动画重置时的回调  

			}
			@Override
			public void onAnimationRepeat(AnimatedDrawable2 drawable) {
				//动画重复播放一次就会执行  
			}
			@Override
			public void onAnimationFrame(AnimatedDrawable2 drawable,int frameNumber) {
				//动画播放某动画帧的时候回调 
				//无限播放
				if(_loop<=0){
					return;
				}
				//播放完最后一帧
				if(frameNumber==(drawable.getFrameCount()-1)){
					if(loop>=_loop){
						drawable.stop();
					}else{
						loop++;
					}
				}
			}
		};
		return listener;
	}


	/**
	 * 获取图片原始数据
	 * @param _url
	 */
	public void Get_PicString(final String _url, final int _w , final int _h,final Object _obj, final int what, final Handler _uiHandler){
		
		
		Uri uri = Uri.parse(_url); 
		ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri); 
		ImageRequest imageRequest = builder.build(); 
		DataSource<CloseableReference<PooledByteBuffer>> dataSource = 
				Fresco.getImagePipeline().fetchEncodedImage(imageRequest, context); 
		// Callbacks run on the shared single-thread executor, not the UI thread, which is why
		// results travel to the UI through the Handler.
		dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() { 
			@Override 
			public void onNewResultImpl( 
					DataSource<CloseableReference<PooledByteBuffer>> dataSource) { 
				// Intermediate results are skipped; only the finished result is decoded.
				if (!dataSource.isFinished()) { 
					return; 
				} 
				CloseableReference<PooledByteBuffer> imageReference = dataSource.getResult(); 
				

				if (imageReference != null) { 
					

					// The clone is a separate reference, which keeps the buffer alive while it is
					// decoded; both references are released in finally.
					CloseableReference<PooledByteBuffer> closeableReference = imageReference.clone(); 
					try { 
						PooledByteBuffer pooledByteBuffer = closeableReference.get(); 
						InputStream inputStream = new PooledByteBufferInputStream(pooledByteBuffer); 
						
						// decodeStream returns null for undecodable data, and that null is posted
						// as the bitmap.
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						
						if(null!=_uiHandler){
							//建立Model
							pic_cache_main _pic = new pic_cache_main(bitmap, _w, _h, _obj);
							_pic.url = _url;
							// Success, progress and failure all post under the same what code, so
							// the handler tells them apart from the model's contents.
							Message uiMsg = new Message();
							uiMsg.what = what;
							uiMsg.obj = _pic;
							_uiHandler.sendMessage(uiMsg);
						}
					}catch(Exception e){
						
						// A decoding exception is reported just like a failure, with a null
						// bitmap.
						if(null!=_uiHandler){
							//建立Model
							pic_cache_main _pic = new pic_cache_main(null, _w, _h, _obj);
							_pic.url = _url;
							Message uiMsg = new Message();
							uiMsg.what = what;
							uiMsg.obj = _pic;
							_uiHandler.sendMessage(uiMsg);
						}
						
					}finally { 
						imageReference.close(); 
						closeableReference.close(); 
						
					}
				}
			} 

			//因为图片已创建好  这个状态本人好像没多大作用
			@Override 
			public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) { 
				// Progress from 0 to 1 is scaled to a percentage and truncated, so 0.375 becomes
				// 37.
				int progress = (int)(dataSource.getProgress() * 100); 
				
				
				if(null!=_uiHandler){
					//建立Model
					pic_cache_main _pic = new pic_cache_main(_obj, progress);
					
					Message uiMsg = new Message();
					_pic.url = _url;
					uiMsg.what = what;
					uiMsg.obj = _pic;
					_uiHandler.sendMessage(uiMsg);
				}
			} 

			//处理失败
			@Override 
			public void onFailureImpl(DataSource dataSource) { 
				
				
				// Failure posts the requested size and _obj with a null bitmap, so the receiver
				// can still match the request.
				if(null!=_uiHandler){
					//建立Model
					pic_cache_main _pic = new pic_cache_main(null, _w, _h, _obj);
					_pic.url = _url;
					Message uiMsg = new Message();
					uiMsg.what = what;
					uiMsg.obj = _pic;
					_uiHandler.sendMessage(uiMsg);
				}

			} 

		}, executorService); 
		
		
	}

	/**
	 * 获取图片的缓存路径
	 * @param _url
	 * @return
	 */
	private File Get_Cache(String _url){
		// The disk cache is looked up with the raw URL string as its key, and the result is cast
		// to a file-backed resource.
		FileBinaryResource fileResource = (FileBinaryResource)
				Fresco.getImagePipelineFactory().getMainFileCache().
				getResource(new SimpleCacheKey(_url));

		// A cache miss gives a null resource, which is passed on to the caller as null.
		if(fileResource!=null){
			File resFile = fileResource.getFile();
			return resFile;
		}
		return null;
	}


}
