/*
 * Drives the U8SDK singleton through GameActivity under Robolectric and checks what reaches the
 * game's native side, where the shadowed nativeCallback queues each result as a "code/resultCode
 * data" string in Game.received. Each test starts, inits or feeds the SDK, then blocks on
 * Game.await for the prefix it expects, which also drops earlier unrelated entries from the shared
 * queue. Probe.serve swaps single server routes for failure cases, and Probe.reset runs after
 * every test.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.server.SdkServer;
import com.u8.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.game.Game;
import org.cocos2dx.game.GameActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.SdkNative.class)
public class U8SDKTest {

	/**
	 * Route of the server-config query, given failing answers in aFailedServerConfigReports733.
	 */
	private static final String CONFIG = "/0/getServerConfig";

	/**
	 * Game.sdkServer creates the server on its first call and returns that same one afterwards, so
	 * calling it before every test starts it only once.
	 */
	@Before
	public void startServer() throws Exception {
		Game.sdkServer();
	}

	@After
	public void reset() throws Exception {
		Probe.reset();
	}

	/**
	 * setup takes the activity through create, start and resume before init gets it; init's
	 * results arrive later and are read with Game.await.
	 */
	private static Activity init() {
		Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		U8SDK.getInstance().init(activity);
		return activity;
	}

	/**
	 * Drops everything up to the first space and parses the rest as JSON, so 7/32 {"a":1} gives
	 * {"a":1}; with no space indexOf gives -1 and the whole string is parsed.
	 */
	private static JSONObject data(String callback) throws Exception {
		return new JSONObject(callback.substring(callback.indexOf(' ') + 1));
	}

	@Test
	public void appStartLoadsSettingsAndCallsTheNamedApplicationListeners() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("http://127.0.0.1:18601/", U8SDK.getInstance().getSdkURL());
		assertSame(app, U8SDK.getInstance().getApplication());

		Bundle metaData = new Bundle();
		// One name starting with a dot, an empty entry and a class that does not exist; with Probe
		// also named by U8_Game_Application, the expected list holds each callback twice, so the
		// empty and unknown names add no calls.
		metaData.putString("U8_APPLICATION_PROXY_NAME", ".Probe,,no.such.Listener");
		metaData.putString("U8_Game_Application", Probe.class.getName());
		// The SDK reads this metadata from the package info, so it must be in place before
		// onAppAttachBaseContext.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		U8SDK.getInstance().onAppAttachBaseContext(app, app.getBaseContext());
		U8SDK.getInstance().onAppCreate(app);
		// The change goes to the Application, not to U8SDK, and the listeners still record it.
		app.onConfigurationChanged(new Configuration());
		assertEquals(List.of("attach", "attach", "create", "create", "config", "config"), Probe.calls);
	}

	@Test
	public void initReportsInitAndTheServerConfig() throws Exception {
		init();
		// Init is reported before the server config, whose payload is the config JSON.
		assertEquals("0/1 {}", Game.await("0/"));
		JSONObject config = data(Game.await("7/32"));
		assertEquals("1001", config.getString("sub_channel"));
		assertEquals("[12]", U8Pay.getInstance().getWorkTypesData());
		assertTrue(U8SDK.getInstance().hasServerConfig());

		JSONObject info = new JSONObject(U8SDK.getInstance().getAppInfo().toString());
		assertEquals("U8 Game", info.getString("app_name"));
		assertEquals("com.u8.sdk", info.getString("app_package"));
		assertEquals("1.0", info.getString("app_version"));
		assertEquals(12, info.getInt("sdk_type"));
		// 36 characters is the length of a UUID's hyphenated text form.
		assertEquals(36, info.getString("phone_uuid").length());

		// a new activity hands itself on, and the game still gets each callback once
		U8SDK.getInstance().setContext(Robolectric.buildActivity(GameActivity.class).setup().get());
		U8SDK.getInstance().onCallback(5, 0, "again");
		// Waiting on a no-op task queued through runOnGLThread gives the callback queued before it
		// time to be delivered, so the count is not taken too early.
		FutureTask<Void> delivered = new FutureTask<Void>(() -> {}, null);
		Cocos2dxHelper.runOnGLThread(delivered);
		delivered.get();
		// Exactly one copy shows that handing over the second activity did not double the
		// delivery.
		assertEquals(1, Collections.frequency(Game.received, "5/0 again"));
	}

	@Test
	public void aLogicChannelInTheApkSetsTheSubChannel() throws Exception {
		File apk = File.createTempFile("game", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// The entry name alone carries the channel; the zip holds no data, and pointing
			// sourceDir at it makes the SDK read this archive instead of the default that gives
			// 1001.
			zip.putNextEntry(new ZipEntry("META-INF/higamechannel_7"));
		}
		RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
		init();
		assertEquals("1008", data(Game.await("7/32")).getString("sub_channel"));
	}

	@Test
	public void aFailedServerConfigReports733() throws Exception {
		// Three failures in turn, a JSON answer with code 1, a body that is not JSON and a 502
		// with no body (length -1); each is reported the same way and none leaves a stored config.
		Probe.serve(CONFIG, exchange -> SdkServer.answer(exchange, "{\"code\":1}"));
		init();
		assertEquals("7/33 {code:-1}", Game.await("7/"));
		Probe.serve(CONFIG, exchange -> SdkServer.answer(exchange, "<html>"));
		// queryServerConfig asks again without a new init, so each failing route meets its own
		// query.
		U8SDK.getInstance().queryServerConfig();
		assertEquals("7/33 {code:-1}", Game.await("7/"));
		Probe.serve(CONFIG, exchange -> exchange.sendResponseHeaders(502, -1));
		U8SDK.getInstance().queryServerConfig();
		assertEquals("7/33 {code:-1}", Game.await("7/"));
		assertFalse(U8SDK.getInstance().hasServerConfig());
	}

	@Test
	public void getValueReadsTheSettingsThenTheStringResources() {
		// setContext alone is enough for getValue: settings first, string resources second, and an
		// empty string when neither has the key.
		U8SDK.getInstance().setContext(Robolectric.buildActivity(GameActivity.class).setup().get());
		assertEquals("1001", U8SDK.getInstance().getValue("main_channel"));
		assertEquals("U8 Game", U8SDK.getInstance().getValue("app_name"));
		assertEquals("", U8SDK.getInstance().getValue("no_such_key"));
	}

	@Test
	public void theActivityLifecycleAndResultsReachTheCallbacks() throws Exception {
		List<String> calls = new ArrayList<String>();
		U8SDK.getInstance().setActivityCallback((IActivityCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IActivityCallback.class}, (proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				}));
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		U8SDK.getInstance().init(controller.get());
		controller.newIntent(new Intent());
		controller.get().onConfigurationChanged(new Configuration());
		shadowOf(controller.get()).callOnActivityResult(7, Activity.RESULT_OK, null);
		controller.pause().stop().restart().start().resume();
		controller.get().onBackPressed();
		controller.pause().stop().destroy();

		Set<String> all = Set.of("onCreate", "onStart", "onRestart", "onResume", "onPause", "onStop", "onDestroy",
				"onNewIntent", "onConfigurationChanged", "onActivityResult", "onBackPressed");
		// Compared as a set, so order and repeated calls don't matter.
		assertEquals(all, new HashSet<String>(calls));
		List<String> eyou = new ArrayList<String>();
		// The SDK also passes onActivityResult and onDestroy to a layer that logs each call under
		// this tag with Arrays.toString of its arguments, so RESULT_OK shows as -1 and the missing
		// data as null.
		ShadowLog.getLogsForTag("EyouSDK").forEach(log -> eyou.add(log.msg));
		assertTrue(eyou.containsAll(List.of("onActivityResult [7, -1, null]", "onDestroy []")));
	}

	@Test
	public void configAdditionsPluginDetailsAndFunctionsReachEveryPart() throws Exception {
		Probe.list(PluginFactory.TYPE_PUSH, PluginFactory.TYPE_SHARE, PluginFactory.TYPE_ANALYTICS,
				PluginFactory.TYPE_DOWNLOAD, PluginFactory.TYPE_ADTRACKING, PluginFactory.TYPE_GENERAL);
		init();
		// The first config report is drained so the next 7/32 read is the one sent after the
		// additions.
		Game.await("7/32");
		U8SDK.getInstance().addSvrCfgKeyValue("zone", "asia");
		Map<String, Object> flags = new HashMap<String, Object>();
		flags.put("is_eval_show", 1);
		U8SDK.getInstance().addSvrCfgMap(flags);
		JSONObject config = data(Game.await("7/32"));
		assertEquals("asia", config.getString("zone"));
		assertEquals(1, config.getInt("is_eval_show"));
		assertEquals("1001", config.getString("app_id"));

		JSONArray details = new JSONArray(U8SDK.getInstance().getPluginsDetails());
		assertEquals(8, details.length());
		assertEquals("com.u8.sdk.U8EyouSDK", details.getJSONObject(0).getString("name"));

		U8SDK.getInstance().callFunction(99, "x");
		// The call is counted once per type passed to Probe.list, six in all.
		assertEquals(6, Collections.frequency(Probe.calls, "callFunction 99 x"));

		U8SDK.getInstance().setDebug(false);
		assertFalse(LogUtil.isDebug);
		// Debug is turned back on so later tests keep logging.
		U8SDK.getInstance().setDebug(true);
	}
}
