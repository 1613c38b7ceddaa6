package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * An application listener named in the manifest's meta-data; U8SDK hands it the application's
 * start.
 */
public interface IApplicationListener {

	void onProxyAttachBaseContext(Context base);

	void onProxyCreate();

	void onProxyConfigurationChanged(Configuration config);
}
