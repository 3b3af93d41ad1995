/*
 * Login reply holding the merchant number and name, terminal_more, key_value and term_type as
 * strings, together with the status and sign fields from BaseResponse.
 */
package com.dalneren.silupaymr.entry;

public class LoginResponse extends BaseResponse 
{

	private static final long serialVersionUID = 837671414627716026L;
	private String merchant_no;
	private String merchant_name;
	private String terminal_more;
	/**
	 * Stored as plain text and also included in toString, so logging this object writes the value
	 * out.
	 */
	private String key_value;
	private String term_type;

	public String getTerm_type() 
	{
		return term_type;
	}

	public void setTerm_type(String term_type) 
	{
		this.term_type = term_type;
	}

	public String getKey_value() 
	{
		return key_value;
	}
	
	public void setKey_value(String key_value) 
	{
		this.key_value = key_value;
	}
	
	public String getTerminal_more() 
	{
		return terminal_more;
	}
	
	public void setTerminal_more(String terminal_more) 
	{
		this.terminal_more = terminal_more;
	}
	
	
	public String getMerchant_no() 
	{
		return merchant_no;
	}
	
	public void setMerchant_no(String merchant_no) 
	{
		this.merchant_no = merchant_no;
	}
	
	public String getMerchant_name() 
	{
		return merchant_name;
	}
	
	public void setMerchant_name(String merchant_name) 
	{
		this.merchant_name = merchant_name;
	}

	/**
	 * Prints the merchant fields, terminal_more and key_value, plus app_key, rsp_msg, rsp_code and
	 * sign; term_type is not included.
	 */
	@Override
	public String toString() {
		return "LoginResponse [merchant_no=" + merchant_no
				+ ", merchant_name=" + merchant_name + ", terminal_more="
				+ terminal_more + ", key_value=" + key_value + ", app_key="
				+ app_key + ", rsp_msg=" + rsp_msg + ", rsp_code=" + rsp_code
				+ ", sign=" + sign + "]";
	}
	
}
