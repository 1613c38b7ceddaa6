/* Stand-in for the Eyou sign-in SDK's login listener (see EyouSDK). */
package com.eyougame.gp.listener;

public interface OnLoginListener {

	void onLoginSuccessful(String sdkuid);

	void onLoginFailed(String msg);
}
