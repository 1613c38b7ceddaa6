/*
 * Singleton manager for the type-8 general plugin; it adds nothing to U8PluginManager, so the
 * plugin is reached only through callFunction and getPluginsDetails.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IPlugin;
import com.u8.sdk.PluginFactory;

public class U8GeneralPlugin extends U8PluginManager<IPlugin> {

	private static U8GeneralPlugin instance;

	private U8GeneralPlugin() {
		super(PluginFactory.TYPE_GENERAL, IPlugin.class);
	}

	public static U8GeneralPlugin getInstance() {
		if (instance == null) {
			instance = new U8GeneralPlugin();
		}
		return instance;
	}
}
