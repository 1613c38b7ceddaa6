/*
 * Static helpers that native code can call for device features: vibration, the clipboard, battery
 * level and status, screen brightness, and saving a gallery photo into the writable path. Each one
 * goes through the current activity from Cocos2dxHelper, and window and clipboard changes are
 * posted to the UI thread.
 */
package org.cocos2dx.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;

public class SystemTool {
	/**
	 * Request code that the gallery listener in localPhoto matches on.
	 */
	private static int LOCAL_PHOTO = 3080;
	/**
	 * Fetched when the class initializes, so the activity must already exist by then. startVibrate
	 * fetches the service again, and stopVibrate cancels whichever instance was fetched last.
	 */
	private static Vibrator _vibrator = (Vibrator)Cocos2dxHelper.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	public static void startVibrate(){
		_vibrator = (Vibrator)Cocos2dxHelper.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		// Durations in milliseconds alternate off and on: 100 off, 400 on, 100 off, 400 on. Repeat
		// index 2 loops from the second pause, so vibration continues until stopVibrate.
		long[] pattern = {100, 400, 100, 400};
		_vibrator.vibrate(pattern, 2);
	}

	public static void stopVibrate(){
		_vibrator.cancel();
	}

	@SuppressLint("NewApi")
	public static void copyToClipboard(final String text) {
		try {
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					((ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE))
							.setPrimaryClip(ClipData.newPlainText("text", text));
				}
			});
		} catch (Exception e){
			e.printStackTrace();
		}
	}

    public static float getBatteryQuantity(){
		// With a null receiver this returns the last sticky battery intent, read on each call so
		// the values follow the battery.
		Intent batteryIntent = Cocos2dxHelper.getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Level divided by scale gives a fraction from 0 to 1; for example, level 45 of scale 100
		// gives 0.45. Missing extras give 0/1, which is 0.
		return (float) batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)/batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
	}

	public static int getBatteryStauts(){
		Intent batteryIntent = Cocos2dxHelper.getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Returns BatteryManager's status constant, such as charging or full, or
		// BATTERY_STATUS_UNKNOWN when the extra is absent.
		return batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
	}

    public static float getScreenBrightness(){
        float result = 0;
        try {
            result = Settings.System.getInt(Cocos2dxHelper.getActivity().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // The setting runs from 0 to 255 and is scaled to 0 to 1; for example, 128 gives about
        // 0.5. An unreadable setting gives 0.
        return result / 255;
    }

    public static void setScreenBrightness(final float value) {
        // Window attributes are changed on the UI thread, so a call from the render thread
        // returns before the change takes effect.
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = Cocos2dxHelper.getActivity().getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // -1 hands brightness back to the system. Other values are taken on a 0 to 255
                // scale, with 0 or less raised to 1 to keep the result above zero; for example, 51
                // becomes 0.2.
                if (value == -1){
                    lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                }else{
                    lp.screenBrightness = (value <= 0 ? 1 : value) / 255f;
                }
                window.setAttributes(lp);
            }
        });
    }

	//拍照
	public static void takePhoto(int callback){

	}

	static private PreferenceManager.OnActivityResultListener _local_photo;
	private static native void nativeSavePhotoImage(String str);
	private static native void nativeLocationInfo(String locationInfo);
	//本地照片
	public static void localPhoto(int callback){
		// Opens the gallery. The listener below decodes the chosen image at full size and writes
		// it as PNG to tmpimage/tmp.png under the writable path, overwriting any earlier file.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Cocos2dxHelper.getActivity().startActivityForResult(intent, LOCAL_PHOTO);
		
		// The listener is registered on the first call only; later calls just start the picker
		// again.
		if (_local_photo == null){
			_local_photo = new PreferenceManager.OnActivityResultListener() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					if (requestCode == LOCAL_PHOTO && resultCode == Activity.RESULT_OK){
						Uri selectImage = data.getData();
						ContentResolver contentResolver = Cocos2dxHelper.getActivity().getContentResolver();
				        Cursor cursor = contentResolver.query(selectImage, null, null, null, null);
				        if (cursor != null && cursor.moveToFirst()) {
					        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					        Bitmap bit = BitmapFactory.decodeFile(path);
					        File dir = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/tmpimage/");
					        if (!dir.exists())
					        {
					        	dir.mkdirs();  
					        }

					        File file = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/tmpimage/tmp.png");
					        // An item without a readable file decodes to null and leaves no picture.
					        if (bit != null) {
					        	try{
					                FileOutputStream out = new FileOutputStream(file);
					                bit.compress(Bitmap.CompressFormat.PNG, 100, out);
					                out.flush();
					                out.close();
					            }catch (FileNotFoundException e) {   
					                 e.printStackTrace();
					            }catch (IOException e) {
					                e.printStackTrace();
					            }
					        }
				        }
				        if (cursor != null) {
				        	cursor.close();
				        }
					}

					// The listener returns true for every request code, whether or not it handled
					// the result.
					return true;
				}
			};

			Cocos2dxHelper.addOnActivityResultListener(_local_photo);
		}
	}

	//保存图片到手机内存
	public static void saveImageToPhotoWithPath(String path, int callback){

	}

	//开始定位位置
	public static void startLocation(int callback){

	}
}
