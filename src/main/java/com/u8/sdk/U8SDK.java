/*
 * Acts as the single process-wide hub between the host game, its SDK plugins and the SDK backend.
 * Application proxy callbacks load the SDK parameters and meta-data, then create application
 * listeners from class names in that meta-data. Activity lifecycle calls are passed on to the
 * registered activity callbacks, and init starts every plugin singleton and requests the server
 * config. Login, order placement and order checks send signed HTTP GET requests built from the app
 * info and SDK parameters. Results return to the game as (code, resultCode, data) through the
 * registered listeners, and the activity must be set by init(Activity) or setContext before any
 * method that reads it.
 */
package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.u8.sdk.cocos2d.U8JNIHelper;
import com.u8.sdk.plugin.U8AdTracking;
import com.u8.sdk.plugin.U8Analytics;
import com.u8.sdk.plugin.U8Download;
import com.u8.sdk.plugin.U8GeneralPlugin;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8Push;
import com.u8.sdk.plugin.U8Share;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.utils.Base64;
import com.u8.sdk.utils.DeviceId;
import com.u8.sdk.utils.EncryptUtils;
import com.u8.sdk.utils.LogUtil;
import com.u8.sdk.utils.U8HttpCallback;
import com.u8.sdk.utils.U8HttpUtils;
import com.u8.sdk.verify.UToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class U8SDK {
	/**
	 * Prefixed to listener class names that start with a dot, so ".Foo" is loaded as
	 * "com.u8.sdk.Foo".
	 */
	private static final String DEFAULT_PKG_NAME = "com.u8.sdk";
	/**
	 * Meta-data key whose value is a comma-separated list of IApplicationListener class names.
	 */
	private static final String APP_PROXY_NAME = "U8_APPLICATION_PROXY_NAME";

	/**
	 * Meta-data key naming one further listener class, which is added after the classes in the
	 * proxy list.
	 */
	private static final String APP_GAME_NAME = "U8_Game_Application";

	/**
	 * Created lazily by getInstance on its first call and kept for the life of the process.
	 */
	private static U8SDK instance;

	private U8AppInfo appInfo;

	/**
	 * Activity used for resources, package info, device IDs and the login dialog; it stays null
	 * until init(Activity) or setContext stores one.
	 */
	private Activity context;
	private Application application;
	/**
	 * Starts as an empty instance and is replaced in onAppAttachBaseContext, so the getters below
	 * read the loaded values only after that call.
	 */
	private SDKParams _sdkParams = new SDKParams();

	private static final String LOGIC_CHANNEL_PREFIX = "u8channel_";
	/**
	 * Offset added to the app id by getSubChannel; init sets it from the "higamechannel" value
	 * when one is present.
	 */
	private int _logicChannel = 0;

	public U8AppInfo getAppInfo() {
		return appInfo;
	}

	/**
	 * Incremented before each config request and sent as query_times, so the first request sends 1
	 * and a retry after a failure sends 2.
	 */
	private int _queryServerConfigTimes = 0;
	/**
	 * Becomes true only after a response with code 0; from then on queryServerConfig returns
	 * without sending a request.
	 */
	private boolean _hasServerConfig = false;

	private ProgressDialog _progressDialog = null;
	private String sdkUserID = null;

	private UToken tokenData = null;

	private boolean isInitSDK = false;

	public Bundle getMetaData() {
		return metaData;
	}

	private Bundle metaData;

	/**
	 * Config JSON text, merged from the server response and from addSvrCfgKeyValue/addSvrCfgMap;
	 * it is null until one of these writes it.
	 */
	private String serverConfig;

	/**
	 * Cached JSON array text built by the first call to getPluginsDetails and reused by every
	 * later call.
	 */
	private String pluginsDetails;
	/**
	 * Bound to the main looper, so runOnMainThread can post work to the UI thread from any thread.
	 */
	private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

	public Activity getActivity() {
		return context;
	}

	public static U8SDK getInstance() {
		if (instance == null) {
			instance = new U8SDK();
		}
		return instance;
	}

	/**
	 * Each listener receives every onCallback, in the order it was registered; setSDKListener
	 * keeps out nulls and entries that are already in the list.
	 */
	private List<IU8SDKListener> listeners = new ArrayList<IU8SDKListener>();
	private List<IActivityCallback> activityCallbacks = new ArrayList<IActivityCallback>(1);
	/**
	 * Rebuilt on each onAppAttachBaseContext: the proxy-list classes come first and the game
	 * listener comes last.
	 */
	private List<IApplicationListener> applicationListeners = new ArrayList<IApplicationListener>(2);
	// one instance, so a new activity that inits again or sets itself registers it only once
	private IU8SDKListener cocosListener = new IU8SDKListener() {
		@Override
		public void onCallback(int code, int resultCode, String data) {
			LogUtil.i("code:" + code + " resultCode:" + resultCode + " data:" + data);
			U8JNIHelper.CocosCallbackHelper(code, resultCode, data);
		}
	};

	private U8SDK() {

	}

	/**
	 * Resolves a dot-prefixed name against DEFAULT_PKG_NAME and creates the class through its
	 * no-argument constructor. When the class is missing or cannot be instantiated, the stack
	 * trace is printed and null is returned, and the caller skips null. A class that loads but
	 * does not implement IApplicationListener throws ClassCastException out of this method.
	 */
	private IApplicationListener newApplicationInstance(Application application,String gameApplicationName){
		IApplicationListener ret = null;
		if(gameApplicationName != null && !SDKTools.isNullOrEmpty(gameApplicationName)){
			String className = gameApplicationName;
			if(className.startsWith(".")){
				className = DEFAULT_PKG_NAME + className;
			}
			try {
				ret = (IApplicationListener)Class.forName(className).newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Parses the current config, or starts an empty object, puts the key and serializes the object
	 * back, so an existing key is overwritten. If the stored text is not valid JSON, the exception
	 * is printed and the config stays unchanged. No listener is notified here.
	 */
	public void addSvrCfgKeyValue(String key,String value){
		try {
			JSONObject object = null; 
			if(serverConfig != null){
				object =  new JSONObject(serverConfig);
			}else{
				object = new JSONObject();
			}
			object.put(key, value);
			serverConfig = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Merges every map entry the same way, with later puts overwriting earlier ones, and then
	 * sends the merged config to the listeners with the same code pair that queryServerConfig uses
	 * on success.
	 */
	public void addSvrCfgMap(Map<String,Object> map){
		try {
			JSONObject object = null; 
			if(serverConfig != null){
				object =  new JSONObject(serverConfig);
			}else{
				object = new JSONObject();
			}
			Iterator<String> iterator = map.keySet().iterator();
			String key;
			while(iterator.hasNext()){
				key = iterator.next();
				object.put(key, map.get(key));  
			}
			
			serverConfig = object.toString();
			U8SDK.getInstance().onCallback(7, 32, serverConfig); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the same code and argument to each of the eight plugin singletons in a fixed order;
	 * each plugin decides whether the code concerns it.
	 */
	public void callFunction(int funcCode, String arg) {
		U8User.getInstance().callFunction(funcCode, arg);
		U8Pay.getInstance().callFunction(funcCode, arg);
		U8Push.getInstance().callFunction(funcCode, arg);
		U8Share.getInstance().callFunction(funcCode, arg);
		U8Analytics.getInstance().callFunction(funcCode, arg);
		U8Download.getInstance().callFunction(funcCode, arg);
		U8AdTracking.getInstance().callFunction(funcCode, arg);
		U8GeneralPlugin.getInstance().callFunction(funcCode, arg);
	}

	/**
	 * 检查订单 防止意外掉单
	 */
	public void checkOrder(String orderID, String productID){

		LogUtil.i("checkOrder checkOrder checkOrder");

		// Uses the fixed path segment 0 rather than the sdk type used by placeOrder; only order_id
		// is sent, and productID does not go into the request.
		final String url = U8SDK.getInstance().getSdkURL() + "0/CheckOrder";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderID);
		U8HttpUtils.get(url, params, new U8HttpCallback() {

			@Override
			public void onError(Exception e, int responseCode) {

			}

			@Override
			public void onResponse(String res, int responseCode) {

				try {
					LogUtil.i("res:" + res + "responseCode:" + responseCode);
					JSONObject jsonObj = new JSONObject(res);
					// Errors and non-zero codes are dropped, and the game gets no callback from
					// this check.
					if (jsonObj.getInt("code") == 0) {
						PayParams payParams = new PayParams();

						payParams.setOrderID(jsonObj.getString("order_id"));
						payParams.setCurrency(jsonObj.getString("currency"));
						payParams.setPrice(jsonObj.getInt("price"));
						payParams.setRoleId(jsonObj.getString("role_id"));
						payParams.setRoleLevel(jsonObj.getInt("role_level"));
						payParams.setVip(jsonObj.getString("vip_level"));

						// Only th_order_id is optional. A missing field among the others throws
						// JSONException, which is caught and printed, so nothing is reported.
						if(jsonObj.has("th_order_id")){
							payParams.setThOrderID(jsonObj.getString("th_order_id"));
						}
						payParams.setServerId(jsonObj.getString("server_id"));

						// Sends the rebuilt order to analytics and ad tracking through
						// onPaySuccess; U8Pay is not called from here.
						U8SDK.getInstance().onPaySuccess(payParams);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Fills in the fields shared by the login, order and config requests. appInfo must already be
	 * built by initAppInfo, otherwise its getters dereference null. Keys already present in params
	 * with the same names are overwritten.
	 */
	public void genAppInfoToParams(HashMap<String, String> params) {

		params.put("app_id", "" + getInstance().getAppID());
		params.put("main_channel", "" + getMainChannel());
		params.put("sub_channel", getSubChannel());

		params.put("phone_uuid", appInfo.getPhoneUUID());
		params.put("platform", appInfo.getPlatform());
		params.put("system_model", appInfo.getSystemModel());
		params.put("system_brand", appInfo.getSystemBrand());
		params.put("system_version", appInfo.getSystemVersion());
		params.put("app_name", appInfo.getAppName());
		params.put("app_package", appInfo.getAppPackage());
		params.put("app_version", appInfo.getAppVersion());
		params.put("sdk_type", "" + getSdkType());
		params.put("sdk_version", getSDKVersionCode());

	}

	public int getAppID() {
		return _sdkParams.getInt("app_id");
	}

	public String getAppKey() {
		return _sdkParams.getString("app_key");
	}

	public Application getApplication() {
		return application;
	}

	/**
	 * Reads the label resource of the app through the activity, so context must be set; it returns
	 * "" when the package is not found.
	 */
	public String getAppName() {
		try {
			/**
			 * now we get  the label ref of the youxiName,and we will give it to the resoucre
			 */
			ApplicationInfo applicationInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo;
			return context.getResources().getString(applicationInfo.labelRes);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * With sdk_type 3, the result is the sdk_url value followed by "3/Login".
	 */
	public String getAuthURL() {
		return getSdkURL() + getSdkType() + "/Login";
	}
	
	public Activity getContext() {
		return context;
	}

	public String getIMEI() {
		return DeviceId.getIMEI(context);
	}

	public int getLogicChannel() {
		return _logicChannel;
	}

	public String getMainChannel() {
		return _sdkParams.getString("main_channel");
	}

	public String getPluginsDetails() {
		// Puts the detail strings of all eight plugins into one JSON array, parsing each string as
		// an object. After the first call the result is cached, so changes in plugin details made
		// later are not seen. If any entry fails to parse, the cache becomes "" and, being
		// non-null, it is returned from then on without another attempt.
		if (pluginsDetails == null) {
			try {
				JSONArray jsonArray = new JSONArray();
				int i;
				List<String> details = U8User.getInstance().getPluginsDetails();
				for (i = 0; i < details.size(); i++) {
					jsonArray.put(new JSONObject(details.get(i)));
				}

				details = U8Pay.getInstance().getPluginsDetails();
				for (i = 0; i < details.size(); i++) {
					jsonArray.put(new JSONObject(details.get(i)));
				}

				details = U8Push.getInstance().getPluginsDetails();
				for (i = 0; i < details.size(); i++) {
					jsonArray.put(new JSONObject(details.get(i)));
				}

				details = U8Share.getInstance().getPluginsDetails();
				for (i = 0; i < details.size(); i++) {
					jsonArray.put(new JSONObject(details.get(i)));
				}

				details = U8Analytics.getInstance().getPluginsDetails();
				for (i = 0; i < details.size(); i++) {
					jsonArray.put(new JSONObject(details.get(i)));
				}

				details = U8Download.getInstance().getPluginsDetails();
				for (i = 0; i < details.size(); i++) {
					jsonArray.put(new JSONObject(details.get(i)));
				}

				details = U8AdTracking.getInstance().getPluginsDetails();
				for (i = 0; i < details.size(); i++) {
					jsonArray.put(new JSONObject(details.get(i)));
				}

				details = U8GeneralPlugin.getInstance().getPluginsDetails();
				for (i = 0; i < details.size(); i++) {
					jsonArray.put(new JSONObject(details.get(i)));
				}

				pluginsDetails = jsonArray.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				pluginsDetails = "";
			}
		}
		return pluginsDetails;
	}

	public SDKParams getSDKParams() {
		return _sdkParams;
	}

	public String getSDKUserID() {
		return sdkUserID;
	}

	public String getSDKVersionCode() {
		return _sdkParams.getString("sdk_version_code");
	}

	public int getSdkType() {
		return _sdkParams.getInt("sdk_type");
	}

	public String getSdkURL() {
		return _sdkParams.getString("sdk_url");
	}

	public String getSubChannel() {
		// The sum is numeric: app_id 1000 with logic channel 5 gives "1005", and the default
		// channel 0 gives the app id itself.
		return String.valueOf(_sdkParams.getInt("app_id") + _logicChannel);
	}

	public UToken getUToken() {
		return tokenData;
	}

	/**
	 * 获取xml 文件 或者 cocos 配置文件中的参数，传参格式：main_channel, sdk_url
	 */
	public String getValue(String key) {
		SDKParams sdkParams = getSDKParams();
		LogUtil.d("getValue SDKParams:" + sdkParams);
		String value = sdkParams.getString(key);

		// When SDKParams has no value, a string resource with the same name is tried. If
		// getIdentifier finds nothing, getString throws, the exception is swallowed, and the
		// method returns "".
		if (value == null || value.isEmpty()){
			value = "";

			try {
				Resources res = getContext().getResources();
				int resID = res.getIdentifier(key, "string", getContext().getPackageName());
				value = getContext().getResources().getString(resID);
			}catch (Exception e){

			}
		}

		LogUtil.d("getValue:" + value);

		return value;
	}

	public String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public boolean hasServerConfig() {
		return _hasServerConfig;
	}

	public void init() {
		// Returns at once after setInitSDK(true) has been called.
		if (isInitSDK()) return;

		initAppInfo();

		// A non-numeric channel value makes Integer.parseInt throw NumberFormatException, which is
		// not caught here.
		String logicChannel = SDKTools.getLogicChannel(context, "higamechannel");
		if (logicChannel != null) {
			LogUtil.i("logicChannel:" + logicChannel);
			setLogicChannel(Integer.parseInt(logicChannel));
		}

		// appInfo is built before this point because queryServerConfig reads it through
		// genAppInfoToParams.
		U8User.getInstance().init();
		U8Pay.getInstance().init();
		U8Push.getInstance().init();
		U8Share.getInstance().init();
		U8Analytics.getInstance().init();
		U8Download.getInstance().init();
		U8AdTracking.getInstance().init();
		U8GeneralPlugin.getInstance().init();

		queryServerConfig();
	}

	public void init(Activity context) {

		// The Cocos listener is registered before the activity is stored and init runs, because
		// initAppInfo needs the activity.
		setSDKListener(cocosListener);

		this.context = context;
		init();
	}

	/**
	 * Needs context set; it captures the device and build data once, and genAppInfoToParams then
	 * reuses it in every request.
	 */
	public void initAppInfo() {
		appInfo = new U8AppInfo();

		appInfo.setAppName(getAppName());
		appInfo.setAppPackage(context.getPackageName());
		appInfo.setAppVersion(getVersionName());
		appInfo.setSystemBrand(android.os.Build.BRAND);
		appInfo.setSystemModel(android.os.Build.MODEL);
		appInfo.setSystemVersion(android.os.Build.VERSION.RELEASE);
		appInfo.setPlatform("Android");

		appInfo.setPhoneUUID(DeviceId.genDeviceId(context));
		appInfo.setSdkType(getSdkType());
		appInfo.setSdkVersion(getSDKVersionCode());
		appInfo.setDeviceID(DeviceId.getIMEI(context));
	}

	public boolean isAuth() {
		// getAuthURL builds its value by string concatenation, which in Java never yields null, so
		// this returns true.
		return getAuthURL() != null;
	}

	public boolean isInitSDK() {
		return isInitSDK;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityCallbacks == null)
			return;
		// Each activity callback receives the event in registration order; the other activity
		// lifecycle methods below use the same pattern.
		for (IActivityCallback cb : activityCallbacks) {
			cb.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onAppAttachBaseContext(Application application,Context baseContext){
		// MultiDex is installed first so classes in secondary dex files are available to plugin
		// loading and to the reflection below.
		MultiDex.install(baseContext);
		// Clearing the list first keeps a repeated attach from registering the same listeners
		// twice.
		applicationListeners.clear();
		PluginFactory.getInstance().loadPluginInfo(baseContext);
		_sdkParams = PluginFactory.getInstance().getSDKParams(baseContext);
		metaData = PluginFactory.getInstance().getMetaData(baseContext);
		// metaData must be non-null here; each listener is then created from the names listed
		// under these keys.
		if(metaData.containsKey(APP_PROXY_NAME)){
			String proxyNames = metaData.getString(APP_PROXY_NAME);
			// For example, "A,,.B" splits into "A", "", ".B"; the empty piece is skipped and ".B"
			// resolves to com.u8.sdk.B.
			String[] nameList = proxyNames.split(",");
			for(String name : nameList){
				if(!TextUtils.isEmpty(name)){
					Log.e("U8SDK", "add a new application listener:" + name);
					IApplicationListener listener = newApplicationInstance(application, name);
					if(listener != null){
						applicationListeners.add(listener);
					}
					
				}
			}
		}
		if(metaData.containsKey(APP_GAME_NAME)){
			String gameApplicationName = metaData.getString(APP_GAME_NAME);
			IApplicationListener listener = newApplicationInstance(application, gameApplicationName);
			if(listener != null){
				Log.e("U8SDK", "add a game application listener:" + gameApplicationName);
				applicationListeners.add(listener);
			}
		}
		// Each listener receives the attach event only after the whole list is built.
		for(IApplicationListener listener : applicationListeners){
			listener.onProxyAttachBaseContext(baseContext);
		}
	}
	
	public void onAppConfigurationChanged(Application application, Configuration config){
		for(IApplicationListener listener : applicationListeners){
			listener.onProxyConfigurationChanged(config);
		}
	}
	
	public void onAppCreate(Application application) {
		// The application is stored before the listeners run, so a listener can read it through
		// getApplication during onProxyCreate.
		this.application = application;
		for(IApplicationListener listener : applicationListeners){
			listener.onProxyCreate();
		}
	}

	public void onBackPressed(){
		if (activityCallbacks == null)
			return;
		for (IActivityCallback cb : activityCallbacks) {
			cb.onBackPressed();
		}

	}

	public void onCallback(int code, int resultCode, String data) {
		// Runs synchronously on the calling thread, which for the HTTP callbacks is whatever
		// thread U8HttpUtils delivers them on.
		for (IU8SDKListener listener : listeners) {
			listener.onCallback(code, resultCode, data);
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (activityCallbacks == null)
			return;
		for (IActivityCallback cb : activityCallbacks) {
			cb.onConfigurationChanged(newConfig);
		}
	}

	public void onCreate() {
		if (activityCallbacks == null)
			return;
		for (IActivityCallback cb : activityCallbacks) {
			cb.onCreate();
		}
	}

	public void onDestroy() {
		if (activityCallbacks == null)
			return;
		for (IActivityCallback cb : activityCallbacks) {
			cb.onDestroy();
		}
	}

	public void onLoginResult(String data, String sign) {

        // Calls getActivity() without a null check, so the activity must be set before a login
        // result arrives.
        LogUtil.d("onLoginResult:" + getActivity().getLocalClassName());

        // Calling this here retries the config request if an earlier attempt failed; after a
        // success it does nothing.
        queryServerConfig();
		if (!isAuth())
			return;

		// The dialog is shown only while the activity is alive; every response path checks for
		// null before dismissing it.
		if (context != null && !context.isFinishing()) {
			_progressDialog = new ProgressDialog(context);
			_progressDialog.setTitle("Login Tip");
			_progressDialog.setMessage("Login...");
			_progressDialog.setCancelable(false);
			_progressDialog.show();


		}

		String time = SDKTools.getTime();
		// The sign is the MD5 of app id + data + sign + time + app key, lowercased. With app id
		// 1000, data "u" and sign "t", the hashed text starts with "1000ut" and is followed by the
		// time and then the key.
		String dataSign = EncryptUtils.md5(getInstance().getAppID() + data + sign + time + U8SDK.getInstance().getAppKey()).toLowerCase();

		HashMap<String, String> params = new HashMap<String, String>();

		genAppInfoToParams(params);

		params.put("user_name", data);
		params.put("token", sign);
		params.put("time", time);
		// The value from DeviceId.getIMEI is sent under the key idfa.
		params.put("idfa", DeviceId.getIMEI(context));
		params.put("sign", dataSign);
		final String url = getAuthURL();

		// only the parameter names are logged, the token and sign stay out of the log
		LogUtil.d(url + "login:" + params.keySet());

		U8HttpUtils.get(url, params, new U8HttpCallback() {

			@Override
			public void onError(Exception e, int responseCode) {
				// Network failures send resultCode 9 with {"code":-3}; a non-zero server code
				// sends -1 and a parse failure sends -2.
				U8SDK.getInstance().onCallback(1, 9, "{\"code\":-3}");

				if (_progressDialog != null) {
					_progressDialog.dismiss();
				}
			}

			@Override
			public void onResponse(String res, int responseCode) {
				try {
					LogUtil.d(getAuthURL() + "response:" + res);
					JSONObject obj = new JSONObject(res);
					int code = obj.getInt("code");
					if (code == 0) {
						// On success the raw response goes to the listeners before the ad tracking
						// report. If user_name is missing, the catch then also sends a -2 failure.
						U8SDK.getInstance().onCallback(1, 4, res);
						// 统计用 isReg
						boolean isReg = false;
						String registerSrc = "unknown";
						// is_register defaults to false and register_src defaults to "unknown"
						// when the server leaves them out.
						if (obj.has("is_register")) {
							isReg = obj.getBoolean("is_register");
						}
						if (obj.has("register_src")) {
							registerSrc = obj.getString("register_src");
						}

						String userName = obj.getString("user_name");
						U8AdTracking.getInstance().onLogin(isReg, userName, registerSrc);

					} else {
						U8SDK.getInstance().onCallback(1, 9, "{\"code\":-1}");
					}
					if (_progressDialog != null) {
						_progressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					U8SDK.getInstance().onCallback(1, 9, "{\"code\":-2}");

					if (_progressDialog != null) {
						_progressDialog.dismiss();
					}
				}

			}
		});
	}

	public void onNewIntent(Intent intent) {
		if (activityCallbacks == null)
			return;
		for (IActivityCallback cb : activityCallbacks) {
			cb.onNewIntent(intent);
		}
	}

	public void onPause() {
		if (activityCallbacks == null)
			return;
		for (IActivityCallback cb : activityCallbacks) {
			cb.onPause();
		}

	}

	/**
	 * Analytics is told first and ad tracking second.
	 */
	public void onPaySuccess(PayParams payParams) {

		U8Analytics.getInstance().onPaySuccess(payParams);
		U8AdTracking.getInstance().onPaySuccess(payParams);
	}

	public void onRestart() {
		if (activityCallbacks == null)
			return;
		for (IActivityCallback cb : activityCallbacks) {
			cb.onRestart();
		}

	}

	public void onResume() {
		if (activityCallbacks == null)
			return;
		for (IActivityCallback cb : activityCallbacks) {
			cb.onResume();
		}

	}

	public void onStart() {
		if (activityCallbacks == null)
			return;
		for (IActivityCallback cb : activityCallbacks) {
			cb.onStart();
		}

	}

	public void onStop() {
		if (activityCallbacks == null)
			return;
		for (IActivityCallback cb : activityCallbacks) {
			cb.onStop();
		}
	}

	/**
	 * Every key of the input JSON becomes a string parameter. product_id is required because it is
	 * part of the sign, which is the lowercased MD5 of app id + product_id + time + app key. For
	 * app id 1000 and product "p1", the hashed text starts with "1000p1".
	 */
	public void placeOrder(String strDataJson) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject json = new JSONObject(strDataJson);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = json.getString(key);
				params.put(key, value);
			}

			String time = SDKTools.getTime();
			String orderSign = EncryptUtils.md5(getInstance().getAppID() + json.getString("product_id") + time + U8SDK.getInstance().getAppKey()).toLowerCase();

			// This runs after the input keys are copied, so any app_id, channel or device keys in
			// the input are replaced by the SDK's own values.
			genAppInfoToParams(params);

			params.put("time", time);
			// The cached plugin details JSON is Base64-encoded; if that cache is "", an empty
			// value is sent.
			params.put("plugins_details", Base64.encode(getPluginsDetails().getBytes()));
			params.put("sign", orderSign);
			params.put("work_types", U8Pay.getInstance().getWorkTypesData());

			/**
			 * 1. 下单接口  >>>>>
			 */
			final String url = U8SDK.getInstance().getSdkURL() + U8SDK.getInstance().getSdkType() + "/PlaceOrder";

			U8HttpUtils.get(url, params, new U8HttpCallback() {

				@Override
				public void onError(Exception e, int responseCode) {
					U8SDK.getInstance().onCallback(4, 11, "{code:-1}");
				}

				@Override
				public void onResponse(String res, int responseCode) {

					try {

						LogUtil.d(url + "response:" + res);

						JSONObject obj = new JSONObject(res);
						// Only type and work_data are optional, and extra_data is Base64-decoded
						// into the extension. Ad tracking is told about the order before U8Pay
						// starts the payment.
						if (obj.getInt("code") == 0) {
							PayParams payParams = new PayParams();
							payParams.setBuyNum(obj.getInt("buy_num"));
							payParams.setCoinNum(obj.getInt("coin_num"));
							payParams.setOrderID(obj.getString("order_id"));
							payParams.setPayNotifyUrl(obj.getString("pay_notify_url"));
							payParams.setPrice(obj.getInt("price"));
							payParams.setProductDesc(obj.getString("product_desc"));
							payParams.setProductId(obj.getString("product_id"));
							payParams.setTdProductId(obj.getString("th_product_id"));
							payParams.setProductName(obj.getString("product_name"));
							payParams.setRatio(obj.getInt("ratio"));
							payParams.setRoleId(obj.getString("role_id"));
							payParams.setRoleLevel(obj.getInt("role_level"));
							payParams.setRoleName(obj.getString("role_name"));
							payParams.setServerId(obj.getString("server_id"));
							payParams.setServerName(obj.getString("server_name"));
							payParams.setVip(obj.getString("vip_level"));
							payParams.setCoin(obj.getString("coin"));
							payParams.setMorePay(obj.getString("more_pay"));
							payParams.setExtension(new String(Base64.decode(obj.getString("extra_data"))));

							if(obj.has("type")){
								payParams.setPayType(obj.getInt("type"));
							}
							if(obj.has("work_data")){
								payParams.setPayData(obj.getString("work_data"));
							}
							U8AdTracking.getInstance().pay(payParams);
							U8Pay.getInstance().pay(payParams);

						} else {
							// Any non-zero code is passed to the game unchanged as the raw
							// response text.
							U8SDK.getInstance().onCallback(4, 11, res);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						U8SDK.getInstance().onCallback(4, 11, "{code:-1}");
					}
				}
			});

			/**
			 * 下单接口 <<<<<
			 */

		} catch (JSONException e) {
			// Malformed input JSON or a missing product_id ends here and is reported the same way
			// as a network failure.
			e.printStackTrace();
			U8SDK.getInstance().onCallback(4, 11, "{code:-1}");
		}
	}

	public void queryServerConfig() {

		// Once a config response succeeds, this returns at once, so later calls from init or
		// onLoginResult cost nothing.
		if (_hasServerConfig)
			return;

		_queryServerConfigTimes++;

		HashMap<String, String> params = new HashMap<String, String>();
		genAppInfoToParams(params);
		params.put("query_times", String.valueOf(_queryServerConfigTimes));

		final String url = U8SDK.getInstance().getSdkURL() + "0/getServerConfig";

		U8HttpUtils.get(url, params, new U8HttpCallback() {
			@Override
			public void onError(Exception e, int responseCode) {
				U8SDK.getInstance().onCallback(7, 33, "{code:-1}");
			}

			@Override
			public void onResponse(String res, int responseCode) {
				try {
					LogUtil.d(url + "response:" + res);
					JSONObject json = new JSONObject(res);
					int resultCode = json.getInt("code");

					if (resultCode == 0) {
						_hasServerConfig = true;

						// If the local config was already set through addSvrCfg*, each top-level
						// response key is put into it with the value from getString, with the
						// server value winning on clashes; otherwise the raw response becomes the
						// config.
						if (serverConfig != null) {
							JSONObject configJson = new JSONObject(serverConfig);

							Iterator<String> keys = json.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								String value = json.getString(key);
								configJson.put(key, value);
							}

							serverConfig = configJson.toString();
						} else {
							serverConfig = res;
						}

						//单独处理下work_cfgs
						if (json.has("work_cfgs")) {
							// Each entry needs an int type and a string params; for example
							// {"type":2,"params":"x"} leads to setPluginParams(2, "x"). A missing
							// field throws, and the listeners are told of failure even though the
							// config has already been stored.
							JSONArray array = json.getJSONArray("work_cfgs");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObj = array.getJSONObject(i);
								U8Pay.getInstance().setPluginParams(jsonObj.getInt("type"), jsonObj.getString("params"));
							}
						}
						// The merged config is sent here, not only the server's response.
						U8SDK.getInstance().onCallback(7, 32, serverConfig);
					} else {
						U8SDK.getInstance().onCallback(7, 33, "{code:-1}");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					U8SDK.getInstance().onCallback(7, 33, "{code:-1}");
				}
			}
		});
	}

	/**
	 * Always posts, even when called on the main thread, so the runnable runs later and not
	 * inline.
	 */
	public void runOnMainThread(Runnable r){
		if(mainThreadHandler != null){
			mainThreadHandler.post(r);
		}else if(context != null){
			context.runOnUiThread(r);
		}
	}
	public void setActivityCallback(IActivityCallback listener) {
		// Registration is skipped for null and for a callback already in the list, compared by
		// equals.
		if (!activityCallbacks.contains(listener) && listener != null) {
			activityCallbacks.add(listener);
		}
	}

	public void setContext(Activity context) {

		// Registers the Cocos listener and stores the activity like init(Activity), but does not
		// run init.
		setSDKListener(cocosListener);

		this.context = context;
	}

	public void setDebug(boolean debug) {
		// The debug flag is static in LogUtil, so it affects logging for the whole process.
		LogUtil.isDebug = debug;
	}

	public void setInitSDK(boolean flag){
		isInitSDK = flag;
	}

	public void setLogicChannel(int channel) {
		_logicChannel = channel;
	}

	public void setSDKListener(IU8SDKListener l) {
		if (!listeners.contains(l) && l != null) {
			listeners.add(l);
		}
	}

	public void setSDKUserID(String uid) {
		this.sdkUserID = uid;
	}

	public void submitExtraData(UserExtraData extraData) {
		U8User.getInstance().submitExtraData(extraData);
		U8Analytics.getInstance().submitExtraData(extraData);
		U8AdTracking.getInstance().submitExtraData(extraData);
	}
}
