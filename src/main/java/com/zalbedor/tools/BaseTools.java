/*
 * Static Android helpers for a single app: system bar tinting, persisted int and string settings,
 * cache and storage paths, layout parameter builders, image and text styling, and string
 * formatting. All settings helpers share one SharedPreferences handle, sp, which init or the
 * Activity overloads of GetVal and GetValString open on the file "lztv". Until then the plain
 * GetVal, GetValString, SetVal and SetValString calls return defaults or do nothing, so init
 * should run before them. init also clears stored data whenever the installed versionCode differs
 * from the saved "run" value.
 */
package com.zalbedor.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.graphics.ColorUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseTools {

	/**
	 * Shared preferences handle used by every getter and setter; it stays null until init or an
	 * Activity overload of GetVal or GetValString opens it.
	 */
	static SharedPreferences sp = null;
	/**
	 * Reassigned on every write; each SetVal or SetValString commits synchronously through it.
	 */
	static SharedPreferences.Editor editor = null;
	/**
	 * Set by Create_Typeface, and reset to null when the font file cannot be loaded.
	 */
	public  static Typeface typeface = null;



	/**
	 * Tints both the status bar and the navigation bar with one color; this overload differs from
	 * the boolean one only by its parameter type.
	 */
	public static void SetTranslucentStatus(Activity activity,int color){
		SystemBarTintManager tintManager = new SystemBarTintManager(activity);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(color);
	}


	/**
	 * Darkness is 1 minus the weighted luma scaled to 0..1. Pure red gives 1 - 0.299 = 0.701, so
	 * it counts as dark; white gives 0, so it counts as light. Exactly 0.5 counts as dark.
	 */
	public static boolean isColorDark(int color) {
		double darkness = 1
				- (0.299 * Color.red(color) + 0.587 * Color.green(color)
				+ 0.114 * Color.blue(color)) / 255;
		if (darkness < 0.5) {
			return false; // It's a light color
		} else {
			return true; // It's a dark color
		}
	}
	/**
	 * On API 19 and up, sets the light-status-bar flag on API 23+, turns the translucent status
	 * flag on or off, then tints the status bar. The tint color is a fixed white whose luminance
	 * is 1.0, so the light flag (dark icons) is what gets applied. Note the lower-case
	 * setTranslucentStatus below is a different method.
	 */
	public static void SetTranslucentStatus(Activity activity,boolean on) {
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
				if(ColorUtils.calculateLuminance(Color.parseColor("#FFFFFFFF"))>=0.5){
					activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}else{
					activity.getWindow().getDecorView().setSystemUiVisibility(0);
				}
			}
			// Must run before the tint manager is created, so the window already carries the
			// translucent flag the tint overlay relies on.
			setTranslucentStatus(activity,on);
			SystemBarTintManager tintManager = new SystemBarTintManager(activity);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.parseColor("#FFFFFFFF"));
		}
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void  setTranslucentStatus(Activity activity,boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Below API 23 it returns true without asking. From API 23 on it asks the PackageManager
	 * whether this package holds the named permission.
	 */
	public static boolean selfPermissionGranted(Context context,String permission) {
		// For Android < Android M, self permissions are always granted.
		boolean result = true;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			result = context.getPackageManager()
					.checkPermission(permission, context.getPackageName())
					== PackageManager.PERMISSION_GRANTED;
		} else  {
			result = true;
		}

		return result;
	}

	public static String Get_Web_UserCheck()
	{
		// Takes the first four characters of a formatted random number, e.g. 123456.789012 gives
		// "1234"; the fallback "1111" covers a formatted string of four or fewer characters.
		String code = String.format("%f", Math.random() * 1000000);
		if(code.length() > 4)
			code = code.substring(0, 4);
		else
			code ="1111";
		// A missing key reads as -1 and becomes 0, as does an unopened sp (GetVal returns 0 then).
		int a = GetVal("userid");
		String userid;
		if(a==-1)
			userid = String.format("%d", 0);
		else
			userid = String.format("%d", a );
		// Left-pads the id with zeros to ten digits, e.g. 42 becomes "0000000042". An id longer
		// than ten digits is left as it is.
		int j= 10 - userid.length();
		for(int i = 0; i < j; i++)
		{
			userid="0"+userid;
		}
		code += userid;
		// The result is four characters, then the ten-digit id, then the stored "password" string,
		// then the suffix "AN".
		code += GetValString("password");
		code += "AN";
		return code;
	}

	public static android.app.AlertDialog.Builder Create_AlertDialog(Context ctx)
	{
		// On API 11 and up the builder gets the Holo light theme; older devices use the default
		// theme.
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
			return new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT);
		else
			return new AlertDialog.Builder(ctx);
	}
	/**
	 * Splits the string into groups of four separated by spaces. "ABCDEFGHIJ" gives "ABCD EFGH
	 * IJ". A string shorter than four comes back unchanged, null gives "none", and an empty string
	 * gives null because neither loop nor tail branch runs.
	 */
	public static String Get_FormatMA(String ma)
	{
		if(ma==null)return "none";
		int i = ma.length() % 4;
		int j = ma.length() / 4;
		String new_ma = null;
		for(int a = 0; a < j; a++)
		{
			if(new_ma == null) new_ma = ma.substring(4 * a, 4 * (a + 1));
			else{
				new_ma += " " + ma.substring(4 * a, 4 * (a + 1));
			}
		}
		if(i!=0)
		{
			if(new_ma != null)
				new_ma += " " + ma.substring(4 * j, ma.length());
			else
				new_ma = ma;
		}
		return new_ma;
	}

	public static String Get_Price(float price)
	{
		// Zero returns early as "0". Otherwise the value is formatted to two decimals and a
		// trailing ".00" is dropped: 12.5 gives "12.50", and 12.0 gives "12".
		if(price==0) return "0";
		DecimalFormat decimalFormat=new DecimalFormat("0.00");
		String p = decimalFormat.format(price);
		p = p.replace(".00", "");
		return p;
	}

	/**
	 * Only 0 and 2 are stored as given; every other id, including negatives, is stored as 3. The
	 * activity argument is not used.
	 */
	public static void Set_BankID(int bank_id, Activity act)
	{
		int id = 3;
		if(bank_id == 0)
			id = 0;
		else if(bank_id == 2)
			id = 2;

		SetVal("bank_id", id);
	}

	/**
	 * Accepts only 0, 2 or 3. Any other stored value, including -1 for a missing key, is
	 * overwritten with 0 and 0 is returned. Get_Pay_BankID below does the same.
	 */
	public static int Get_BankID(Activity act)
	{
		int id = GetVal("bank_id");
		if( (id !=0 && id!=2 && id!= 3))
		{
			SetVal("bank_id", 0);
			return 0;
		}

		return id;
	}

	public static int Get_Pay_BankID(Activity act)
	{
		int id = GetVal("bank_id");
		if( (id !=0 && id!=2 && id!= 3))
		{
			SetVal("bank_id", 0);
			return 0;
		}

		return id;
	}
	/**
	 * If the font file cannot be loaded, the file is deleted and the "fontStyle" setting is reset
	 * to 0, so the same file is not tried again.
	 */
	public static  void Create_Typeface(String file)
	{
		try {
			typeface = Typeface.createFromFile(file);
		}
		catch(Exception e){
			File f = new File(file);
			if(f.exists()) f.delete();
			BaseTools.SetVal("fontStyle", 0);
			typeface = null;
		}
	}

	/**
	 * Copies the list by serializing it to bytes and reading it back, so every element must be
	 * Serializable. Any failure is logged and null is returned.
	 */
	public static  List deepCopy(List src) {
		List dest = null;
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(byteOut);
			out.writeObject(src);

			ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
			ObjectInputStream in = new ObjectInputStream(byteIn);
			dest =(List) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dest;
	}

	/**
	 * Works in one of two modes. If the text has a double space, it is trimmed and only the first
	 * double space becomes a newline, so "a  b" becomes "a\nb". Otherwise every tab, carriage
	 * return and line feed is removed. null gives an empty string.
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str!=null) {
			if(str.indexOf("  ")!=-1)
				return str.trim().replaceFirst("  ", "\n");
			else{
				Pattern p = Pattern.compile("\t|\r|\n");
				Matcher m = p.matcher(str);
				dest = m.replaceAll("");
			}

		}
		return dest;
	}

	/**
	 * Returns true only when an active network exists, reports connected, and is in state
	 * CONNECTED. A missing service or any exception gives false.
	 */
	public static boolean isConnect(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// 获取网络连接管理的对象
				NetworkInfo info =  connectivity.getActiveNetworkInfo();
				if (info != null&& info.isConnected()) {
					// 判断当前网络是否已经连接
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}
		return false;
	}


	/**
	 * Deletes everything under root but keeps root itself. Directories are emptied before
	 * deletion. Calling this on a plain file does nothing, since listFiles returns null for a
	 * non-directory.
	 */
	private static void deleteAllFiles(File root){
		File files[] = root.listFiles();
		if(files != null){
			for(File f : files){
				if(f.isDirectory()){
					deleteAllFiles(f);
					try {
						f.delete();
					}
					catch(Exception e) {
					}
				}
				else{
					if(f.exists()){
						deleteAllFiles(f);
						try {
							f.delete();
						}
						catch (Exception e){
						}
					}
				}
			}
		}
	}


	/**
	 * Returns the previously saved version code: -1 on a fresh install (or 0 if sp was somehow
	 * unreadable). When that differs from the installed versionCode, the method stores the new
	 * code, resets the text, picture and font settings, and deletes the internal files, the image
	 * cache and any downloaded update APKs.
	 */
	public static final int init(Activity act)
	{
		if(sp==null)
			sp = act.getSharedPreferences("lztv", Context.MODE_PRIVATE);
		//删除以前的文件。



		int code= 0;
		try{
			code = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
		}
		catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		int saved_code = GetVal("run");
		if(saved_code != code)
		{
			SetVal("run", code);
			SetVal("txtfont", 2);
			SetVal("picShow", 1);
			SetVal("fontStyle", 0 );
			//删除缓存。
			deleteAllFiles(act.getFilesDir());
			// Only the cachePath field of this object is used here; it is cleared when it is not
			// null.
			CacheImage cache = new CacheImage( "", act);
			if (cache.cachePath != null) {
				deleteAllFiles(new File(cache.cachePath));
			}
			// Get_Cache_FilePath returns null when storage has less than 10 MiB free; in that case
			// the update APK there is not looked for.
			String path = Get_Cache_FilePath(act);
			if(path!=null)
			{
				path +="/update/update.apk";
				File f = new File(path);
				if(f.exists()) f.delete();
			}

			File f = new File(Environment.getExternalStorageDirectory(),"updata.apk");
			if(f.exists()) f.delete();
		}

		return saved_code;
	}
	/**
	 * Returns 0 while sp is unopened, and -1 when the key is absent. Callers such as Get_BankID
	 * treat these two values differently.
	 */
	public static final int GetVal(String key)
	{
		int val;
		if(sp != null)
		{
			val = sp.getInt(key, -1);
		}
		else
			val = 0;

		return val;
	}
	/**
	 * Opens sp from the activity first if needed, so the only missing-value result is -1.
	 */
	public static final int GetVal(String key,Activity act)
	{
		int val;
		if(sp==null)
			sp = act.getSharedPreferences("lztv", Context.MODE_PRIVATE);
		val = sp.getInt(key, -1);
		return val;
	}
	/**
	 * Writes silently do nothing until sp is open.
	 */
	public static final void SetVal(String key,int val)
	{
		if(sp != null)
		{
			editor = sp.edit();
			editor.putInt(key, val);
			editor.commit();
		}
	}
	/**
	 * Opens sp from the activity if needed; returns null for a missing key.
	 */
	public static final String GetValString(String key,Activity act)
	{
		String val;
		if(sp==null)
			sp = act.getSharedPreferences("lztv", Context.MODE_PRIVATE);
		val = sp.getString(key, null);
		return val;
	}
	/**
	 * Returns "" while sp is unopened, but null for a missing key once it is open.
	 */
	public static final String GetValString(String key)
	{
		String val;
		if(sp != null)
		{
			val = sp.getString(key, null);
		}
		else
			val = "";
		return val;
	}
	public static final void SetValString(String key,String val)
	{
		if(sp != null)
		{
			editor = sp.edit();
			editor.putString(key, val);
			editor.commit();
		}
	}



	/**
	 * Builds LinearLayout params where -1 for gravity or any margin means that value is left at
	 * its default.
	 */
	public static void SetLayoutParams(View view,int width,int height,int gravity,int top,int bottom,int left,int right)
	{
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(width,height);
		if(gravity != -1)
			layout.gravity = gravity;
		if(top != -1)
			layout.topMargin = top;
		if(bottom != -1)
			layout.bottomMargin = bottom;
		if(left != -1)
			layout.leftMargin = left;
		if(right != -1)
			layout.rightMargin = right;
		view.setLayoutParams(layout);
	}

	public static final  int getWindowsWidth(Activity act)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	public static final  int getWindowsHeight(Activity act)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}



	public static LinearLayout CreateLinearLayout(Context context,int direction)
	{
		LinearLayout layout = new LinearLayout(context);
		if(direction==0)
			layout.setOrientation(LinearLayout.HORIZONTAL);
		else
			layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	/**
	 * Here -1 means MATCH_PARENT. When only one side is -1, a 0 on the other side means
	 * WRAP_CONTENT. Any other value is used as pixels. Gravity is always centered, and weight is
	 * set only when it is not -1.
	 */
	public static LinearLayout.LayoutParams CreateLayoutParams(int weight,int width,int height,int left,int top,int right,int bottom)
	{
		LinearLayout.LayoutParams layout=null;
		if(width==-1 && height==-1){
			layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		else if(width ==-1 && height!=-1){
			if(height==0)
				layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			else
				layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		}
		else if(width !=-1 && height==-1){
			if(width==0)
				layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			else
				layout = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
		}
		else{
			layout = new LinearLayout.LayoutParams(width, height);
		}
		layout.setMargins(left, top, right, bottom);
		layout.gravity = Gravity.CENTER;
		if(weight!=-1) layout.weight=weight;
		return layout;
	}
	/*type:{0 linearlayout;1 frame layout;2 relativelayout}
	 *
	 */
	public static Object CreateLayoutParams(int type,int weight,int width,int height,int left,int top,int right,int bottom)
	{
		// Type 0 maps -1 to MATCH_PARENT but passes 0 through as a literal size, unlike the
		// seven-argument overload.
		if(type==0){
			LinearLayout.LayoutParams layout=null;
			if(width==-1 && height==-1){
				layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			else if(width ==-1 && height!=-1){
				layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
			}
			else if(width !=-1 && height==-1){
				layout = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
			}
			else{
				layout = new LinearLayout.LayoutParams(width, height);
			}
			layout.setMargins(left, top, right, bottom);
			layout.gravity = Gravity.CENTER;
			if(weight!=-1) layout.weight=weight;
			return layout;
		}
		else if(type==1)
		{
			// Frame params get centered gravity but no weight, because FrameLayout params have no
			// weight field.
			FrameLayout.LayoutParams layout=null;
			if(width == -1 && height == -1){
				layout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			else if(width == -1 && height!=-1){
				layout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
			}
			else if(width != -1 && height==-1){
				layout = new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
			}
			else{
				layout = new FrameLayout.LayoutParams(width, height);
			}
			layout.setMargins(left, top, right, bottom);
			layout.gravity = Gravity.CENTER;
			return layout;
		}
		else if(type==2)
		{
			// Relative params map 0 to WRAP_CONTENT like the linear overload, but set no gravity
			// or weight. Any type other than 0, 1 or 2 returns null.
			RelativeLayout.LayoutParams layout=null;
			if(width == -1 && height == -1){
				layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			else if(width == -1 && height!=-1){
				if(height==0)
					layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				else
					layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
			}
			else if(width!=-1&&height==-1){
				if(width==0)
					layout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				else
					layout = new RelativeLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
			}
			else{
				layout = new RelativeLayout.LayoutParams(width, height);
			}
			layout.setMargins(left, top, right, bottom);

			return layout;
		}
		return null;
	}

	/**
	 * Chooses the external cache when external storage is mounted, otherwise the internal one.
	 * Returns null when that directory is unavailable or has less than 5 MiB (5,242,880 bytes)
	 * free.
	 */
	public static String Get_Cache(Context context)
	{
		File filesDir;
		if(existSDcard()==true)
			filesDir = context.getExternalCacheDir();
		else
			filesDir = context.getCacheDir();
		if(filesDir==null)
			return null;
		Log.v("filesDir.getPath()", filesDir.getPath());
		StatFs statFs = new StatFs(filesDir.getPath());
		// Both factors are cast to long before multiplying, so large volumes cannot overflow int.
		long space = (long)statFs.getBlockSize()*(long)statFs.getAvailableBlocks();
		if(space < 1024*1024*5)
			return null;
		return filesDir.getPath();
	}
	/**
	 * The upper bound comes from the current time as HHmmss. At 14:30:05 it is 143005 + 1, so
	 * names are random numbers from 1 to 143006 with ".res" added. Names are redrawn until no such
	 * file exists.
	 */
	public static String getFileName(String path)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss", Locale.getDefault());
		Calendar c = Calendar.getInstance();
		String sc = sdf.format(c.getTime());
		int i = new Integer(sc)+1;
		Random r = new Random();
		sc = String.format("%d", r.nextInt(i)+1);
		File f;
		while((f=new File(path+sc+".res")).exists())
		{
			sc = String.format("%d", r.nextInt(i)+1);
		}

		return path+sc+".res";
	}
	/**
	 * Same choice as Get_Cache, but uses the files directory and needs 10 MiB free. A null context
	 * gives null.
	 */
	public static String Get_Cache_FilePath(Context context)
	{
		if(context == null) return null;
		File filesDir;
		if(existSDcard()==true)
			filesDir = context.getExternalFilesDir(null);
		else
			filesDir = context.getFilesDir();
		if(filesDir==null)
			return null;
		StatFs statFs = new StatFs(filesDir.getPath());
		long space = (long)statFs.getBlockSize()*(long)statFs.getAvailableBlocks();
		if(space < 1024*1024*10)
			return null;
		return filesDir.getPath();
	}
	public static boolean existSDcard() {
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))
		{
			return true;
		}
		else
			return false;
	}
	/**
	 * alpha_value is the int alpha from 0 to 255. On press it drops by 100 (255 becomes 155) and
	 * is restored on release or cancel. if_return is returned for every event, so it decides
	 * whether this listener consumes the gesture.
	 */
	public static ImageView CreateCustomImageView(Context context, final int alpha_value,final boolean if_return)
	{
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setAlpha(alpha_value);
		image.setOnTouchListener(new View.OnTouchListener() {			
			ImageView imageView = null;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imageView = (ImageView) v;
				if(event.getAction() == MotionEvent.ACTION_DOWN) {  
					imageView.setAlpha(alpha_value-100);
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {   
					imageView.setAlpha(alpha_value);  
				}
				return if_return;
			}
		});
		return image;
	}
	public static void open_Intent(Context from,Class to, Bundle bd)
	{
	}

	/**
	 * Draws an opaque circle on a transparent bitmap of the same size, then draws the source with
	 * SRC_IN, so only pixels inside the circle remain. For a 200x200 source, the circle is
	 * centered at (100,100) with radius 100.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels,int w,int h) {
		Paint paint = new Paint();
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		// The division is integer division, so an odd width of 201 gives a center and radius of
		// 100.
		float c = bitmap.getWidth()/2;
		canvas.drawCircle(c,c,c, paint);
		paint.setXfermode(new PorterDuffXfermode(
				android.graphics.PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 15dp at density 1.5 is 22.5 + 0.5,
	 * which gives 23.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	/**
	 * Only paths containing the fixed media host prefix are rewritten; others, and null, return
	 * unchanged. A size prefix is inserted before the file name. A size of -1 selects "userface_".
	 */
	public static String PicStringHelper(String path, int size)
	{
		if(path==null) return path;
		if(path.indexOf("http://i1.media-cdn.example/")==-1) return path;
		path = path.replace("\\", "/");
		String tmp_top = "top_";
		String tmp_middle = "middle_";
		String tmp_review = "review_";
		String tmp_review1 = "review1_";
		String tmp_review2 = "review2_";
		String tmp_small = "small_";
		String tmp_thumb = "thumb_";
		String newPath = null;
		int i = path.lastIndexOf("/");
		i = i+1;
		String tmpString;
		int sizes[] = new int[7];
		String tmp_List[] = new String[7];
		sizes[0] = 1200;
		sizes[1] = 800;
		sizes[2] = 600;
		sizes[3] = 450;
		sizes[4] = 350;
		sizes[5] = 250;
		sizes[6] = 150;
		tmp_List[0] = tmp_top;
		tmp_List[1] = tmp_middle;
		tmp_List[2] = tmp_review;
		tmp_List[3] = tmp_review1;
		tmp_List[4] = tmp_review2;
		tmp_List[5] = tmp_small;
		tmp_List[6] = tmp_thumb;
		if(size==-1)
		{
			newPath = path.substring(0, i) + "userface_" + path.substring(i, path.length());
		}
		else
		{
			// Finds the first tier not above size and then picks the closer of it and the next
			// larger tier; ties go to the larger one. Size 500 lands on 450 (50 away versus 100),
			// giving "review1_". Size 700 ties between 600 and 800 and gives "middle_". Size 1200
			// or more gives "top_".
			for(int a = 0; a < sizes.length; a++)
			{
				if(size>=sizes[a])
				{
					if(a==0)
					{
						tmpString = path.substring(0,i);
						tmpString += tmp_List[a];
						tmpString += path.substring(i, path.length());
						newPath = tmpString;
						break;
					}
					else
					{
						if(size - sizes[a]<sizes[a-1]-size)
						{
							tmpString = path.substring(0,i);
							tmpString += tmp_List[a];
							tmpString += path.substring(i, path.length());
							newPath = tmpString;
							break;
						}
						else
						{
							tmpString = path.substring(0,i);
							tmpString += tmp_List[a-1];
							tmpString += path.substring(i, path.length());
							newPath = tmpString;
							break;
						}

					}
				}
			}
			// Sizes below 150 match no tier and fall back to the smallest, "thumb_".
			if(newPath==null)
			{
				tmpString = path.substring(0,i);
				tmpString += tmp_List[tmp_List.length-1];
				tmpString += path.substring(i, path.length());
				newPath = tmpString;
			}
		}

		return newPath;
	}

	/**
	 * Walks the whole view tree and styles every TextView. A null typeface or a color of -1 leaves
	 * that property as it is, while subpixel text rendering is always turned on.
	 */
	public static void setTypeFace(Typeface typeFace,int color,ViewGroup v_group)
	{
		for(int a=0; a< v_group.getChildCount(); a++)
		{
			View v = v_group.getChildAt(a);
			if(v instanceof ViewGroup)
				setTypeFace(typeFace,color,(ViewGroup) v);
			else
			{
				if(v instanceof TextView)
				{
					TextView tv = (TextView)v;
					if(typeFace != null) tv.setTypeface(typeFace);
					if(color!=-1) tv.setTextColor(color);
					tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
				}
			}
		}
	}
}
