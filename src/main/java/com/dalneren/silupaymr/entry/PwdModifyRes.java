/*
 * Adds no fields; success is read from the inherited rsp_code.
 */
package com.dalneren.silupaymr.entry;

/**
 * 修改登录密码的应答，只有应答码
 * 
 */
public class PwdModifyRes extends BaseResponse {

	private static final long serialVersionUID = -3017342553958170463L;

}
