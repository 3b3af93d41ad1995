package com.dalneren.sdk.bean.trade;

import com.dalneren.sdk.bean.common.BaseRequest;

/**
 * 电子签
 */
public class ElectricSignRequest extends BaseRequest {

	private static final long serialVersionUID = 8148823326187083762L;

	public String merchant_no;

	public String request_id;

	public String electric_pic;

	@Override
	public String toString() {
		// Prints a fixed label in place of electric_pic, so the picture data never goes into this
		// string; the sign and the secret key are left out.
		return "ElectricSignRequest [merchant_no=" + merchant_no + ", request_id=" + request_id + ", electric_pic=电子小票" + ", app_key=" + app_key + ", service_type=" + service_type + ", version=" + version + "]";
	}
}
