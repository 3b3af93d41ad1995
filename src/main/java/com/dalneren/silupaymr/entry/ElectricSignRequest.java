/*
 * Request for the electric sign service, carrying the merchant number, a request_id and
 * electric_pic as strings; the constructor fixes service_type after BaseRequest fills its device
 * fields and app_key.
 */
package com.dalneren.silupaymr.entry;

public class ElectricSignRequest extends BaseRequest {

	private static final long serialVersionUID = 6813281276995138870L;
	private String merchant_no;
	private String request_id;
	/**
	 * The picture is held as a String; this class neither encodes it nor checks it.
	 */
	private String electric_pic;
	
	public ElectricSignRequest()
	{
		super();
		service_type="dalneren.pos.electric.sign";
	}
	
	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}
    
	public String getRequest_id() {
		return request_id;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public String getElectric_pic() {
		return electric_pic;
	}

	public void setElectric_pic(String electric_pic) {
		this.electric_pic = electric_pic;
	}

	@Override
	public String toString() {
		return "ElectricSignRequest [merchant_no=" + merchant_no
				+ ", request_id=" + request_id + ", app_key=" + app_key
				+ ", service_type=" + service_type + ", version=" + version
				+ ", sign=" + sign + "]";
	}
		
}
