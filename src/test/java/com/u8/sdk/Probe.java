package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.game.Game;
import org.json.JSONObject;

/**
 * A plugin and application listener that the tests name; it records each call it gets. Also the
 * tests' reset of the SDK's singletons and their own answers of the SDK server.
 */
public class Probe implements IAdTracking, IApplicationListener {

	public static final List<String> calls = new ArrayList<String>();
	private static final List<String> served = new ArrayList<String>();
	private static Probe instance;

	public static Probe getInstance() {
		if (instance == null) {
			instance = new Probe();
		}
		return instance;
	}

	/** Lists this plugin for the types, before the managers init. */
	static void list(int... types) throws Exception {
		for (int type : types) {
			PluginFactory.getInstance().plugins.put(new JSONObject().put("type", type).put("name", Probe.class.getName()));
		}
	}

	/** Has the SDK server stand-in answer path with handler until reset. */
	static void serve(String path, HttpHandler handler) throws Exception {
		HttpServer http = Game.sdkServer().http;
		if (served.contains(path)) {
			http.removeContext(path);
		} else {
			served.add(path);
		}
		http.createContext(path, handler);
	}

	/** The next test starts with new singletons, as a new process would. */
	static void reset() throws Exception {
		for (String path : served) {
			Game.sdkServer().http.removeContext(path);
		}
		served.clear();
		calls.clear();
		Game.received.clear();
		for (String name : new String[] {"com.u8.sdk.U8SDK", "com.u8.sdk.PluginFactory", "com.u8.sdk.U8EyouSDK",
				"com.u8.sdk.plugin.U8User", "com.u8.sdk.plugin.U8Pay", "com.u8.sdk.plugin.U8Push", "com.u8.sdk.plugin.U8Share",
				"com.u8.sdk.plugin.U8Analytics", "com.u8.sdk.plugin.U8Download", "com.u8.sdk.plugin.U8AdTracking",
				"com.u8.sdk.plugin.U8GeneralPlugin", "com.eyougame.gp.EyouSDK", "com.u8.sdk.Probe"}) {
			Field field = Class.forName(name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@Override
	public void callFunction(int funcCode, String arg) {
		calls.add("callFunction " + funcCode + " " + arg);
	}

	@Override
	public void submitExtraData(UserExtraData extraData) {
		calls.add("submitExtraData " + extraData.getDataType());
	}

	@Override
	public void onPaySuccess(PayParams payParams) {
		calls.add("onPaySuccess " + payParams.getOrderID());
	}

	@Override
	public void onLogin(boolean isRegister, String userName, String registerSrc) {
		calls.add("onLogin " + isRegister + " " + userName + " " + registerSrc);
	}

	@Override
	public void pay(PayParams payParams) {
		calls.add("pay " + payParams.getOrderID());
	}

	@Override
	public void onProxyAttachBaseContext(Context base) {
		calls.add("attach");
	}

	@Override
	public void onProxyCreate() {
		calls.add("create");
	}

	@Override
	public void onProxyConfigurationChanged(Configuration config) {
		calls.add("config");
	}
}
