/*
 * Callback interface through which a reader reports finished commands to the app: opening and
 * closing, EMV and QPBOC steps, key loading, display, card waiting and errors. In the shown code
 * AbstractReader calls only onOpenSucc, onOpenFail and onClose, each posted to the main looper.
 * Every EmvEventListener method also appears here with the same signature, though this interface
 * does not extend it, so a class implementing both supplies one body for each pair.
 */
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosQpbocReadFlowResult;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.mpos.reader.model.StartPBOCResult;

public interface BasicReaderDelegate {

    /**
     * Called on the main looper when the manager's open returns non-zero, or when a duplex open
     * finds no manager.
     */
    void onOpenFail();
    //*********************PBOC*********************
    void onStartEmvTrade(MPosSelectApplicationResult result);



    void onFinalSelect(MPosSelectApplicationResult result);

    void onInputPin(byte[] panData);
    void onEMVProcess(MPosEMVProcessResult result);
    void onEMVContinueTrade(MPosEMVContinueTradeResult result);
    void onEMVComplete(MPosEMVCompleteResult result);
    void onEMVStop();

    /**
     * Receives one of the QpbocStartTrade values declared below.
     */
    void onPbocStartTrade(QpbocStartTrade result);
    //*********************QPBOC*********************
    void onReadOfflineFlow(MPosQpbocReadFlowResult result);
    void onGetOfflineFlowNum(int result);

    void onDeleteAllOfflineFlow();
    void onDeleteOfflineFlow();

    enum QpbocStartTrade{
        OFFLINE_APPROVE,
        OFFLINE_REFUSE,
        TURN_ONLINE,
        TURN_PAYOFF,
        FAILURE,
    }

    //************************************
    void onOpenSucc();//open success
    /**
     * Posted after a close request is handled, whether or not a device was open.
     */
    void onClose();
    void onBeep();
    void onPrint();
    void onPrintBmp();
    void onDisplayLines();

    void onSetDateTime();
    void onGetDateTime(String result);

    void onSendAPDU(byte[] data);//返回APDU。

    /**
     * Each track arrives as its own String; the cipher variant below has the same shape.
     */
    void onGetTrackDataPlain(String track1, String track2, String track3);

    void onGetTrackDataCipher(String track1, String track2, String track3);

    void onCheckICCardOn(boolean result);

    void onPowerUpICCard();

    void onPowerDownICCard();

    void onCalcMac(byte[] result);

    void onGetPAN(String result);

    /**
     * Receives one of the CardType values declared below.
     */
    void onWaitingCard(CardType cardType);

    void onGetPANCipher(String result);

    void onDisplayLinesForStandby();

    //************************************
    void onSetTLV();


    void onGetDeviceInfo(MPosDeviceInfo result);

    //************************************
    void onUpdateMasterKey();

    void onLoadMasterKeySucc();

    /**
     * deviceType is a boxed Byte, so unlike a primitive it can be null.
     */
    void onQuerryKeyInfo(QuerryMasterKeyResult result, Byte deviceType);

    //************************************
    void onLoadSessionKeySucc();

    void onLoadTrackKeySucc();

    void onLoadPinKeySucc();

    void onLoadMacKeySucc();

    enum CardType{
        MAGNETIC_CARD,
        IC_CARD,
        RF_CARD,
    }
    enum WaitCardType{
        MAGNETIC_CARD,
        IC_CARD,
        MAGNETIC_IC_CARD,
        RF_CARD,
        MAGNETIC_IC_CARD_RFCARD,
    }
    /**
     * Values passed to onQuerryKeyInfo.
     */
    enum QuerryMasterKeyResult{
        HAS_MATERKEY,
        NO_MASTERKEY,
    }

    //************************************
    void onSetTerminalInfo();

    void onGetDolData(byte[] result);

    void onConfigDol();

    //*********************TMS*********************
    void onAddAid();

    void onDeleteAid();

    void onClearAids();

    void onDeletePubKey();

    void onClearPubKeys();

    //*********************Upgrade*********************
    void onEnterFirmwareUpdateMode();

    //**********Communication Link*****************
    void onTestCommunicationLink();

    //********************KeyManagement****************
    void onAddPubKey();

    void onError(int errorCode, String errorMessage);

    void onAcquireKeyLoadRequestData(byte[] result);

    void onLoadTransferKeySucc(byte[] keyValue, byte[] cv);

    void onClearScreen();

    void onClearScreenAndBackLightOff();

    void onLightOn();

    void onLightOff();

    void onDispatchServerAuthenticationData();

    void onRequestRSAPin(byte[] rsaPin);

    void onLoadX509CrtSucc();

    void onAcquireTerminalAuthenticationData(byte[] data);

    void onWaitingCardUnplug();

    void onReadReversal(byte[] result);

    void onClearReversal();

    void onWriteReversal();

    //********************Electricity****************
    enum DeviceElectricity {
        BAD_BATTERY,//低电 不能充电
        NEED_CHARGE, //低电 需要充电
        LOW_BATTERY,
        NORMAL_BATTERY,
        HIGH_BATTERY,
        FULL_BATTERY, // 满电
    }

    /**
     * Receives one DeviceElectricity constant; they are declared from the low states up to
     * FULL_BATTERY, so ordinal and compareTo follow that order.
     */
    void onGetDeviceElectricity(DeviceElectricity eVal);

    void onGetDeviceCapability(MPosCapability capability);

    //*********************display******************
    void onSetBackLightLevel();

    void onDisplayFormattedLines();

    void onBackLightOff();

    void onBackLightOn();

    void onResetDevice();

    void onPBOCStartSuccess(StartPBOCResult result);

    void onPBOCOnlineDataProcess(OnlineDataProcessResult result);

    void onPBOCStopSuccess();

}
