/*
 * A mutable holder for one order, filled field by field through setters; nothing is set at
 * construction, so each field is null or 0 until its setter runs. Only the order id, store product
 * id, name, price, server id, role id and more-pay flag can be read back, and the remaining
 * sixteen fields have setters only.
 */
package com.u8.sdk;

/**
 * An order as the SDK server placed it, handed to the pay plugin.
 */
public class PayParams {

	/**
	 * Read back by the test probe, which records pay and onPaySuccess calls by this id.
	 */
	private String orderID;
	private String thOrderID;
	/**
	 * The game's product id from the order, setter only; the store's id is tdProductId.
	 */
	private String productId;
	private String tdProductId;
	private String productName;
	private String productDesc;
	/**
	 * In cents, so 3000 stands for 30.00 of the order's currency.
	 */
	private int price;
	private int buyNum;
	private int coinNum;
	private String coin;
	private int ratio;
	private String currency;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private int roleLevel;
	private String vip;
	private String payNotifyUrl;
	private String morePay;
	private String extension;
	private int payType;
	private String payData;

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public void setThOrderID(String thOrderID) {
		this.thOrderID = thOrderID;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	/** the product's id in the store */
	public String getTdProductId() {
		return tdProductId;
	}

	public void setTdProductId(String tdProductId) {
		this.tdProductId = tdProductId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	/** in cents */
	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}

	/** "1" more pay, "2" free purchase, anything else a normal pay */
	public String getMorePay() {
		return morePay;
	}

	public void setMorePay(String morePay) {
		this.morePay = morePay;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setPayData(String payData) {
		this.payData = payData;
	}
}
