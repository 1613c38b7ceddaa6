package com.u8.sdk.plugin;

import com.u8.sdk.IPlugin;
import com.u8.sdk.PluginFactory;

import java.util.List;

/**
 * What the plugin managers share: the plugin that the plugin list names for their type. While
 * none is listed, their calls do nothing.
 */
abstract class U8PluginManager<T> {

	private final int type;
	private final Class<T> pluginClass;
	protected T plugin;

	U8PluginManager(int type, Class<T> pluginClass) {
		this.type = type;
		this.pluginClass = pluginClass;
	}

	public void init() {
		Object listed = PluginFactory.getInstance().initPlugin(type);
		plugin = pluginClass.isInstance(listed) ? pluginClass.cast(listed) : null;
	}

	public void callFunction(int funcCode, String arg) {
		if (plugin instanceof IPlugin) {
			((IPlugin) plugin).callFunction(funcCode, arg);
		}
	}

	public List<String> getPluginsDetails() {
		return PluginFactory.getInstance().getPluginsDetails(type);
	}
}
