/*
 * Uploads an image or file on behalf of native code through UploadManager and reports the result
 * to the native QiNiuUpdateCallback. startUploadImageFile admits one upload at a time and records
 * its id, token and path in static fields. It then runs uploadImageFile on the UI thread, which
 * reads a file, captures the window, or starts a camera or gallery activity whose result arrives
 * in a shared listener. Image files are decoded with sampling, rotated by their EXIF orientation
 * and compressed in quality steps before uploadImageData sends the bytes. Results reported through
 * uploadCallback clear the static fields, so the next start is accepted.
 */
package org.cocos2dx.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class QiNiu {
	/**
	 * Request codes passed to startActivityForResult; the activity-result listener uses them to
	 * tell a gallery pick from a camera capture.
	 */
	private static final int PICK_PHOTO = 99842;
	private static final int TAKE_PHOTO = 99841;
	//INTERFACE
	/*
	startUploadImageFile
	    params:
	        uploadId: id passed back in the callback
	        key: json string holding "qiniuToken"
	        opType: upload op type (UPLOAD_OP_TYPE_*)
	        filePath: only support local files
	uploadCallback
	    params:
	        uploadId   :  opid
	        resultcode ： result code
	        msg        :  msg
	setUploadOptions
	    params:
	        maxlength: max imagedata size
	        mincompress: lowest compress quality
	        width, height: stored size limits
	        format: 0 jpeg, 1 png
	*/

	static private int _maxFileSize = 1024 * 1024;
	/**
	 * Size limits read by getScaleOptions and getCompressDataFromBitmap; setUploadOptions
	 * overwrites them, and the new values stay in force for every later upload.
	 */
	static private int _maxWidth = 1136;
	static private int _maxHeight = 640;
	/**
	 * Quality floor for the compression loop; once quality reaches it, the loop stops even if the
	 * data is still larger than _maxFileSize.
	 */
	static private int _minCompress = 50;
	static private Bitmap.CompressFormat _compressFormat = Bitmap.CompressFormat.JPEG;
	/**
	 * A single UploadManager instance is shared by all uploads.
	 */
	static UploadManager _uploadManager = new UploadManager();


	/**
	 * Implemented in native code. It receives the upload id, a result code and a message. The code
	 * is 0 on success, -1 to -4 for local errors, and otherwise the HTTP status. On success the
	 * message is the stored key.
	 */
	public static native void QiNiuUpdateCallback(int uploadId,  int ret, String msg);
	/**
	 * Turns on the decor view's drawing cache and returns that cache, so the bitmap holds the
	 * window's current content.
	 */
	public static Bitmap capture(Activity activity) {
		activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
		return activity.getWindow().getDecorView().getDrawingCache();
	}

	/**
	 * Resetting these fields is what lets startUploadImageFile accept the next request, because it
	 * checks _uploadid, _token and _filePath before starting.
	 */
	static void cleanUploadData(){
		_filetime = 0;
		_uploadid = 0;
		_token = null;
		_filePath = null;
	}

	/**
	 * An empty path or token, or a file that cannot be decoded, is reported as -1 "filepath
	 * error". Otherwise the image is decoded scaled down, rotated upright, compressed and
	 * uploaded.
	 */
	static void compressAndUploadImageFile(int uploadId, String token, String filePath){
		if (filePath == null || filePath.length() <= 0 || token == null || token.length() <= 0){
			uploadCallback(uploadId, -1, "filepath error");
			return;
		}

		Bitmap bitmap = getBitmapFromFile(filePath);
		if (bitmap != null){
			int degree = readPictureDegree(filePath);

			bitmap = rotateBitmap(degree, bitmap);
			byte[] data = getCompressDataFromBitmap(bitmap);
			uploadImageData(uploadId, data, token);

		}else{
			uploadCallback(uploadId, -1, "filepath error");
		}
	}


	/**
	 * On OutOfMemoryError the sample size is doubled and the decode is tried once more; for
	 * example, 4 becomes 8, which quarters the pixel count. Other exceptions are printed and null
	 * is returned.
	 */
	public static Bitmap getBitmapFromFile(String filePath){
		BitmapFactory.Options opts = null;
		Bitmap bitmap = null;
		try {
			opts = getScaleOptions(filePath);
			bitmap = BitmapFactory.decodeFile(filePath, opts);
		} catch (OutOfMemoryError e) {
			opts.inSampleSize += opts.inSampleSize;
			bitmap = BitmapFactory.decodeFile(filePath, opts);
		} catch(Exception e){
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Encodes at quality 100, then at 90, 80 and so on while the output exceeds _maxFileSize and
	 * quality is still above _minCompress. With the defaults, the last attempt is at 50.
	 */
	public static byte[] getCompressDataFromBitmap(Bitmap bitmap){
		ByteArrayOutputStream baos=new ByteArrayOutputStream();

		int quality = 100;
		bitmap.compress(_compressFormat, quality, baos);
        while ( baos.toByteArray().length > _maxFileSize && quality > _minCompress) {
			// Reset discards the previous attempt, so the next length check measures only the new
			// encoding.
			baos.reset();
			quality -= 10;
			bitmap.compress(_compressFormat, quality, baos);
        }

		return baos.toByteArray();
	}

	/**
	 * The sample size is the larger of height/_maxHeight and width/_maxWidth (640 and 1136 unless
	 * setUploadOptions changed them), truncated and at least 1. A 4000x3000 photo gives
	 * max(4, 3) = 4 and decodes at about 1000x750. Small images keep 1.
	 */
	public static BitmapFactory.Options getScaleOptions(String imagePath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight without allocating pixels.
		// inJustDecodeBounds is cleared before returning so that the caller's decode produces a
		// bitmap.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		int height = opts.outHeight;
		int width  = opts.outWidth;
		opts.inSampleSize = Math.max(Math.max(1, (int) (height / (float) _maxHeight)), Math.max(
				1, (int) (width / (float) _maxWidth)));
		opts.inJustDecodeBounds = false;

		return opts;
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, including the
	 * mirrored orientations, gives 0, and an unreadable file is printed and also gives 0.
	 */
	public static int readPictureDegree(String imagePath) {
		int degree  = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(imagePath);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;

				default:
					degree = 0;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return degree;
	}

	/**
	 * Returns a new bitmap rotated by angle and recycles the input. If the rotated copy cannot be
	 * allocated, the input is returned unchanged. Callers must not use the bitmap they passed in
	 * unless the same object comes back.
	 */
	public static Bitmap rotateBitmap(int angle , Bitmap bitmap) {
		Matrix m = new Matrix();
		m.postRotate(angle);

		Bitmap rotated = null;
		try {
			rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}  catch(OutOfMemoryError e) {
		}

		if (rotated == null)
			rotated = bitmap;

		// The identity check keeps the bitmap from being recycled when it is the one returned,
		// which covers the fallback above.
		if(bitmap!=rotated){
			bitmap.recycle();
		}
		return rotated;
	}



	/**
	 * Format 0 selects JPEG and 1 selects PNG. Any other value keeps the current format, but the
	 * size and quality limits are still replaced.
	 */
	static void setUploadOptions(int maxlength, int mincompress, int width, int height, int format){
		_maxFileSize    = maxlength;
		_minCompress	= mincompress;
		_maxWidth	    = width;
		_maxHeight	    = height;
		if (format == 0)
			_compressFormat = Bitmap.CompressFormat.JPEG;
		else if (format == 1)
			_compressFormat = Bitmap.CompressFormat.PNG;
	}

	/**
	 * State of the single pending upload. _filetime records when it started, for the 15-second
	 * expiry in startUploadImageFile.
	 */
	static private long _filetime;
	static private int _uploadid;
	static private String _token;
	static private String _filePath;


	/**
	 * key must be JSON with a "qiniuToken" string, and malformed JSON is reported as -4. The id,
	 * token and path are stored before uploadImageFile is posted, because the activity-result
	 * listener reads them back later.
	 */
	static void startUploadImageFile(int uploadId, String key, int opType, String filePath){
		if (_uploadid == 0 && _token == null && _filePath == null){
			_filetime = System.currentTimeMillis();
			try {
				JSONObject json = new JSONObject(key);
				_uploadid = uploadId;
				_token = json.getString("qiniuToken");
				_filePath = filePath;

				Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						uploadImageFile(uploadId, _token, opType, filePath);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("QiNiu", "aaaaa:" + key.length());
				uploadCallback(uploadId, -4, "json error");
			}
		}
		else{
			// a stale upload older than 15 seconds is dropped
			if (System.currentTimeMillis() - _filetime > 15000){
				cleanUploadData();
			}

			// The new request is refused even when stale state was just cleared, so the caller
			// must retry. This reply goes straight to native code on the calling thread, not
			// through uploadCallback.
			QiNiuUpdateCallback(uploadId, -1, "wait a moment");
		}
	}


	/**
	 * Clears the pending state first, then posts the native callback to the GL thread, so native
	 * code receives every result reported here on its rendering thread.
	 */
	static void uploadCallback(int uploadId, int ret, String msg){
		cleanUploadData();

		Cocos2dxHelper.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				QiNiuUpdateCallback(uploadId, ret, msg);
			}
		});
	}

	/**
	 * Sends the bytes with a null key and carries the upload id as the custom parameter "x:phone".
	 * Success reports 0 with the "key" from the response; failure reports info.statusCode and
	 * info.error.
	 */
	static void uploadImageData(final int uploadid, byte[] data, String token) {
		Log.i("QiNiu", "uploadImageData++++");
		HashMap<String, String> params = new HashMap<String, String>();

		Log.i("QiNiu", "uploadImageData: uploadid" + uploadid);

		if (data != null){
			Log.i("QiNiu", "uploadImageData: data:" + data.length);
		}
		if (token != null){
			Log.i("QiNiu", "uploadImageData: token length:" + token.length());
		}

		params.put("x:phone", "" + uploadid);

		_uploadManager.put(data, null, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {

				Log.i("QiNiu", "key:" + key);
				Log.i("QiNiu", "info:" + info);

				cleanUploadData();

				if (info.isOK() && response != null){
					try {
						uploadCallback(uploadid, 0, response.getString("key"));
					} catch (JSONException e) {
						e.printStackTrace();
						uploadCallback(uploadid, -4, "json error");
					}
				}
				else{
					uploadCallback(uploadid, info.statusCode, info.error);
				}
			}
		}, new UploadOptions(params, null, false, null, null));
	}


	/**
	 * Reads the whole file into memory in 1024-byte chunks. A missing file throws
	 * FileNotFoundException; read errors are printed and rethrown after the stream is closed.
	 */
	public static byte[] toByteArray(String filename) throws IOException {

		File f = new File(filename);
		if (!f.exists()) {
			throw new FileNotFoundException(filename);
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream((int) f.length());
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(f));
			int buf_size = 1024;
			byte[] buffer = new byte[buf_size];
			int len = 0;
			while (-1 != (len = in.read(buffer, 0, buf_size))) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bos.close();
		}
	}

	/**
	 * Values for startUploadImageFile's opType. An unknown value matches no case, so nothing is
	 * uploaded or reported, and the pending state stays until the 15-second expiry.
	 */
	public static final int UPLOAD_OP_TYPE_FILE = 0;
	public static final int UPLOAD_OP_TYPE_TAKE_PHOTO = 1;
	public static final int UPLOAD_OP_TYPE_LOCAL_PHOTO = 2;
	public static final int UPLOAD_OP_TYPE_LOCAL_CAPTURESCREEN = 3;

	/**
	 * The file and screen-capture cases finish here. The camera and gallery cases only start an
	 * activity, and the upload continues in the result listener.
	 */
	static void uploadImageFile(int uploadId, String token, int uploadOpType, String filePath){
		switch (uploadOpType){
			case UPLOAD_OP_TYPE_FILE:
				try {
					// Only names ending in png, jpg or jpeg, all lower or all upper case, are
					// decoded and recompressed. Other files are uploaded byte for byte.
					if (filePath.endsWith("png") || filePath.endsWith("PNG") || filePath.endsWith("JPG") || filePath.endsWith("jpg")
							|| filePath.endsWith("jpeg") || filePath.endsWith("JPEG")){
						compressAndUploadImageFile(uploadId, token, filePath);
					}
					else{
						try {
							byte[] data = toByteArray(filePath);
							uploadImageData(uploadId, data, token);
						} catch (IOException e) {
							e.printStackTrace();
							uploadCallback(uploadId, -2, "error");
						}
					}
				}
				catch (Exception e){
					uploadCallback(uploadId, -2, "nonsupport");
				}

				break;
			case UPLOAD_OP_TYPE_TAKE_PHOTO:
				try {
					Intent dialogIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					String path = Environment.getExternalStorageDirectory().getPath() + "/" + Cocos2dxHelper.getActivity().getPackageName();
					File dir = new File(path);
					if (!dir.exists()) {
						dir.mkdir();
					}

					// The camera writes to this fixed file under external storage, named after the
					// package. _filePath is replaced so the listener can read the photo from here,
					// and each capture overwrites the previous one.
					_filePath = path +  "/tmpphoto.png";

					File tmpFile = new File(_filePath);
					dialogIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
					Cocos2dxHelper.getActivity().startActivityForResult(dialogIntent, TAKE_PHOTO);
				}
				catch (Exception e){
					uploadCallback(uploadId, -2, "nonsupport");
				}
				break;
			case UPLOAD_OP_TYPE_LOCAL_PHOTO:
				try {
					// Opens a gallery pick limited to images; the listener later resolves the
					// returned content URI to a file path.
					Intent dialogIntent = new Intent(Intent.ACTION_PICK, null);
					dialogIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					Cocos2dxHelper.getActivity().startActivityForResult(dialogIntent, PICK_PHOTO);
				}
				catch (Exception e){
					uploadCallback(uploadId, -2, "nonsupport");
				}
				break;
			case UPLOAD_OP_TYPE_LOCAL_CAPTURESCREEN:
				try {
					// The window capture is uploaded without rotation or scaling; only the quality
					// steps apply.
					Bitmap bitmap = capture(Cocos2dxHelper.getActivity());
					if (bitmap != null){
						byte[] data = getCompressDataFromBitmap(bitmap);
						uploadImageData(uploadId, data, token);

					}else{
						uploadCallback(uploadId, -1, "filepath error");
					}
				}
				catch (Exception e){
					uploadCallback(uploadId, -2, "nonsupport");
				}
				break;
		}

		// The listener is created and registered on the first call only, and it serves all later
		// requests. Because it reads _uploadid, _token and _filePath when the result arrives,
		// those fields must still hold this request's values.
		if (_onActivityResultListener == null){
			_onActivityResultListener = new PreferenceManager.OnActivityResultListener() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					Log.i("QiNiu", "onActivityResult : requestCode" + requestCode);
					// The listener returns true for every request code, including codes it does
					// not handle.
					if (requestCode == PICK_PHOTO  || requestCode == TAKE_PHOTO){
						if(resultCode == Activity.RESULT_OK) {

							final int uploadid = _uploadid;
							Log.i("QiNiu", "onActivityResult : uploadid:" + uploadid);
							final String token  = _token;
							Log.i("QiNiu", "onActivityResult : token set:" + (token != null));

							String imageFilePath = "";

							// Reads the DATA column of the first row. If the query returns null or
							// no rows, the path stays "", which compressAndUploadImageFile reports
							// as -1.
							if (requestCode == PICK_PHOTO){
								// 获得图片的uri
								Uri uri = data.getData();

								ContentResolver contentResolver = Cocos2dxHelper.getActivity().getContentResolver();
								Cursor cursor = contentResolver.query(uri, null, null, null, null);
								if (cursor != null) {
									if (cursor.moveToNext()) {
										imageFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
									}

									cursor.close();
								}
							}
							else if (requestCode == TAKE_PHOTO){
								imageFilePath = _filePath;
							}

							Log.i("QiNiu", "onActivityResult : imageFilePath:" + imageFilePath);

							compressAndUploadImageFile(uploadid, token, imageFilePath);
						}

						else{
							// A cancelled or failed activity is reported as -3 "cancel" for the
							// stored id.
							uploadCallback(_uploadid, -3, "cancel");
						}
					}

					return true;
				}
			};
			Cocos2dxHelper.addOnActivityResultListener(_onActivityResultListener);
		}
	}

	static private PreferenceManager.OnActivityResultListener _onActivityResultListener;
}
