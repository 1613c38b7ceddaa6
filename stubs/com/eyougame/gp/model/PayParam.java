/* Stand-in for the Eyou billing SDK's order (see EyouSDK). */
package com.eyougame.gp.model;

public class PayParam {

	public String serverId;
	public String roleid;
	public String sdkuid;
	public String product;
	/** in whole currency units */
	public String amount;
	public String googleSku;
	public String cpOrderId;
	public String ctext;
}
