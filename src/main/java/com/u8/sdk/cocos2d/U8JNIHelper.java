package com.u8.sdk.cocos2d;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Hands the SDK's results to the game's native code.
 */
public class U8JNIHelper {

	/** the game's native side of each result */
	public static native void nativeCallback(int code, int resultCode, String data);

	/** Calls the native side on the GL thread, where the game's code runs. */
	public static void CocosCallbackHelper(final int code, final int resultCode, final String data) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeCallback(code, resultCode, data);
			}
		});
	}
}
