/*
 * Singleton manager for the type-4 share plugin, reached only through the inherited callFunction
 * and getPluginsDetails.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IPlugin;
import com.u8.sdk.PluginFactory;

public class U8Share extends U8PluginManager<IPlugin> {

	private static U8Share instance;

	private U8Share() {
		super(PluginFactory.TYPE_SHARE, IPlugin.class);
	}

	public static U8Share getInstance() {
		if (instance == null) {
			instance = new U8Share();
		}
		return instance;
	}
}
