/*
 * Forwards each lifecycle step and activity result of the game's activity to the U8SDK singleton,
 * always after the matching super call, so the SDK hears of a step once the activity has been
 * through it. onCreate hands the activity to Cocos2dxHelper before U8SDK.onCreate, and results go
 * to both U8SDK and Cocos2dxHelper, which is how picked and captured images in the upload and
 * photo tests reach the helpers.
 */
package org.cocos2dx.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.u8.sdk.U8SDK;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * The game's activity, as the game writes it: it hands itself to the engine and forwards its
 * lifecycle and results to U8SDK and the engine.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		U8SDK.getInstance().onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		U8SDK.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		U8SDK.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		U8SDK.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		U8SDK.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		U8SDK.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		U8SDK.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		U8SDK.getInstance().onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		U8SDK.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		U8SDK.getInstance().onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
		// Both get every result; nothing here filters by request code.
		Cocos2dxHelper.onActivityResult(requestCode, resultCode, data);
	}
}
