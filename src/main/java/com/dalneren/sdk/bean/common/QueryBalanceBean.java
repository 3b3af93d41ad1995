/*
 * Marks a BaseTransData as a balance query by setting its trade type to QUERY on construction.
 */
package com.dalneren.sdk.bean.common;

import com.dalneren.sdk.bean.TradeType;

import java.io.Serializable;

/**
 * 余额查询bean
 */
public class QueryBalanceBean extends BaseTransData implements Serializable{

	private static final long serialVersionUID = -7738669992525202338L;
	
	public QueryBalanceBean() {
		setTradeType(TradeType.QUERY);
	}

}
