package org.cocos2dx.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.u8.sdk.U8SDK;
import com.u8.sdk.cocos2d.U8JNIHelper;
import com.u8.sdk.server.SdkServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.cocos2dx.utils.QiNiu;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The game's native side, as Robolectric shadows of the native methods, a gallery, the SDK server
 * stand-in, and the waits of the example and the tests.
 */
public class Game {

	/** what the native side received: "code/resultCode data", or "uploadId/ret msg" */
	public static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	private static SdkServer sdkServer;

	@Implements(U8JNIHelper.class)
	public static class SdkNative {
		@Implementation
		protected static void nativeCallback(int code, int resultCode, String data) {
			received.add(code + "/" + resultCode + " " + data);
		}
	}

	@Implements(QiNiu.class)
	public static class UploadNative {
		@Implementation
		protected static void QiNiuUpdateCallback(int uploadId, int ret, String msg) {
			received.add(uploadId + "/" + ret + " " + msg);
		}
	}

	/** The gallery: each picked image's row gives the file at path. */
	public static class Photos extends ContentProvider {
		public static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Picks the image at path in the gallery for the activity's last pick request. */
	public static void pick(Activity activity, String path) {
		Photos.path = path;
		Robolectric.setupContentProvider(Photos.class, "photos");
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
	}

	/** Writes a w x h PNG image to file. */
	public static File image(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The SDK server stand-in at the settings' sdk_url, started once. */
	public static SdkServer sdkServer() throws Exception {
		if (sdkServer == null) {
			sdkServer = new SdkServer(U8SDK.getInstance().getSdkURL(), U8SDK.getInstance().getAppKey());
		}
		return sdkServer;
	}

	/** Runs the main looper until found gives something, and returns that. */
	public static <T> T waitFor(Callable<T> found) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = found.call();
			if (result != null) {
				return result;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until the native side receives what starts with prefix, skipping what comes before. */
	public static String await(String prefix) throws Exception {
		return waitFor(() -> {
			String next;
			while ((next = received.poll()) != null) {
				if (next.startsWith(prefix)) {
					return next;
				}
			}
			return null;
		});
	}
}
