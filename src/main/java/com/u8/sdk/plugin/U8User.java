/*
 * Singleton manager for the type-1 sign-in plugin. init first resolves the plugin, then hands it
 * the current activity and the SDK params; callFunction maps the six FUNC codes to IUser methods,
 * passing arg only to the last three, and ignores any other code.
 */
package com.u8.sdk.plugin;

import android.app.Activity;

import com.u8.sdk.IUser;
import com.u8.sdk.PluginFactory;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;

public class U8User extends U8PluginManager<IUser> {

	/** The function codes of U8SDK.callFunction that the user plugin answers; arg as each notes. */
	public static final int FUNC_LOGIN = 1;
	public static final int FUNC_LOGOUT = 2;
	public static final int FUNC_EXIT = 3;
	/** arg: {"server_id":..., "role_id":...} */
	public static final int FUNC_OPEN_FACEBOOK = 4;
	/**
	 * arg is passed through unread here; the test sends null.
	 */
	public static final int FUNC_EVALUATE = 5;
	/** arg: {"server_id":..., "role_id":...} */
	public static final int FUNC_CUSTOMER_SERVICE = 6;

	private static U8User instance;

	private U8User() {
		super(PluginFactory.TYPE_USER, IUser.class);
	}

	public static U8User getInstance() {
		if (instance == null) {
			instance = new U8User();
		}
		return instance;
	}

	@Override
	public void init() {
		// Must run first: it sets plugin, which the null check below reads.
		super.init();
		if (plugin != null) {
			plugin.initSDK(U8SDK.getInstance().getContext(), U8SDK.getInstance().getSDKParams());
		}
	}

	@Override
	public void callFunction(int funcCode, String arg) {
		// Without a plugin every code is ignored, including exit.
		if (plugin == null) {
			return;
		}
		// Each call takes the activity U8SDK holds at that moment, not one saved at init.
		Activity context = U8SDK.getInstance().getContext();
		switch (funcCode) {
			case FUNC_LOGIN:
				plugin.login(context);
				break;
			case FUNC_LOGOUT:
				plugin.logout(context);
				break;
			case FUNC_EXIT:
				plugin.exit(context);
				break;
			case FUNC_OPEN_FACEBOOK:
				plugin.openFacebook(context, arg);
				break;
			case FUNC_EVALUATE:
				plugin.evaluate(context, arg);
				break;
			case FUNC_CUSTOMER_SERVICE:
				plugin.openCustomerService(context, arg);
				break;
		}
	}

	public void submitExtraData(UserExtraData extraData) {
		if (plugin != null) {
			plugin.submitExtendData(U8SDK.getInstance().getContext(), extraData);
		}
	}
}
