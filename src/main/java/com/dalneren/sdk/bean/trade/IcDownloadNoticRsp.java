/*
 * Reply to the download-finished notice; only the inherited result fields are read.
 */
package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseResult;

/**
 * IC卡公钥、参数下载结束通知返回
 */
public class IcDownloadNoticRsp extends BaseResult {

	private static final long serialVersionUID = 1L;
}
