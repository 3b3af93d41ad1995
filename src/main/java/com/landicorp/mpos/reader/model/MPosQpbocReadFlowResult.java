package com.landicorp.mpos.reader.model;

/**
 * One offline (QPBOC) flow record read back from the reader.
 */
public class MPosQpbocReadFlowResult {
	private byte[] flowData;
	private String postDate;
	private String postTime;
	private String pan;
	private String amount;
	private String panSerial;

	public byte[] getFlowData() {
		return flowData;
	}

	public void setFlowData(byte[] flowData) {
		this.flowData = flowData;
	}

	public String getPostDate() {
		return postDate;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPanSerial() {
		return panSerial;
	}

	public void setPanSerial(String panSerial) {
		this.panSerial = panSerial;
	}
}
