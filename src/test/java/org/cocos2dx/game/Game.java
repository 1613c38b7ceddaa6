package org.cocos2dx.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.u8.sdk.U8SDK;
import com.u8.sdk.cocos2d.U8JNIHelper;
import com.u8.sdk.server.SdkServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.cocos2dx.utils.QiNiu;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The game's native side, as Robolectric shadows of the native methods, and the waits of the
 * example and the tests.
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
