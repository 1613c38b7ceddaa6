/*
 * Implements every IActivityCallback method with an empty body, so a subclass overrides only the
 * lifecycle events it handles and inherits no-ops for the rest.
 */
package com.u8.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * An IActivityCallback that does nothing, for callbacks that override only what they need.
 */
public class ActivityCallbackAdapter implements IActivityCallback {

	/**
	 * Both result codes and the Intent are ignored here; a subclass that starts activities for a
	 * result overrides this to read them.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onBackPressed() {
	}
}
