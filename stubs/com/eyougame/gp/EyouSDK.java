/*
 * Stand-in for the third-party Eyou sign-in and billing SDK, which can't be had here. Every call
 * is logged (tag "EyouSDK") with its arguments. Login always succeeds, with a user id made once for
 * this device; server and role registration answers onSuccess with this stand-in's flags; the currency
 * is TWD for a Taiwan locale. Pay calls complete nothing: every order stays unpaid.
 */
package com.eyougame.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.eyougame.gp.listener.OnActiveListener;
import com.eyougame.gp.listener.OnLoginListener;
import com.eyougame.gp.model.PayParam;

import java.util.Arrays;
import java.util.UUID;

public class EyouSDK {

	private static final String TAG = "EyouSDK";
	private static EyouSDK instance;

	/** the flags that initEyouServiceInfo answers */
	private final boolean fbShow = true, morePayShow = true, fbEffectShow = false, evalShow = true;

	public static EyouSDK getInstance() {
		if (instance == null) {
			instance = new EyouSDK();
		}
		return instance;
	}

	private static void log(String call, Object... args) {
		Log.i(TAG, call + " " + Arrays.toString(args));
	}

	private static String describe(PayParam p) {
		return Arrays.toString(new String[] {p.serverId, p.roleid, p.sdkuid, p.product, p.amount, p.googleSku, p.cpOrderId, p.ctext});
	}

	public static void sdkInitialize(Activity context) {
		log("sdkInitialize", context.getPackageName());
	}

	public void login(Activity context, OnLoginListener listener) {
		SharedPreferences prefs = context.getSharedPreferences("eyou", Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = "eyou_" + UUID.randomUUID();
			prefs.edit().putString("uid", uid).apply();
		}
		log("login", uid);
		listener.onLoginSuccessful(uid);
	}

	public void setAutoLoginStauts(Activity context, boolean autoLogin) {
		log("setAutoLoginStauts", autoLogin);
	}

	public void initEyouServiceInfo(Activity context, String serverId, String roleId, String sdkuid, OnActiveListener listener) {
		log("initEyouServiceInfo", serverId, roleId, sdkuid);
		listener.onSuccess(fbShow, morePayShow, fbEffectShow, evalShow);
	}

	public boolean isTWDCurrency(Activity context) {
		return "TW".equals(context.getResources().getConfiguration().getLocales().get(0).getCountry());
	}

	public void eyouPay(Activity context, PayParam param) {
		log("eyouPay", describe(param));
	}

	public void freePurchase(Activity context, PayParam param) {
		log("freePurchase", describe(param));
	}

	public void morePay(Activity context, String serverId, String roleId, String sdkuid, String cpOrderId) {
		log("morePay", serverId, roleId, sdkuid, cpOrderId);
	}

	public void startForGift(Activity context, String serverId, String roleId, String sdkuid) {
		log("startForGift", serverId, roleId, sdkuid);
	}

	public void goGooglePlay(Activity context, String packageName) {
		log("goGooglePlay", packageName);
	}

	public void openCustomerService(String serverId, String roleId, String sdkuid) {
		log("openCustomerService", serverId, roleId, sdkuid);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult", requestCode, resultCode, data);
	}

	public void onDestroy() {
		log("onDestroy");
	}
}
