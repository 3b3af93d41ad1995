/*
 * Reversal response that carries only the inherited common result fields.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseResult;

/**
 * 冲正返回
 */
public class PurchaseReverseResult extends BaseResult {

	private static final long serialVersionUID = 1L;
}
