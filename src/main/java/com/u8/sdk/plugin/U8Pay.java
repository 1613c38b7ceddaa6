package com.u8.sdk.plugin;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;
import com.u8.sdk.PluginFactory;
import com.u8.sdk.U8SDK;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;

public class U8Pay extends U8PluginManager<IPay> {

	private static U8Pay instance;

	/** the server config's params for each pay work type */
	private final Map<Integer, String> workParams = new TreeMap<Integer, String>();

	private U8Pay() {
		super(PluginFactory.TYPE_PAY, IPay.class);
	}

	public static U8Pay getInstance() {
		if (instance == null) {
			instance = new U8Pay();
		}
		return instance;
	}

	public void pay(PayParams payParams) {
		if (plugin != null) {
			plugin.pay(U8SDK.getInstance().getContext(), payParams);
		}
	}

	public void setPluginParams(int type, String params) {
		workParams.put(type, params);
	}

	/** The pay work types that the server config gave, as a JSON array, sent with each order. */
	public String getWorkTypesData() {
		return new JSONArray(workParams.keySet()).toString();
	}
}
