/*
 * Singleton manager for the type-7 ad-tracking plugin, taken from the first entry PluginFactory
 * lists for that type; each method forwards to it or does nothing.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IAdTracking;
import com.u8.sdk.PayParams;
import com.u8.sdk.PluginFactory;
import com.u8.sdk.UserExtraData;

public class U8AdTracking extends U8PluginManager<IAdTracking> {

	private static U8AdTracking instance;

	private U8AdTracking() {
		super(PluginFactory.TYPE_ADTRACKING, IAdTracking.class);
	}

	public static U8AdTracking getInstance() {
		if (instance == null) {
			instance = new U8AdTracking();
		}
		return instance;
	}

	public void onLogin(boolean isRegister, String userName, String registerSrc) {
		// plugin is null until init runs, and stays null if the listed class is not an
		// IAdTracking, so calls made then are dropped.
		if (plugin != null) {
			plugin.onLogin(isRegister, userName, registerSrc);
		}
	}

	public void submitExtraData(UserExtraData extraData) {
		if (plugin != null) {
			plugin.submitExtraData(extraData);
		}
	}

	public void pay(PayParams payParams) {
		if (plugin != null) {
			plugin.pay(payParams);
		}
	}

	public void onPaySuccess(PayParams payParams) {
		if (plugin != null) {
			plugin.onPaySuccess(payParams);
		}
	}
}
