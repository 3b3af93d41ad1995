/*
 * Gives every EmvEventListener method an empty body, so a subclass such as AbstractReader
 * overrides only the EMV events it needs and the rest are ignored.
 */
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;

public class EmvEventAdapter implements EmvEventListener {
	@Override
	public void onConfigDol() {

	}

	@Override
	public void onStartEmvTrade(MPosSelectApplicationResult result) {

	}

	@Override
	public void onEMVProcess(MPosEMVProcessResult result) {

	}

	@Override
	public void onEMVContinueTrade(MPosEMVContinueTradeResult result) {

	}

	@Override
	public void onEMVComplete(MPosEMVCompleteResult result) {

	}

	@Override
	public void onEMVStop() {

	}

	@Override
	public void onInputPin(byte[] panData) {

	}

	/**
	 * Errors are dropped as well unless a subclass overrides this.
	 */
	@Override
	public void onError(int errorCode, String errorMessage) {

	}
}
