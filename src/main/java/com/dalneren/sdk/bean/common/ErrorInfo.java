/*
 * Holds one device error message as a serializable bean with a single text field.
 */
package com.dalneren.sdk.bean.common;

import java.io.Serializable;

/**
 * 设备错误信息
 */
public class ErrorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorMsg;// 错误提示

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
