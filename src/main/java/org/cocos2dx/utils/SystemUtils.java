/*
 * Static helpers that reach Android services through the activity returned by Cocos2dxHelper:
 * vibration, window brightness, battery readings, picking a gallery image and saving it as a PNG
 * under the engine's writable path, finding an expansion OBB path, and copying text to the
 * clipboard. Shared state is the cached vibrator and one activity-result listener that is
 * registered the first time localPhoto runs. Window and clipboard changes are posted to the UI
 * thread.
 */
package org.cocos2dx.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("NewApi")
public class SystemUtils {
	/**
	 * Fetched when the class loads, so the activity must already exist the first time any method
	 * here is used; startVibrate fetches it again.
	 */
	private static Vibrator _vibrator = (Vibrator)Cocos2dxHelper.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	
	/**
	 * 开始振动
	 */
	public static void startVibrate(){
		_vibrator = (Vibrator)Cocos2dxHelper.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启  
		// With repeat index 2, the first cycle plays the whole pattern, then it loops over the
		// last two entries (100 ms off, 400 ms on) until stopVibrate cancels it.
		_vibrator.vibrate(pattern, 2);
	}
	
	/**
	 * 停止震动
	 */
	public static void stopVibrate(){
		// Cancels whichever vibrator was cached last, either at class load or by the latest
		// startVibrate.
		_vibrator.cancel();
	}
	
