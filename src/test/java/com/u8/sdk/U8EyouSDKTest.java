/*
 * Drives U8SDK through the game's entry points against a local HTTP server and checks three
 * outputs: the "code/result data" strings the game receives, the calls logged under the EyouSDK
 * tag, and what Probe records as the analytics and ad-tracking plugin. Each test starts once
 * init's 7/32 callback arrives and ends with Probe.reset, so the next test starts with new
 * singletons.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.u8.sdk.plugin.U8User;
import com.u8.sdk.server.SdkServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.game.Game;
import org.cocos2dx.game.GameActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.SdkNative.class)
public class U8EyouSDKTest {

	/**
	 * Lacks its closing brace: tests append "}" or more fields first, and placing it as is sends
	 * text that is not valid JSON.
	 */
	private static final String ORDER = "{\"product_id\":\"gold_60\",\"server_id\":\"s1\",\"server_name\":\"One\",\"role_id\":\"r1\","
			+ "\"role_name\":\"Ann\",\"role_level\":\"12\",\"vip_level\":\"2\",\"extra_data\":\"chest\"";
	private static final String ROLE = "{\"server_id\":\"s1\",\"role_id\":\"r1\"}";

	@Before
	public void init() throws Exception {
		Game.sdkServer();
		// Listing Probe for both types before init makes it the plugin of both managers, so a call
		// that both forward, such as onPaySuccess, is recorded twice.
		Probe.list(PluginFactory.TYPE_ANALYTICS, PluginFactory.TYPE_ADTRACKING);
		U8SDK.getInstance().init(Robolectric.buildActivity(GameActivity.class).setup().get());
		Game.await("7/32");
	}

	@After
	public void reset() throws Exception {
		Probe.reset();
	}

	/** Logs in through the game's call; the user id the channel gave. */
	private static String login() throws Exception {
		U8SDK.getInstance().callFunction(U8User.FUNC_LOGIN, null);
		String answer = Game.await("1/");
		// A successful login answers with result 4; substring(4) drops "1/4 " to leave the JSON.
		assertTrue(answer, answer.startsWith("1/4 "));
		return new JSONObject(answer.substring(4)).getString("user_name");
	}

	/** What the Eyou stand-in was called with, for the calls named. */
	private static List<String> eyou(String... calls) {
		List<String> found = new ArrayList<String>();
		ShadowLog.getLogsForTag("EyouSDK").forEach(log -> {
			for (String call : calls) {
				// The trailing space stops one name from matching a longer name it begins; results
				// keep log order, not the order of the names given.
				if (log.msg.startsWith(call + " ")) {
					found.add(log.msg);
				}
			}
		});
		return found;
	}

	private static String awaitEyou(String call) throws Exception {
		return Game.waitFor(() -> {
			List<String> found = eyou(call);
			return found.isEmpty() ? null : found.get(0);
		});
	}

	@Test
	public void loginAuthenticatesTheChannelUserAtTheServer() throws Exception {
		String user = login();
		assertTrue(user.startsWith("eyou_"));
		// The channel user's first login reports isRegister true and the second reports false,
		// both with register source 1001.
		assertTrue(Probe.calls.contains("onLogin true " + user + " 1001"));
		login();
		assertTrue(Probe.calls.contains("onLogin false " + user + " 1001"));
	}

	@Test
	public void aRefusedLoginReports19() throws Exception {
		SdkServer server = Game.sdkServer();
		String appKey = server.appKey;
		// A wrong app key is refused as code -1; the finally block puts the key back on the
		// server, which Probe.reset does not restore.
		server.appKey = "another key";
		try {
			U8SDK.getInstance().callFunction(U8User.FUNC_LOGIN, null);
			assertEquals("1/9 {\"code\":-1}", Game.await("1/"));
		} finally {
			server.appKey = appKey;
		}
		// A non-JSON answer gives -2 and an HTTP 502 gives -3, and none of the three failures
		// reaches onLogin.
		Probe.serve("/12/Login", exchange -> SdkServer.answer(exchange, "<html>"));
		U8SDK.getInstance().callFunction(U8User.FUNC_LOGIN, null);
		assertEquals("1/9 {\"code\":-2}", Game.await("1/"));
		Probe.serve("/12/Login", exchange -> exchange.sendResponseHeaders(502, -1));
		U8SDK.getInstance().callFunction(U8User.FUNC_LOGIN, null);
		assertEquals("1/9 {\"code\":-3}", Game.await("1/"));
		assertFalse(Probe.calls.stream().anyMatch(call -> call.startsWith("onLogin")));
	}

	@Test
	public void logoutTurnsAutoLoginOff() {
		U8SDK.getInstance().callFunction(U8User.FUNC_LOGOUT, null);
		assertEquals(List.of("setAutoLoginStauts [false]"), eyou("setAutoLoginStauts"));
	}

	@Test
	public void roleDataAfterLoginAddsTheChannelFlags() throws Exception {
		UserExtraData data = new UserExtraData();
		data.setDataType(3);
		data.setServerID("s1");
		data.setRoleID("r1");
		// Type-3 data before login and type-2 data after it must both leave initEyouServiceInfo
		// uncalled.
		U8SDK.getInstance().submitExtraData(data);
		String user = login();
		data.setDataType(2);
		U8SDK.getInstance().submitExtraData(data);
		assertTrue(eyou("initEyouServiceInfo").isEmpty());

		data.setDataType(3);
		U8SDK.getInstance().submitExtraData(data);
		assertEquals(List.of("initEyouServiceInfo [s1, r1, " + user + "]"), eyou("initEyouServiceInfo"));
		// That submission is followed by a 7/32 callback whose JSON, after the five characters
		// "7/32 ", holds the channel flags.
		String callback = Game.await("7/32");
		JSONObject config = new JSONObject(callback.substring(5));
		assertEquals(1, config.getInt("is_fb_btn_show"));
		assertEquals(1, config.getInt("is_more_pay_show"));
		assertEquals(0, config.getInt("is_fb_effect_show"));
		assertEquals(1, config.getInt("is_eval_show"));
		assertEquals("USD", config.getString("currency_type"));
		assertEquals("USD", config.getString("group_tag"));
		assertTrue(Probe.calls.contains("submitExtraData 3"));
	}

	/**
	 * Only the locale differs: under zh-TW both currency fields read TWD, even with no server or
	 * role set.
	 */
	@Test
	@Config(qualifiers = "zh-rTW")
	public void roleDataInTaiwanPaysInTWD() throws Exception {
		login();
		UserExtraData data = new UserExtraData();
		data.setDataType(3);
		U8SDK.getInstance().submitExtraData(data);
		JSONObject config = new JSONObject(Game.await("7/32").substring(5));
		assertEquals("TWD", config.getString("currency_type"));
		assertEquals("TWD", config.getString("group_tag"));
	}

	@Test
	public void anOrderIsPlacedAndPaidThroughTheChannel() throws Exception {
		String user = login();
		U8SDK.getInstance().placeOrder(ORDER + "}");
		String pay = awaitEyou("eyouPay");
		assertTrue(pay, pay.startsWith("eyouPay [[s1, r1, " + user + ", 60 Gold, 30, com.u8.game.gold60, "));
		// Cuts the order id from the end of the message: the text after the last ", " that starts
		// before the final four characters, up to those four; for a message ending "x, o7abcd"
		// that gives "o7".
		String orderId = pay.substring(pay.lastIndexOf(", ", pay.length() - 5) + 2, pay.length() - 4);
		assertTrue(Probe.calls.contains("pay " + orderId));

		// more_pay "1" sends the order to morePay and "2" sends it to freePurchase.
		U8SDK.getInstance().placeOrder(ORDER + ",\"more_pay\":\"1\"}");
		assertTrue(awaitEyou("morePay").startsWith("morePay [s1, r1, " + user + ", "));
		U8SDK.getInstance().placeOrder(ORDER + ",\"more_pay\":\"2\"}");
		assertTrue(awaitEyou("freePurchase").startsWith("freePurchase [[s1, r1, " + user + ", 60 Gold, 30, "));
	}

	@Test
	public void aFailedOrBadOrderReports411() throws Exception {
		U8SDK.getInstance().placeOrder(ORDER.replace("gold_60", "gold_1") + "}");
		// An unknown product comes back as 4/11 with the server's own code and message.
		assertEquals("4/11 {\"code\":2,\"msg\":\"unknown product\"}", Game.await("4/"));
		Probe.serve("/12/PlaceOrder", exchange -> exchange.sendResponseHeaders(502, -1));
		U8SDK.getInstance().placeOrder(ORDER + "}");
		// An HTTP 502 and an order that is not valid JSON both give this fixed text, compared
		// exactly as written.
		assertEquals("4/11 {code:-1}", Game.await("4/"));
		U8SDK.getInstance().placeOrder(ORDER);
		assertEquals("4/11 {code:-1}", Game.await("4/"));
	}

	@Test
	public void checkOrderReportsOnlyAPaidOrder() throws Exception {
		U8SDK.getInstance().checkOrder("o1", "gold_60");
		// With no served answer, o1 ends in a log line containing "unpaid" and no onPaySuccess.
		Game.waitFor(() -> ShadowLog.getLogsForTag("U8SDK").stream().anyMatch(log -> log.msg.contains("unpaid")) ? true : null);
		assertFalse(Probe.calls.stream().anyMatch(call -> call.startsWith("onPaySuccess")));

		Probe.serve("/0/CheckOrder", exchange -> SdkServer.answer(exchange, "{\"code\":0,\"order_id\":\"o2\",\"currency\":\"USD\","
				+ "\"price\":3000,\"role_id\":\"r1\",\"role_level\":12,\"vip_level\":\"2\",\"server_id\":\"s1\"}"));
		U8SDK.getInstance().checkOrder("o2", "gold_60");
		Game.waitFor(() -> Probe.calls.contains("onPaySuccess o2") ? true : null);
		// Twice, because Probe is both the analytics and the ad-tracking plugin and each of them
		// forwards the paid order.
		assertEquals(2, Collections.frequency(Probe.calls, "onPaySuccess o2"));
	}

	@Test
	public void facebookChatAndRatingOpenForTheLoggedInRole() throws Exception {
		U8SDK.getInstance().callFunction(U8User.FUNC_OPEN_FACEBOOK, ROLE);
		U8SDK.getInstance().callFunction(U8User.FUNC_CUSTOMER_SERVICE, ROLE);
		String user = login();
		U8SDK.getInstance().callFunction(U8User.FUNC_OPEN_FACEBOOK, "<html>");
		U8SDK.getInstance().callFunction(U8User.FUNC_CUSTOMER_SERVICE, "{}");
		// Before login, even with a valid role, and after login with non-JSON or role-less
		// arguments, neither page opens.
		assertTrue(eyou("startForGift", "openCustomerService").isEmpty());

		U8SDK.getInstance().callFunction(U8User.FUNC_OPEN_FACEBOOK, ROLE);
		U8SDK.getInstance().callFunction(U8User.FUNC_CUSTOMER_SERVICE, ROLE);
		U8SDK.getInstance().callFunction(U8User.FUNC_EVALUATE, null);
		// With the role, each opens for server, role and user; evaluate with a null argument logs
		// goGooglePlay with com.u8.sdk.
		assertEquals(List.of("startForGift [s1, r1, " + user + "]", "openCustomerService [s1, r1, " + user + "]", "goGooglePlay [com.u8.sdk]"),
				eyou("startForGift", "openCustomerService", "goGooglePlay"));
	}
}
