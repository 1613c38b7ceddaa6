/*
 * U8User calls initSDK once after creating the plugin, then routes the game's login, logout, exit
 * and other calls to the remaining methods.
 */
package com.u8.sdk;

import android.app.Activity;

/**
 * The channel's sign-in plugin.
 */
public interface IUser {

	void initSDK(Activity context, SDKParams params);

	void login(Activity context);

	void logout(Activity context);

	void exit(Activity context);

	void submitExtendData(Activity context, UserExtraData data);

	void openFacebook(Activity context, String data);

	void evaluate(Activity context, String data);

	void openCustomerService(Activity context, String data);
}