	/**
	 * 设置当前屏幕的亮度
	 * 0-1
	 * @param brightness
	 */
	@SuppressWarnings("unused")
	public static void setScreenBrightness(final float brightness){
		// Window attributes may only be changed on the UI thread, so the change is posted rather
		// than applied on the caller's thread.
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Window window = Cocos2dxHelper.getActivity().getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				// A value of -1 removes the override and hands brightness back to the system; any
				// other value outside 0..1, such as 1.5 or -0.2, becomes full brightness 1.
				if (brightness == -1) {
					params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				}else{
					float value = brightness;
					if (value < 0 || value > 1) {
						value = 1;
					}
					params.screenBrightness = value;
				}
				window.setAttributes(params);
			}
		});
	}
	
	/**
	 * 得到当前屏幕亮度
	 */
	public static float getScreenBrightness(){
		WindowManager.LayoutParams lp = Cocos2dxHelper.getActivity().getWindow().getAttributes();
		// Returns the window's override value, which is -1 when no override is set, not the system
		// brightness.
		return lp.screenBrightness;
	}
	
	/**
	 * 获取电池状态
	 */
	public static int getBatteryStauts(){
		// Registering a null receiver returns the last sticky battery-changed intent without
		// subscribing to later updates.
		Intent batteryStatus = Cocos2dxHelper.getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		// If the status extra is missing, this falls back to unknown.
		return batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
	}
	
	/**
	 * 获取电池电量0-1
	 */
	public static float getBatteryQuantity(){
		Intent batteryStatus = Cocos2dxHelper.getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 1);

		Log.d("getBatteryQuantity", "currLevel:" + level +" total" + scale);
		// The scale defaults to 1, so a missing extra cannot cause a division by zero. For
		// example, level 57 with scale 100 gives 0.57.
		return level / (float)scale;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static void takePhoto(final int imageId){
		
	}
	
	/**
	 * The request code that marks gallery results inside the shared listener.
	 */
	private static int LOCAL_PHOTO = 0x0c08;
	private static PreferenceManager.OnActivityResultListener _local_photo;
	public static void localPhoto(final int imageId){
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Cocos2dxHelper.getActivity().startActivityForResult(intent, LOCAL_PHOTO);
		
		// The null check makes sure the listener is built and registered only once, so repeated
		// picks do not stack duplicate listeners.
		if (_local_photo == null) {
			_local_photo = new PreferenceManager.OnActivityResultListener() {
				
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					// Results for other request codes, and cancelled picks, do nothing but still
					// return true.
					if (requestCode == LOCAL_PHOTO) // pick from album
		            {
		                if (resultCode == Activity.RESULT_OK) // pick successfully
		                {
		                	Cursor cursor = Cocos2dxHelper.getActivity().getContentResolver().query(data.getData(), null, null, null, null);

		                	if(cursor != null && cursor.moveToFirst()) {
			                    // The DATA column holds the picked image's file path, which is
			                    // then decoded into a bitmap.
			                    String image = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			                    Bitmap bm = BitmapFactory.decodeFile(image);
			                    
			                    File file = new File(Cocos2dxHelper.getCocos2dxWritablePath()+"/tmpimage/");
			                    if (!file.exists()){
			                    	file.mkdirs();
			                    }
			                    
			                    // Every pick writes to the same tmp.png and replaces the previous
			                    // picture.
			                    File fileImage = new File(Cocos2dxHelper.getCocos2dxWritablePath()+"/tmpimage/tmp.png");
			                    // An item without a readable file decodes to null and leaves no picture.
			                    if (bm != null) {
			                    	try {
			                    		FileOutputStream out = new FileOutputStream(fileImage);
			                    		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			    						out.flush();
			    						out.close();
			                    	} catch (FileNotFoundException e) {
			                    		e.printStackTrace();
			                    	} catch (IOException e) {
			                    		e.printStackTrace();
			                    	}
			                    }
		                	}
		                	// The cursor is closed whether or not a row was found.
		                	if (cursor != null) {
		                		cursor.close();
		                	}
		                }
		            }
					return true;
				}
			};
			Cocos2dxHelper.addOnActivityResultListener(_local_photo);
		}
		
		
	}
	
	private native static void nativeSavePhotoImage(String path);
	public static void saveImageToPhotoWithPath(final String name, final int imageId){
	}
	
	public static void startLocation(final int type){
		
	}
	
	private native static void nativeLocationInfo(String info);
	
	////////////////////////////////////////////////
	private static final String EXP_PATH = "/Android/obb/";
	
	/**
	 * Builds "<external root>/Android/obb/<package>/main.<versionCode>.<package>.obb". For
	 * example, version 12 of com.a.b gives ".../Android/obb/com.a.b/main.12.com.a.b.obb". It
	 * returns an empty string when storage is not mounted, the package's obb directory is missing,
	 * or the version code is not positive; only the directory's existence is checked.
	 */
	public static String getAPKExpansionZipFilePath() {
    	
    	Log.d("getAPKExpansionZipFilePath", "aaaaa1");
    	
    	String packageName;
    	String expPath = "";
    	boolean isMainPackExist = false;
    	
    	packageName = Cocos2dxHelper.getActivity().getPackageName();
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		File rootPath = Environment.getExternalStorageDirectory();
    		File expansionFilePath = new File(rootPath.toString() + EXP_PATH + packageName);

    		
    		int versionCode = getVersionCode(Cocos2dxHelper.getActivity());
    		
    		Log.d("getAPKExpansionZipFilePath", "aaaaa4" + rootPath.toString() + EXP_PATH + packageName);
    		isMainPackExist = expansionFilePath.exists();
    		if (isMainPackExist && versionCode > 0) {
    			expPath = expansionFilePath + File.separator + "main." + versionCode + "." + packageName + ".obb";
    		}
    	}
    	
    	Log.i("getAPKExpansionZipFilePath", expPath);
    	
    	return expPath;
    }
	
	/**
	 * Returns 0 when the package lookup throws, and getAPKExpansionZipFilePath treats 0 as "no
	 * expansion file".
	 */
	public synchronized static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
        	versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
	public static void copyToClipboard(final String text) {
		try {
			// The try only covers posting the task; an exception thrown inside run happens later
			// on the UI thread and is not caught here.
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {            
			    @Override
			    public void run() {
			    	ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			        // "text" is the clip's label; the clip itself carries the caller's string.
			        ClipData clipData = ClipData.newPlainText("text", text);
			        clipboard.setPrimaryClip(clipData);
			    }
			});

        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
