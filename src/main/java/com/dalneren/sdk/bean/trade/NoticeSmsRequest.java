/*
 * Carries a mobile number and a merchant number for an SMS notice.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseRequest;

/**
 * 发送短信通知
 */
public class NoticeSmsRequest extends BaseRequest {

	public String mobile;//手机号

	public String merchant_no;//商家编号
}
