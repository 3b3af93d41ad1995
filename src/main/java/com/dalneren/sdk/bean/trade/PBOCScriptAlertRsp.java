/*
 * PBOC script notice response that carries only the inherited common result fields.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseResult;

/**
 * PBOC 脚本通知返回
 */
public class PBOCScriptAlertRsp extends BaseResult {

	private static final long serialVersionUID = 1L;
}
