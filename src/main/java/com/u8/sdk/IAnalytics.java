/*
 * A plugin that is handed role data and paid orders.
 */
package com.u8.sdk;

public interface IAnalytics extends IPlugin {

	void submitExtraData(UserExtraData extraData);

	void onPaySuccess(PayParams payParams);
}
