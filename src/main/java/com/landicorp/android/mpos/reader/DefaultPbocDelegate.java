/*
 * Gives the EmvEventListener callbacks empty bodies, so a subclass overrides only the EMV events
 * it reacts to; any callback it leaves alone is dropped without effect.
 */
package com.landicorp.android.mpos.reader;

import com.landicorp.mpos.reader.EmvEventListener;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;

public class DefaultPbocDelegate implements EmvEventListener {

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
	public void onInputPin(byte[] pinData) {
	}

	@Override
	public void onError(int errorCode, String msg) {
	}

}
