package com.landicorp.mpos.reader.model;

public class MPosEMVContinueTradeResult {

	public enum EMVContinueTradeOption {
		APPROVE, DENIAL, ONLINE_REQUEST
	}

	private EMVContinueTradeOption option;
	private byte[] dol;

	public EMVContinueTradeOption getOption() {
		return option;
	}

	public void setOption(EMVContinueTradeOption option) {
		this.option = option;
	}

	/** The online DOL data, TLVs of the tags configured for ONLINE_DOL. */
	public byte[] getDol() {
		return dol;
	}

	public void setDol(byte[] dol) {
		this.dol = dol;
	}
}
