/*
 * Request for the order creation service. The constructor fixes service_type after BaseRequest
 * fills the device fields and app_key. Callers then set the merchant, terminal, amount, order
 * details and callback addresses before setting sign.
 */
package com.dalneren.silupaymr.entry;

public class CreateOrderRequest extends BaseRequest {

	private static final long serialVersionUID = -2997346329437724012L;
	
	private String merchant_no;
	private String goods_name;
	private String terminal_id;
	/**
	 * return_url and callback_url are passed through as strings; nothing here checks their form.
	 */
	private String return_url;
	private String callback_url;
	/**
	 * Supplied by the caller; CreateOrderResponse carries a field of the same name alongside
	 * external_id.
	 */
	private String request_id;
	private String order_category;
	/**
	 * The amount travels as a string, so its unit and decimal format are left to the caller and
	 * the service.
	 */
	private String amount;
	private String order_type;
	
    public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public CreateOrderRequest()
	{
		super();
		// Only service_type changes here; every other inherited field keeps the value from the
		// base constructor.
		service_type="dalneren.pos.order.create";
	}
		
	public String getTerminal_id() {
		return terminal_id;
	}

	public void setTerminal_id(String terminal_id) {
		this.terminal_id = terminal_id;
	}

	public String getReturn_url() {
		return return_url;
	}

	public void setReturn_url(String return_url) {
		this.return_url = return_url;
	}

	public String getCallback_url() {
		return callback_url;
	}

	public void setCallback_url(String callback_url) {
		this.callback_url = callback_url;
	}

	public String getRequest_id() {
		return request_id;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public String getOrder_category() {
		return order_category;
	}

	public void setOrder_category(String order_category) {
		this.order_category = order_category;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	/**
	 * merchant_no, goods_name and order_type do not appear in the printed text.
	 */
	@Override
	public String toString() {
		return "CreateOrderRequest [terminal_id=" + terminal_id
				+ ", return_url=" + return_url + ", callback_url="
				+ callback_url + ", request_id=" + request_id
				+ ", order_category=" + order_category + ", amount=" + amount
				+ ", app_key=" + app_key + ", service_type=" + service_type
				+ ", version=" + version + ", sign=" + sign + "]";
	}
	
	

}
