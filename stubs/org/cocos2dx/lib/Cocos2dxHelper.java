/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper (the engine is the game's, not this
 * project's): it holds the game's activity, gives the writable path (the activity's files folder),
 * runs GL-thread work on one thread of its own, and keeps the activity-result listeners that the
 * game's activity hands its results to.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxHelper {

	private static Activity sActivity;
	private static final List<PreferenceManager.OnActivityResultListener> sResultListeners =
			new CopyOnWriteArrayList<PreferenceManager.OnActivityResultListener>();
	private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "GLThread");
		thread.setDaemon(true);
		return thread;
	});

	/** The game's activity calls this in its onCreate. */
	public static void init(Activity activity) {
		sActivity = activity;
	}

	public static Activity getActivity() {
		return sActivity;
	}

	public static String getCocos2dxWritablePath() {
		return sActivity.getFilesDir().getAbsolutePath();
	}

	public static void runOnGLThread(Runnable runnable) {
		sGLThread.execute(runnable);
	}

	public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
		sResultListeners.add(listener);
	}

	/** The game's activity hands each of its results here. */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (PreferenceManager.OnActivityResultListener listener : sResultListeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
