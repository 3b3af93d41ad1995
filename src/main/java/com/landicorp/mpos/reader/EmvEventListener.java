/*
 * Receives the events of an EMV card trade, most with a model object as result; EmvEventAdapter
 * gives each method an empty default, and BasicReaderDelegate repeats the same signatures.
 */
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;

public interface EmvEventListener {
    public void onConfigDol();
    public void onStartEmvTrade(MPosSelectApplicationResult result);
    public void onEMVProcess(MPosEMVProcessResult result);
    public void onEMVContinueTrade(MPosEMVContinueTradeResult result);
    public void onEMVComplete(MPosEMVCompleteResult result);
    public void onEMVStop();
    public void onInputPin(byte[] panData);
    public void onError(int errorCode, String errorMessage);
}
