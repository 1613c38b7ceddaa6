/*
 * Singleton manager for the type-3 push plugin, reached only through the inherited callFunction
 * and getPluginsDetails.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IPlugin;
import com.u8.sdk.PluginFactory;

public class U8Push extends U8PluginManager<IPlugin> {

	private static U8Push instance;

	private U8Push() {
		super(PluginFactory.TYPE_PUSH, IPlugin.class);
	}

	public static U8Push getInstance() {
		if (instance == null) {
			instance = new U8Push();
		}
		return instance;
	}
}
