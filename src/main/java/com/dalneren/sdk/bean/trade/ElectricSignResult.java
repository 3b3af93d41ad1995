/*
 * Electronic signature response that carries only the inherited common result fields.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseResult;

/**
 * 电子签名返回
 */
public class ElectricSignResult extends BaseResult {

	private static final long serialVersionUID = 1L;
}
