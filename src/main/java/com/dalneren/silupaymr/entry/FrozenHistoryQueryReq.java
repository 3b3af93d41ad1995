/*
 * Request for the frozen history query service, carrying the merchant number and the page to
 * fetch; the constructor fixes service_type after BaseRequest fills the device fields and app_key.
 */
package com.dalneren.silupaymr.entry;

public class FrozenHistoryQueryReq extends BaseRequest {

	private static final long serialVersionUID = 2432552671702656362L;
	
	private String current_page;
	protected String merchant_no;
	
	public String getCurrent_page() {
		return current_page;
	}

	public void setCurrent_page(String current_page) {
		this.current_page = current_page;
	}

	/**
	 * Static accessor that only returns the class's serialization version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getMerchant_no() 
	{
		return merchant_no;
	}
	
	public void setMerchant_no(String merchant_no) 
	{
		this.merchant_no = merchant_no;
	}
	
	public FrozenHistoryQueryReq()
	{
		super();
		service_type = "dalneren.pos.frozenhistory.query";
	}

	/**
	 * current_page is not part of the printed text.
	 */
	@Override
	public String toString() {
		return "FrozenHistoryQueryReq [merchant_no=" + merchant_no
				+ ", app_key=" + app_key + ", service_type=" + service_type
				+ ", version=" + version + ", sign=" + sign + "]";
	}

}
