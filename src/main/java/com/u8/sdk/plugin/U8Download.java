/*
 * Singleton manager for the type-6 download plugin; it adds nothing to U8PluginManager, so the
 * plugin is reached only through callFunction and getPluginsDetails.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IPlugin;
import com.u8.sdk.PluginFactory;

public class U8Download extends U8PluginManager<IPlugin> {

	private static U8Download instance;

	private U8Download() {
		super(PluginFactory.TYPE_DOWNLOAD, IPlugin.class);
	}

	public static U8Download getInstance() {
		if (instance == null) {
			instance = new U8Download();
		}
		return instance;
	}
}
