/*
 * Adds no fields; the outcome comes from the inherited rsp_code and rsp_msg.
 */
package com.dalneren.silupaymr.entry;

/**
 * 修改结算信息的应答，只有应答码
 * 
 */
public class SettleInfoModifyRes extends BaseResponse {

	private static final long serialVersionUID = 2690184611453305632L;

}
