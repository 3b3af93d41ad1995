package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseRequest;

/**
 * 签到
 */
public class SignInRequest extends BaseRequest {

	private static final long serialVersionUID = 4580637560823508021L;

	public String merchant_no;

	public String terminal_no;

	@Override
	public String toString() {
		// Of the inherited fields, this prints app_key, service_type and version only.
		return "SignInRequest [merchant_no=" + merchant_no + ", terminal_no=" + terminal_no + ", app_key=" + app_key + ", service_type=" + service_type + ", version=" + version + "]";
	}
}
