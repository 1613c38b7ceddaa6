package com.u8.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The game activity's lifecycle and results, as U8SDK forwards them.
 */
public interface IActivityCallback {

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onCreate();

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onNewIntent(Intent intent);

	void onConfigurationChanged(Configuration newConfig);

	void onBackPressed();
}
