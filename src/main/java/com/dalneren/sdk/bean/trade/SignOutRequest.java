/*
 * Carries merchant and terminal numbers for a sign-out; service_type is left to BaseRequest.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseRequest;

/**
 * 签退
 */
public class SignOutRequest extends BaseRequest {

	private static final long serialVersionUID = 9085213307026437373L;
	public String merchant_no;
	public String terminal_no;
}
