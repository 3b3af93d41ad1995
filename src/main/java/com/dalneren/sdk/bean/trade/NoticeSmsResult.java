package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseResult;

/**
 * 发送短信通知返回
 */
public class NoticeSmsResult extends BaseResult {
}
