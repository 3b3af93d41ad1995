package com.landicorp.mpos.reader.model;

public class MPosEMVCompleteResult {

	public enum AC {
		AC_APPROVE, AC_DENIAL, IC_TRADE_FAILED
	}

	private AC ac;
	private byte[] responDOL;

	public AC getAc() {
		return ac;
	}

	public void setAc(AC ac) {
		this.ac = ac;
	}

	/** The response DOL data, TLVs of the tags configured for RESPONSE_DOL. */
	public byte[] getResponDOL() {
		return responDOL;
	}

	public void setResponDOL(byte[] responDOL) {
		this.responDOL = responDOL;
	}
}
