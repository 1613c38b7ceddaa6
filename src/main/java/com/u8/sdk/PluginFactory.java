package com.u8.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the SDK settings and the plugin list from the assets, and creates the plugin that the list
 * names for a type.
 */
public class PluginFactory {

	public static final int TYPE_USER = 1;
	public static final int TYPE_PAY = 2;
	public static final int TYPE_PUSH = 3;
	public static final int TYPE_SHARE = 4;
	public static final int TYPE_ANALYTICS = 5;
	public static final int TYPE_DOWNLOAD = 6;
	public static final int TYPE_ADTRACKING = 7;
	public static final int TYPE_GENERAL = 8;

	private static final String SDK_CONFIG = "sdk_config.properties";
	private static final String PLUGIN_CONFIG = "plugin_config.json";

	private static PluginFactory instance;

	/** The plugin list: one object a plugin, with its "type" and the class "name". */
	JSONArray plugins = new JSONArray();

	public static PluginFactory getInstance() {
		if (instance == null) {
			instance = new PluginFactory();
		}
		return instance;
	}

	public void loadPluginInfo(Context context) {
		try (InputStream in = context.getAssets().open(PLUGIN_CONFIG)) {
			plugins = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

	public SDKParams getSDKParams(Context context) {
		try (InputStream in = context.getAssets().open(SDK_CONFIG)) {
			return new SDKParams(in);
		} catch (IOException e) {
			e.printStackTrace();
			return new SDKParams();
		}
	}

	/** The application's meta-data from the manifest; an empty Bundle when it has none. */
	public Bundle getMetaData(Context context) {
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData != null) {
				return metaData;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new Bundle();
	}

	/**
	 * The shared instance (its static getInstance()) of the first plugin listed for the type, or
	 * null when none is listed or it can't be made.
	 */
	public Object initPlugin(int type) {
		List<JSONObject> listed = listed(type);
		if (listed.isEmpty()) {
			return null;
		}
		try {
			return Class.forName(listed.get(0).getString("name")).getMethod("getInstance").invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** One JSON object string for each plugin listed for the type. */
	public List<String> getPluginsDetails(int type) {
		List<String> details = new ArrayList<String>();
		for (JSONObject plugin : listed(type)) {
			details.add(plugin.toString());
		}
		return details;
	}

	private List<JSONObject> listed(int type) {
		List<JSONObject> listed = new ArrayList<JSONObject>();
		for (int i = 0; i < plugins.length(); i++) {
			JSONObject plugin = plugins.optJSONObject(i);
			if (plugin != null && plugin.optInt("type") == type) {
				listed.add(plugin);
			}
		}
		return listed;
	}
}
