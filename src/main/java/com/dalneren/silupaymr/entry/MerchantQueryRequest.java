/*
 * Request for the merchant query service, carrying the merchant number and an is_encrypt flag; the
 * constructor fixes service_type after BaseRequest fills the device fields and app_key.
 */
package com.dalneren.silupaymr.entry;

public class MerchantQueryRequest extends BaseRequest {

	private static final long serialVersionUID = -7330023248694706270L;
	private String merchant_no;
	/**
	 * Set to 1 on every new instance; callers can change it only through setIs_encrypt, and
	 * toString does not print it.
	 */
	private String is_encrypt="1";
	
	public MerchantQueryRequest()
	{
		super();
		service_type = "dalneren.pos.merchant.query";
	}
	
	public String getIs_encrypt() {
		return is_encrypt;
	}

	public void setIs_encrypt(String is_encrypt) {
		this.is_encrypt = is_encrypt;
	}

	public String getMerchant_no() 
	{
		return merchant_no;
	}
	
	public void setMerchant_no(String merchant_no)
	{
		this.merchant_no = merchant_no;
	}

	@Override
	public String toString() {
		return "MerchantQueryRequest [merchant_no=" + merchant_no
				+ ", app_key=" + app_key + ", service_type=" + service_type
				+ ", version=" + version + ", sign=" + sign + "]";
	}
	
}
