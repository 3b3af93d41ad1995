package com.dalneren.sdk.bean;

/**
 * 交易类型
 */
public enum TradeType {
	/**
	 * Subclass constructors preset these: PaymentTransBean uses PAYMENT and QueryBalanceBean uses
	 * QUERY.
	 */
	PAYMENT,	//缴费
	TRANSFER,	//充值
	CREDITBILL,	//还款
	QUERY,		//余额查询
}
