/*
 * Request body for the account query service, carrying only merchant_no on top of the fields
 * inherited from BaseRequest.
 */
package com.dalneren.silupaymr.entry;

public class AccountQueryReq extends BaseRequest{
	
	private static final long serialVersionUID = -9209037971066241901L;
	protected String merchant_no;
	
	public String getMerchant_no() 
	{
		return merchant_no;
	}
	
	public void setMerchant_no(String merchant_no) 
	{
		this.merchant_no = merchant_no;
	}
	
	public AccountQueryReq()
	{
		super();
		// Set after super(), so the device fields and app_key that the base constructor read stay
		// as they are and only service_type is fixed.
		service_type = "dalneren.pos.account.query";
	}

	@Override
	public String toString() 
	{
		return "AccountQuery [merchant_no=" + merchant_no + ", app_key="
				+ app_key + ", service_type=" + service_type + ", version="
				+ version + ", sign=" + sign + "]";
	}

}
