/*
 * Downloads XML from a URL, keeps the parsed result as a Java-serialized file under the app cache
 * directory, and reports each outcome to a UI Handler through a Message's what, arg1, arg2 and obj
 * fields. The public Get_File overloads check BaseTools.isConnect. When it is true, one of two
 * LoadData variants runs on a shared thread pool: it fetches the URL with version and user
 * parameters and reads the root "ver" attribute. When that differs from the known version, it
 * parses the body with IHander.readXML and rewrites the cache file. When it is false, the cache
 * file is read directly on the calling thread. cachePath is fixed at construction and every read
 * and write goes through it.
 */
package com.zalbedor.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalbedor.XmlHandler.IHander;
import com.zalbedor.XmlHandler.version_xmlHandle;
import com.zalbedor.model.cahceFile_obj_main;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CacheFile {
	
	
	/**
	 * Created on the first LoadData call and then reused by both LoadData variants, so every
	 * background fetch from this instance shares one cached thread pool.
	 */
	ExecutorService executorService = null;  
	Context context;
	/**
	 * Cache file names are appended to this with plain string concatenation and no separator, so a
	 * file named "a" under base "x/" plus dir "d/" becomes "x/d/a". It stays null when the base
	 * path is null, and the save branches below check for that.
	 */
	public String	cachePath;
	/**
	 * @param dir 路径
	 */
	public CacheFile(String dir,Context ctx){
		// dir is appended only when the base path exists, so a null base keeps cachePath null and
		// turns off the cache reads and writes that test it.
		this.cachePath = BaseTools.Get_Cache_FilePath(ctx);
		if(this.cachePath!=null)
		{
			this.cachePath += dir;
		}
		this.context = ctx;

	}
	
	
	/**
	 * Reads the whole file into memory in 1000-byte chunks. A missing file makes FileInputStream
	 * throw FileNotFoundException, which is an IOException, so an absent cache file also returns
	 * null.
	 */
	public byte[] getBytesFromFile(File f) {  
	        if (f == null) {  
	            return null;  
	        }  
	        try {  
	            FileInputStream stream = new FileInputStream(f);  
	            ByteArrayOutputStream out = new ByteArrayOutputStream(1000);  
	            byte[] b = new byte[1000];  
	            int n;  
	            while ((n = stream.read(b)) != -1)  
	                out.write(b, 0, n);  
	            stream.close();  
	            out.close();  
	            return out.toByteArray();  
	        } catch (IOException e) {  
	        }  
	        return null;  
	    }  
	    /** 
	     * 从字节数组获取对象 
	     */  
	    public Object getObjectFromBytes(byte[] objBytes){  
	        // Any failure while deserializing, such as truncated bytes or a class that no longer
	        // matches, returns null. Callers therefore see a damaged cache file the same way as a
	        // missing one.
	        if (objBytes == null || objBytes.length == 0) {  
	            return null;  
	        }  
	        ByteArrayInputStream bi = new ByteArrayInputStream(objBytes);  
	        ObjectInputStream oi;
			try {
				oi = new ObjectInputStream(bi);
				return oi.readObject(); 
			} catch (Exception e) {
				return null;
			} 
	    }  
	    /** 
	     * 从一个Serializable对象中获取它的Java序列化后的字节数组 
	     * @throws Exception 
	     */  
	    public byte[] getBytesFromObject(Serializable obj) throws Exception {  
	        // A null object yields null, which write_Data turns into its -1 result.
	        if (obj == null) {  
	            return null;  
	        }  
	        ByteArrayOutputStream out = new ByteArrayOutputStream();  
	        ObjectOutputStream oo = new ObjectOutputStream(out);  
	        oo.writeObject(obj);  
	        return out.toByteArray();  
	    }  
	    /** 
	     * 根据文件名获取数据
	     */  
	    public Object read_Data(String fileName){ 
	        // A missing or unreadable file and a failed deserialization both end in null, which
	        // every caller treats as "no cache".
	        File f = new File(cachePath+fileName);
	        byte[] b = getBytesFromFile(f);
	        if (b == null) {
	            return null;
	        }
	        return getObjectFromBytes(b);
	    }  
	    /** 
	     * 将一个Serializable对象转化为文件存放到磁盘上 
	     */  
	    public int write_Data(Serializable ser, String fileName) {  
	    	// Returns 0 once serialization succeeds and -1 for a null object or a serialization
	    	// exception. Exceptions while writing the file are caught inside getFileFromBytes, so
	    	// they do not change the 0 result.
	    	try {
	        byte[] b = getBytesFromObject(ser);  
	        if (b == null) {
	            return -1;
	        }
	        getFileFromBytes(b, fileName);  
	        return 0;  
	    	}catch(Exception e)
	    	{
	    		e.printStackTrace();
	    		return -1;
	    	}   
	    }  
	    /** 
	     * 根据byte数组，生成文件 
	     */  
	    public File getFileFromBytes(byte[] b, String fileName) {  
	        File ret = null;  
	        BufferedOutputStream stream = null;  
	        FileOutputStream fstream = null;  
	        try {  
	        	// Creates the whole directory chain first, because createNewFile below fails when
	        	// the parent directory is missing.
	        	File _f = new File(this.cachePath);
	        	if(!_f.exists())
				{
					_f.mkdirs();
				}
	            ret = new File(this.cachePath+fileName);  
	            // The old file is deleted and recreated, so the new bytes replace its contents
	            // completely instead of being written over a longer old file.
	            if (ret.exists()) {  
	                ret.delete();  
	            }  
	            ret.createNewFile(); 
	            fstream = new FileOutputStream(ret);  
	            stream = new BufferedOutputStream(fstream);  
	            stream.write(b);  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        } finally {  
	            // Closing the buffered stream flushes its buffer and closes the FileOutputStream
	            // it wraps.
	            if (stream != null) {  
	                try {  
	                    stream.close();  
	                } catch (IOException e1) {  
	                    e1.printStackTrace();  
	                }  
	            }  
	        }  
	        return ret;  
	    }  
	    
	    public void Del_CacheFile()
	    {
	    	File _f = new File(cachePath);
	    	this.deleteAllFiles(_f);
	    }
	    
	    /**
	     * Deletes depth-first: children are removed before their directory, because File.delete
	     * only removes empty directories. A path that is neither a file nor a directory, such as
	     * one that does not exist, is left untouched.
	     */
	    public void deleteAllFiles(File root) {
	        if (root.isFile()) {
	            root.delete();
	            return;
	        }
	        if (root.isDirectory()) { // 判断是否为文件夹
	            File files[] = root.listFiles();
	            if (files == null || files.length == 0) {
	                root.delete();
	                return;
	            }
	            for (File f : files) {
	                deleteAllFiles(f);
	            }
	            root.delete();
	        }
	    }
	    
	    /**
	     * The caller supplies _ver; it is sent to the server and also used as the version to
	     * compare against. The version stored in the cache file is never consulted here, although
	     * the cached object is still used when the version does not change.
	     */
	    private void LoadData(final String cacheFile,
				final String url,
				final int what,
				final int _save,
				final int _param,
				final int _ver,
				final Handler _uiHandler,
				final IHander 	handler)
		{
	    	if(executorService == null)
			{
				executorService = Executors.newCachedThreadPool(); 
			}
	    	
	    	executorService.submit(new Runnable()
			{

				@Override
				public void run() {
					InputStream is = null;  
					ByteArrayOutputStream baos = null;
					cahceFile_obj_main  _main = null;
					Message _msg = new Message();
					if(_save == 1 && CacheFile.this.cachePath!=null)
					{	
							_main = (cahceFile_obj_main)CacheFile.this.read_Data(cacheFile);
							int  newVer = -1;
							try {
								// The body is downloaded once and then wrapped in a new
								// ByteArrayInputStream for each parse, because every parse
								// consumes and closes the stream it is given.
								baos = GetSourceToByteArrayOutputStream(url,_ver);
								// Get_Ver returns 0 when the root has no ver attribute or the XML
								// cannot be parsed. -1 therefore comes only from the IOException
								// path, meaning the download failed.
								newVer= CacheFile.this.Get_Ver(new ByteArrayInputStream(baos.toByteArray()));
								Get_bundle_main(new ByteArrayInputStream(baos.toByteArray()),handler);
							} catch (IOException e) {  
								newVer= -1;
							} 
							
							// Example: with _ver 3, a server ver of 5 makes the code parse the
							// body, store it with ver 5 and set arg2 to 1. A server ver of 3 or 0
							// falls to the else branch with arg2 1, and _main keeps the cached
							// object, which is null if nothing was cached.
							if(newVer !=_ver && newVer>0)
							{
								_msg.arg2 = 1;
								is = new ByteArrayInputStream(baos.toByteArray());
								if(_main==null){_main = new cahceFile_obj_main();}
								_main.ver = newVer;
								_main.obj   = handler.readXML(is);
								if(CacheFile.this.cachePath!=null&&_save==1)
									{
										CacheFile.this.write_Data(_main, cacheFile);
									}
							}else
								{
							     if(newVer == -1)
							     {
							    	 if(_param == 1)
								     {
									      _msg.arg2 = -1;
								     }else
								     {
									      _msg.arg2 = 0;
								     }
							    	 _msg.arg1 = -1;
							     }else
							     {
							    	 _msg.arg2 =  1;
							     }
							}					
					}else
					{ 
						// The no-save path always downloads and parses fresh data and never
						// touches the cache file. An IOException leaves _main null, which the
						// final classification reports as a failure.
						Log.v("_save_save_save_save","22222222222");
							try {
								Log.v("_save_save_save_save","333333333333333333");
								_msg.arg2 =  1;
								Log.v("_save_save_save_save","444444444444444444444444");
								baos = GetSourceToByteArrayOutputStream(url,_ver);
								is = new ByteArrayInputStream(baos.toByteArray());
								_main = new cahceFile_obj_main();
								_main.obj   = handler.readXML(is);
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
					
					// Final classification. With no data, arg1 is -1 and arg2 is -1 when _param is
					// 1, otherwise 0. When Get_ArrayList reports items, arg1 echoes _param, or is
					// -999 when _param is -1, and arg2 keeps its earlier value. With an empty
					// list, arg1 is -1 and arg2 is 999 or 998.
					if(_main == null)
					{
						 if(_param == 1)
						 {
							  _msg.arg2 = -1;
						 }else
						 {
							  _msg.arg2 = 0;
						 }
						 _msg.arg1 = -1;
					}else if(handler.Get_ArrayList(_main.obj)>0)
					{
						if(_param != -1)
						{
							_msg.arg1 = _param;
						}else
						{
							_msg.arg1 = -999;
						}
					}else
					{
						 if(_param == 1)
						 {
							  _msg.arg2 = 999;
						 }else
						 {
							  _msg.arg2 = 998;
						 }
						 _msg.arg1 = -1;
					}
					Log.v("aaaaaaaaaaaaaaa","bbbbbbbbbbbbbbb");
					// obj stays null unless data exists, and what is copied from the caller's
					// value, so the receiver can route the reply.
					if(_main != null) _msg.obj = _main.obj;
					_msg.what = what;
					// Sent from the pool thread; the Handler delivers the Message on its own
					// looper thread.
					_uiHandler.sendMessage(_msg);
				}
			});
		}
	    
	    /**
	     * This variant takes the version from the cached object, or 0 when no cache exists, so the
	     * server is asked relative to what is stored. It also reports the version in effect back
	     * through handler.Set_ver.
	     */
	    private void LoadData(final String cacheFile,
				final String url,
				final int what,
				final int _save, 
				final int _param, 
				final Handler _uiHandler,
				final IHander 	handler)
		{
	    	if(executorService == null)
			{
				executorService = Executors.newCachedThreadPool(); 
			}
	    	executorService.submit(new Runnable()
			{
				@Override
				public void run() {
					InputStream is = null;  
					ByteArrayOutputStream baos = null;
					cahceFile_obj_main  _main = null;
					Message _msg = new Message();
					int ver = 0;  
					
					if(_save == 1 && CacheFile.this.cachePath!=null)
					{	
							_main = (cahceFile_obj_main)CacheFile.this.read_Data(cacheFile);
							if(_main==null)
							{
								ver =0;
							}else
							{
								ver=_main.ver;
							}
							int  newVer = -1;
							try {
								baos = GetSourceToByteArrayOutputStream(url,ver);
								newVer= CacheFile.this.Get_Ver(new ByteArrayInputStream(baos.toByteArray()));
								Get_bundle_main(new ByteArrayInputStream(baos.toByteArray()),handler);
							} catch (IOException e) {  
								newVer= -1;
							} 
							
							// Example: with cached ver 4, a server ver of 6 reparses the body,
							// saves it and calls Set_ver(6). A server ver of 4 keeps the cached
							// object, sets arg2 to 1 and calls Set_ver(4).
							if(newVer !=ver && newVer>0)
							{
								_msg.arg2 = 1;
								is = new ByteArrayInputStream(baos.toByteArray());
								if(_main==null){_main = new cahceFile_obj_main();}
								_main.ver = newVer;
								_main.obj   = handler.readXML(is);
								handler.Set_ver(newVer);
								if(CacheFile.this.cachePath!=null&&_save==1)
									{
										CacheFile.this.write_Data(_main, cacheFile);
									}
							}else
								{
							     if(newVer == -1)
							     {
							    	 if(_param == 1)
								     {
									      _msg.arg2 = -1;
								     }else
								     {
									      _msg.arg2 = 0;
								     }
							    	 _msg.arg1 = -1;
							     }else
							     {
							    	 _msg.arg2 =  1;
							    	 handler.Set_ver(ver);
							     }
							}					
					}else
					{ 
						Log.v("_save_save_save_save","22222222222");
							try {
								Log.v("_save_save_save_save","333333333333333333");
								_msg.arg2 =  1;
								Log.v("_save_save_save_save","4444444444444444444");
								// Without saving there is no stored version, so the request always
								// sends ver=0 and Set_ver(0) is reported.
								ver = 0;
								baos = GetSourceToByteArrayOutputStream(url,ver);
								if(baos == null)
								{
									Log.v("baos_1baos_1baos_1________null", "baos_1baos_1baos_1baos_1");

								}else
								{
									// Logs the entire response body, decoded as UTF-8.
									Log.v("_s_s", new String(baos.toByteArray(),"utf-8"));
									
									is = new ByteArrayInputStream(baos.toByteArray());
									_main = new cahceFile_obj_main();
									_main.obj   = handler.readXML(is);
									handler.Set_ver(ver);
								}

							} catch (IOException e) {
								e.printStackTrace();
							}
					}
					
					if(_main == null)
					{
						 if(_param == 1)
						 {
							  _msg.arg2 = -1;
						 }else
						 {
							  _msg.arg2 = 0;
						 }
						 _msg.arg1 = -1;
					}else if(handler.Get_ArrayList(_main.obj)>0)
					{
						if(_param != -1)
						{
							_msg.arg1 = _param;
						}else
						{
							_msg.arg1 = -999;
						}
					}else
					{
						 if(_param == 1)
						 {
							  _msg.arg2 = 999;
						 }else
						 {
							  _msg.arg2 = 998;
						 }
						 _msg.arg1 = -1;
					}
					Log.v("aaaaaaaaaaaaaaa","bbbbbbbbbbbbbbb");
					if(_main != null) _msg.obj = _main.obj;
					_msg.what = what;
					_uiHandler.sendMessage(_msg); 
				}
			});
		}
	    
	    /**
	     * Parses the stream as a DOM and returns the root element's "ver" attribute as an int. It
	     * returns 0 when the attribute is absent and also on any exception, including malformed
	     * XML or a non-numeric value such as "v2". LoadData only treats values above 0 as a real
	     * version.
	     */
	    private int Get_Ver(InputStream _inputStream)
		{
			try {  
				int _VER = 0;
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder;
				Document doc;
				builder = factory.newDocumentBuilder();
				doc = builder.parse(_inputStream);  
				Element  root =   doc.getDocumentElement();
				if(root.hasAttribute("ver") && root.getAttribute("ver")!=null)
				{
					
					_VER = new Integer(root.getAttribute("ver"));
					_inputStream.close();
				}if(_inputStream!=null)
				{
					_inputStream.close();
				}
				
				return _VER;
			} catch (Exception e) {  
				e.printStackTrace();
				return 0;
			}
		} 
	    
	    /**
	     * Parses its own copy of the body and passes the root element to handler.Get_User_Tip.
	     * Exceptions are only printed, so a failure here does not change the version result.
	     */
	    private void Get_bundle_main(InputStream _inputStream,IHander 	handler)
		{
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder;
				Document doc;
				builder = factory.newDocumentBuilder();
				doc = builder.parse(_inputStream);  
				Element  root =   doc.getDocumentElement();
				handler.Get_User_Tip(root);
				_inputStream.close();
			} catch (Exception e) {  
				e.printStackTrace();
			}
		}
	    
	    public InputStream StringTOInputStream(String in)throws Exception{  
	        
	        ByteArrayInputStream is = new ByteArrayInputStream(in.getBytes("UTF-8"));  
	        return is;  
	    }  
	    
	    public String Get_Cache_FileName(String _url)
		{
	    	// Backslashes become slashes so that the last-segment search works for both separator
	    	// styles.
	    	_url=_url.replace("\\","/");
			String _file = _url.substring(_url.lastIndexOf("/")+1,_url.length());
		    return md5.get32MD5(_file);
		} 
		    
		public void Get_File(final String url,int  save,Handler _uiHandler,IHander 	handler)
		{	
			// The short overloads derive the cache file name from the URL, use 500 as what and -1
			// as the isUI value.
			this.Get_File(Get_Cache_FileName(url), url, 500, save, -1, _uiHandler, handler);
		}
		public void Get_File(final String url,int  save, int isUI,Handler _uiHandler,IHander 	handler)
		{
			this.Get_File(Get_Cache_FileName(url), url, 500, save,isUI, _uiHandler, handler);
		}
		
		public void Get_File(final String fileName, final String url,int  save,Handler _uiHandler,IHander 	handler)
		{
			this.Get_File(fileName, url, 500, save,-1, _uiHandler, handler);
		}
		
		/**
		 * Reads only the cache and never uses the network. When the cache file is found, obj holds
		 * the cached object, arg1 is 0 and arg2 is 1. Otherwise obj is null and arg1 and arg2 stay
		 * at the Message default of 0.
		 */
		public void Get_File(final String cacheFile,  int what, Handler _uiHandler)
		{
			Message _msg = new Message();
			if(CacheFile.this.cachePath!=null)
			{
				cahceFile_obj_main _main =(cahceFile_obj_main) CacheFile.this.read_Data(cacheFile);
				 if (_main==null)
				 {
					 _msg.obj =  null;
				 }else
				 {
					 _msg.obj =  _main.obj;
					 _msg.arg2 = 1;
					 _msg.arg1 = 0;
				 }
			}else
			{
				_msg.obj =  null;
			}
			 
			_msg.what = what;
			_uiHandler.sendMessage(_msg);
		}
		/**
		 * Online, this delegates to the LoadData variant that compares against the caller's ver.
		 * Offline, it builds the reply from the cache file on the calling thread, and an arg2 of 0
		 * marks data that came from the cache rather than the network.
		 */
		public void Get_File(final String cacheFile, final String url, int what, int _save, int isUI, int ver, Handler _uiHandler, IHander handler)
		{
			if(BaseTools.isConnect(context))
			{
				LoadData(cacheFile,url,what,_save,isUI,ver,_uiHandler,handler);
			}else
			{
				Message _msg = new Message();
				if(_save == 1 && CacheFile.this.cachePath!=null )
				{
					 cahceFile_obj_main _main =(cahceFile_obj_main) CacheFile.this.read_Data(cacheFile);
					 if (_main==null)
					 {
						 // With no cache file, the no-argument Get_ArrayList decides arg2: -1 when
						 // it returns 0, otherwise 1.
						 if(handler.Get_ArrayList()== 0)
						 {
							 _msg.arg2 = -1;
						 }else
						 {
							 _msg.arg2 = 1;
						 }
						 _msg.arg1 = -1;
						 _msg.obj =  null;
					 }else
					 {
						 _msg.arg2 = 0;
						 if(handler.Get_ArrayList(_main.obj)> 0)
						 {
							 if(isUI != -1)
							 {
								 _msg.arg1 = isUI;
							 }else
							 {
								 _msg.arg1 = -999;
							 }
							 _msg.obj =  _main.obj;
						 }else
						 {
							 _msg.arg1 = -1;
							 if(isUI == 1)
							 {
								  _msg.arg2 = 999;
							 }else
							 {
								  _msg.arg2 = 998;
							 }
							 _msg.obj =  null;
						 }
					 }
				}else
				{
					if(isUI == 1)
					 {
						 _msg.arg2 = -1;
					 }else
					{
						 _msg.arg2 = 0;
					}
					_msg.obj =  null;
					_msg.arg1 =-1;
				}
				_msg.what = what;
				_uiHandler.sendMessage(_msg);
			}
		}
		
		/**
		 * Same offline handling as the ver overload, but online it uses the cache-versioned
		 * LoadData. Offline, it reports the cached version through Set_ver before sending the
		 * reply.
		 */
		public void Get_File(final String cacheFile, final String url, int what, int _save, int isUI, Handler _uiHandler, IHander handler)
		{
			if(BaseTools.isConnect(context))
			{
				LoadData(cacheFile,url,what,_save,isUI,_uiHandler,handler);
			}else
			{
				Message _msg = new Message();
				if(_save == 1 && CacheFile.this.cachePath!=null )
				{
					 cahceFile_obj_main _main =(cahceFile_obj_main) CacheFile.this.read_Data(cacheFile);
					 if (_main==null)
					 {
						 if(handler.Get_ArrayList()== 0)
						 {
							 _msg.arg2 = -1;
						 }else
						 {
							 _msg.arg2 = 1;
						 }
						 _msg.arg1 = -1;
						 _msg.obj =  null;
					 }else
					 {
						 handler.Set_ver(_main.ver);
						 _msg.arg2 = 0;
						 if(handler.Get_ArrayList(_main.obj)> 0)
						 {
							 if(isUI != -1)
							 {
								 _msg.arg1 = isUI;
							 }else
							 {
								 _msg.arg1 = -999;
							 }
							 _msg.obj =  _main.obj;
						 }else
						 {
							 _msg.arg1 = -1;
							 if(isUI == 1)
							 {
								  _msg.arg2 = 999;
							 }else
							 {
								  _msg.arg2 = 998;
							 }
							 _msg.obj =  null;
						 }
					 }
				}else
				{
					if(isUI == 1)
					 {
						 _msg.arg2 = -1;
					 }else
					{
						 _msg.arg2 = 0;
					}
					_msg.obj =  null;
					_msg.arg1 =-1;
				}
				_msg.what = what;
				_uiHandler.sendMessage(_msg);
			}
		}
		
		/**
		 * Copies the stream to its end into memory in 1024-byte chunks. Closing a
		 * ByteArrayOutputStream has no effect, so the returned buffer stays readable. The input
		 * stream is left open for the caller to close.
		 */
		private ByteArrayOutputStream GetSourceToByteArrayOutputStream(InputStream is) throws IOException  
		{  
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		    byte[] bytes = new byte[1024]; 
		    int count;  
		    // read returns -1 at the end of the stream, so the loop also accepts reads that return
		    // 0 bytes.
		    while ((count = is.read(bytes)) > -1)  
		    { 
		    	 baos.write(bytes, 0, count);
		    }
		    baos.flush();  
			baos.close(); 
			return baos;
		}  

		/**
		 * Returns the app's versionName, or null when the package lookup throws. The URL builder
		 * then appends the text "null".
		 */
		private String getVersionName()   
		{  
		    String version = "";  
		    PackageManager packageManager = this.context.getPackageManager();  
		    try {  
		        // getPackageName()是当前应用的包名，0代表是获取版本信息  
		        PackageInfo packInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);  
		        version = packInfo.versionName;  
		    } catch (Exception e) {  
		        return null;  
		    }  
		    return version;  
		}  
		//获取输入流
		private InputStream GetInputStream(HttpURLConnection connection)
		{
			InputStream _is = null;
			try {
				 connection.setReadTimeout(5000);
				 connection.connect();
				 //当服务器响应为200时
				 if(connection.getResponseCode()==HttpURLConnection.HTTP_OK)
				 {
					 _is =new BufferedInputStream(connection.getInputStream());
				 }else if(connection.getResponseCode()==HttpURLConnection.HTTP_BAD_REQUEST)
				 {
					 Log.v("Something went wrong hereSomething went wrong here","Something went wrong here");
					 connection.disconnect();
				 }else
				 {
					 _is =new BufferedInputStream(connection.getErrorStream());
				 }
  
		     } catch (IOException e) {  
		          Log.v("java.lang.NullPointerException: Attempt to read from field ","11111111111111");
		          e.printStackTrace();
		      }
			return _is;
		}
		
		/**
		 * Closes the connection's input stream before disconnecting; an IOException from that
		 * close is printed and the disconnect still runs.
		 */
		private void Close_Connection(HttpURLConnection connection)
		{
			if (connection != null)
			{  
				try {
					connection.getInputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				connection.disconnect();
			}  
		}
		
		private ByteArrayOutputStream GetSourceToByteArrayOutputStream(String urlpath,int _ver) throws IOException
		{
			InputStream is = null;  
			ByteArrayOutputStream baos = null;
			String temp = getVersionName();
		    if(urlpath.indexOf("?")==-1)
		    	urlpath+= "?ver="+_ver+"&rn="+Math.random()+"&sn="+version_xmlHandle._version_main.uuID+"&userID="+BaseTools.GetVal("userid")+"&version="+temp+"&android=1";
		    else
		    	urlpath+= "&ver="+_ver+"&rn="+Math.random()+"&sn="+version_xmlHandle._version_main.uuID+"&userID="+BaseTools.GetVal("userid")+"&version="+temp+"&android=1";

		    Log.v("URL",urlpath);
		    
		    // Each attempt opens a new connection. A null stream counts as a failure, followed by
		    // a 500 ms sleep. After the fifth failure the loop ends, so the full wait is about 2.5
		    // seconds plus connection time before the exception.
		    Boolean loopState = true ;
			int repeat_count = 0;
			// 连接失败时最多重试5次，每次间隔500毫秒
			while(loopState)
			{
				HttpURLConnection connection = (HttpURLConnection)new URL(urlpath).openConnection();
				is = GetInputStream(connection);
				if(is!=null)
				{
					baos = GetSourceToByteArrayOutputStream(is);
					Close_Connection(connection);
					return baos;
				}else
				{
					repeat_count++;
					try {Thread.sleep(500);
					} catch (Exception e) {}
					if(repeat_count >= 5)
					{
						loopState = false;
						Close_Connection(connection);
					}
				}
			}
			// Reached only when all attempts failed; the LoadData callers catch this and record
			// the version as -1.
			throw new IOException("no reply from " + urlpath);
		}
}
