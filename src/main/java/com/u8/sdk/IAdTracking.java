/*
 * An analytics plugin that also hears of logins and placed orders.
 */
package com.u8.sdk;

public interface IAdTracking extends IAnalytics {

	void onLogin(boolean isRegister, String userName, String registerSrc);

	void pay(PayParams payParams);
}
