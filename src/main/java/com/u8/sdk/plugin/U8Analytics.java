/*
 * Singleton manager for the type-5 analytics plugin; it forwards role data and paid orders to it.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IAnalytics;
import com.u8.sdk.PayParams;
import com.u8.sdk.PluginFactory;
import com.u8.sdk.UserExtraData;

public class U8Analytics extends U8PluginManager<IAnalytics> {

	private static U8Analytics instance;

	private U8Analytics() {
		super(PluginFactory.TYPE_ANALYTICS, IAnalytics.class);
	}

	public static U8Analytics getInstance() {
		if (instance == null) {
			instance = new U8Analytics();
		}
		return instance;
	}

	public void submitExtraData(UserExtraData extraData) {
		// null when nothing is listed, the class is not an IAnalytics, or init has not run; the
		// call is then dropped.
		if (plugin != null) {
			plugin.submitExtraData(extraData);
		}
	}

	public void onPaySuccess(PayParams payParams) {
		if (plugin != null) {
			plugin.onPaySuccess(payParams);
		}
	}
}
