/*
 * Request for a merchant's transaction statistics. It adds only merchant_no to the BaseRequest
 * fields, and its constructor sets the service type for the statistics query.
 */
package com.dalneren.silupaymr.entry;

/**
 * 交易统计查询
 * 
 */
public class TrxstatQueryReq extends BaseRequest {

	private static final long serialVersionUID = -4960354051731771217L;

	protected String merchant_no; // 商户号

	public TrxstatQueryReq() {
		this.service_type = "dalneren.pos.trxstat.query";
	}

	public String getMerchant_no() {
		return merchant_no;
	}

	public void setMerchant_no(String merchant_no) {
		this.merchant_no = merchant_no;
	}

	@Override
	public String toString() {
		return "TrxstatQueryReq [merchant_no=" + merchant_no + ", app_key="
				+ app_key + ", service_type=" + service_type + ", version="
				+ version + ", sign=" + sign + "]";
	}

}
