/*
 * Each of the three Application callbacks calls the superclass first, then forwards to the U8SDK
 * singleton together with this application.
 */
package com.u8.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The application class the manifest names: hands the application's start to U8SDK.
 */
public class U8Application extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		// The superclass attaches the base context before U8SDK receives it, so the SDK is handed
		// an application that is already attached.
		super.attachBaseContext(base);
		U8SDK.getInstance().onAppAttachBaseContext(this, base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		U8SDK.getInstance().onAppCreate(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		U8SDK.getInstance().onAppConfigurationChanged(this, newConfig);
	}
}
