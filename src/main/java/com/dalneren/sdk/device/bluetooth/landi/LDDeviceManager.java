/*
 * Bridges a BasicReader card reader to the app's IDeviceListener. Requests go out to the reader,
 * and the reader answers asynchronously through the BasicReaderDelegate callbacks here, which pass
 * results on to the listener. One process-wide instance owns the reader, a reused key parameter
 * object, and per-trade state (amount, authAmount, pan, track ciphers) that later callbacks read.
 * Most operations are callback chains in which each success starts the next step: work keys load
 * track, then PIN, then MAC; a swipe goes PAN, track ciphers, PIN entry; an IC card goes through
 * startPBOC, field-55 data, the online response and the script result. setDelegate must run before
 * any operation, because every callback calls uiListener.
 */
package com.dalneren.sdk.device.bluetooth.landi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.reader.BasicReaderDelegate;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosQpbocReadFlowResult;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.PBOCOnlineData;
import com.landicorp.mpos.reader.model.StartPBOCParam;
import com.landicorp.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.dalneren.sdk.bean.common.IcPubKeySet;
import com.dalneren.sdk.bean.common.PbocParams;
import com.dalneren.sdk.device.IDeviceListener;
import com.dalneren.sdk.device.bluetooth.BluetoothDeviceManager;
import com.dalneren.sdk.device.utils.DeviceUtils;
import com.dalneren.sdk.utils.Config;
import com.dalneren.sdk.utils.Logst;
import com.dalneren.sdk.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LDDeviceManager extends BluetoothDeviceManager implements BasicReaderDelegate {

	private static final String TAG = LDDeviceManager.class.getSimpleName();
	private Context context;
	private BasicReader device;	//LANDI_CONTROL
	/**
	 * Reused for all three work-key loads; each step in the chain overwrites its key and indexes
	 * before sending it.
	 */
	private LoadKeyParameter keyParameter;
	
	/**
	 * Kept after setWorkKey because the PIN and MAC steps run later, inside reader callbacks, and
	 * read keys[1] and keys[2] from here.
	 */
	private String[] keys;
	private IDeviceListener uiListener;
	/**
	 * Sent with every track-cipher, PIN and MAC request.
	 */
	private final byte MANU_FACTURER_CODE = 1;
	private final long TIME_OUT_SEARCHDEVICE = 30 * 1000;
	private final byte EMVTRADETYPE = (byte)0;
	public static final byte INDEX_WORK_KEY = 0;
	/**
	 * Both indexes are 0, and INDEX_MASTER_KEY also serves as the track, PIN and MAC key index in
	 * the requests below.
	 */
	public static final byte INDEX_MASTER_KEY = 0;
	/**
	 * Set by waitingCard; the magnetic PIN step converts it to BCD again, so a new trade must go
	 * through waitingCard first.
	 */
	private String amount;
	/**
	 * Hex text of the BCD amount, used as the authorized amount when an IC trade starts.
	 */
	private String authAmount;
	
	/**
	 * Slots 0 to 2 hold the ciphers for tracks 1 to 3 from the latest swipe; each swipe overwrites
	 * all three.
	 */
	private String[] trackDataCiphers = new String[3];
	/**
	 * Set in onGetPAN and read by onGetTrackDataCipher to build the PIN block input, so the PAN
	 * step must come first.
	 */
	private String pan;
	private static LDDeviceManager deviceManager;


	/**
	 * The first caller's context is the one kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static LDDeviceManager getInstance(Context ctx){
		if(deviceManager == null){
			deviceManager = new LDDeviceManager(ctx);
		}
		return deviceManager;
	}


    @Override
    public void setDelegate(IDeviceListener delegate) {
        this.uiListener = delegate;
        // Registers the singleton as the reader's delegate, so every reader result comes back
        // through the callbacks below.
        device.setReaderDelegate(deviceManager);
    }


    private LDDeviceManager(Context ctx){
		context = ctx;
		device = new BasicReader();
		keyParameter = new LoadKeyParameter();
	}
	@Override
	public void initDevice(){
            // Initializes the reader with the application context, so the reader does not hold an
            // Activity.
            device.init(context.getApplicationContext());
	}

	/**
	 * Has no body, so this call does not cancel a running search.
	 */
	public void stopSearch(){
		
	}
	@Override
	public void searchDevice(){
		Runnable search = new Runnable() {
			@Override
			public void run() {

				device.startSearchDev(context, new CommunicationManagerBase.DeviceSearchListener() {

					@Override
					public void discoverOneDevice(DeviceInfo device) {
						// Each reader DeviceInfo found becomes the app's DeviceInfo and is
						// reported as soon as it is found, not gathered into a list.
						com.dalneren.sdk.device.DeviceInfo deviceInfo = new com.dalneren.sdk.device.DeviceInfo();
						Logst.e("DeviceInfo==" + device.toString());
						Logst.e("DeviceInfo.getIdentifier()==" + device.getIdentifier());
						Logst.e("DeviceInfo.getName()==" + device.getName());
						Logst.e("DeviceInfo.getDevChannel()==" + device.getDevChannel());

						deviceInfo.identifier = device.getIdentifier();
						// A device with an empty name is reported as "AUDIO".
						if(TextUtils.isEmpty(device.getName()))
							deviceInfo.name = "AUDIO";
						else
							deviceInfo.name = device.getName();
						// The channel is turned into text by string concatenation.
						deviceInfo.devChannel = device.getDevChannel() + "";
						uiListener.onFindOneDevice(deviceInfo);
					}

					@Override
					public void discoverComplete() {
						// Sent once the reader reports the search is done; the search runs with a
						// limit of TIME_OUT_SEARCHDEVICE, 30 * 1000.
						uiListener.onSearchComplete();
					}
				}, false, true, TIME_OUT_SEARCHDEVICE);
			}
		};
		// the search blocks, so it must not run on the main thread
		if(Thread.currentThread() == context.getMainLooper().getThread()){
			Config.SINGLE_TASK_EXECUTOR.execute(search);
		}else{
			search.run();
		}
		
	}
	@Override
	public void connectDevice(com.dalneren.sdk.device.DeviceInfo deviceInfo){
		DeviceInfo info = new DeviceInfo();
		// The channel is always Bluetooth; the devChannel text that the search filled in is not
		// read here.
		info.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
		info.setIdentifier(deviceInfo.identifier);
		info.setName(deviceInfo.name);
		// The result arrives later, in onOpenSucc or onOpenFail.
		device.openDevice(info);
	}
	
	@Override
	public void onOpenFail() {
		// Error code 1 marks a failure to open the device; setWorkKey uses code 2.
		uiListener.onError(1, "设备打开失败");
	}
	
	@Override
	public void onOpenSucc() {
		uiListener.onDeviceOpen();
	}
	
	@Override
	public void setWorkKey(String[] keys) {
		// At least three hex keys are needed, in the order track, PIN, MAC; entries past index 2
		// are ignored. A null or short array reports error 2 and loads nothing.
		if(keys != null && keys.length >= 3){
			this.keys = keys;
			keyParameter.setMasterKeyIndex(INDEX_MASTER_KEY);
			// Only the track key loads here; onLoadTrackKeySucc and onLoadPinKeySucc load the
			// other two, so the listener hears onSetKeyFinish only after all three succeed.
			keyParameter.setKey(ByteUtils.hexString2ByteArray(keys[0]));
			keyParameter.setKeyID(INDEX_WORK_KEY);
			device.loadTrackKey(keyParameter);
		}else{
			uiListener.onError(2, "工作密钥格式不正确");
		}
	}
	@Override
	public void onLoadTrackKeySucc() {
		keyParameter.setMasterKeyIndex(INDEX_MASTER_KEY);
		keyParameter.setKey(ByteUtils.hexString2ByteArray(keys[1]));
		keyParameter.setKeyID(INDEX_WORK_KEY);
		// Second link of the key chain: it runs only after the track key loaded, reusing
		// keyParameter with keys[1].
		device.loadPinKey(keyParameter);
	}

	@Override
	public void onLoadPinKeySucc() {
		keyParameter.setMasterKeyIndex(INDEX_MASTER_KEY);
		keyParameter.setKey(ByteUtils.hexString2ByteArray(keys[2]));
		keyParameter.setKeyID(INDEX_WORK_KEY);
		// Third link: the MAC key from keys[2]; its success in onLoadMacKeySucc ends the chain.
		device.loadMacKey(keyParameter);
	}
	
	@Override
	public void onLoadMacKeySucc() {
		uiListener.onSetKeyFinish();
	}

	@Override
	public void waitingCard(String amount) {

		this.amount = amount;
		// The amount is converted to BCD and then to hex text. That text is what the reader and
		// startPBOC receive, while the raw string is kept for the PIN step.
		byte[] amountByte = DeviceUtils.amountStr2Bcd(amount);
		String amt = StringUtil.bytesToHexString(amountByte, amountByte.length);
		this.authAmount = amt;
		Logst.i(getClass(), "Amount:" + amt);
		// Each trade starts clean: an IC trade that ended without the EMV stop leaves its delegate.
		device.setPbocTradeDelegate(null);
		// Waits for either a magnetic swipe or an IC card, with a timeout value of 20000; the card
		// type comes back in onWaitingCard.
		device.waitingCard(BasicReaderDelegate.WaitCardType.MAGNETIC_IC_CARD, amt, 20000);
		
	}
	

	@Override
	public void onWaitingCard(CardType cardType) {
		// Magnetic cards go to the swipe chain (PAN, then track ciphers, then PIN). IC cards start
		// a PBOC trade. Any other type is only reported as RF_CARD, and no further read starts.
		if(CardType.MAGNETIC_CARD == cardType){
			uiListener.onGetCardType(com.dalneren.sdk.device.CardType.MAGNETIC_CARD);
			PANParameter paramter = new PANParameter();
			paramter.setForceSwipe(EMVTRADETYPE);
			device.getPANPlain(paramter);
		}else if(CardType.IC_CARD == cardType){
			uiListener.onGetCardType(com.dalneren.sdk.device.CardType.IC_CARD);
			
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
			// One 12-character stamp is split so the date (first six characters, yyMMdd) and the
			// time (last six, HHmmss) both come from the same instant.
			String dateStr = format.format(date);
			
			StartPBOCParam param = new StartPBOCParam();
			param.setTransactionType((byte)0x00);
			// authAmount must already be set by waitingCard for this trade.
			param.setAuthorizedAmount(authAmount);
			param.setOtherAmount("000000000000");
			param.setDate(dateStr.substring(0, 6));
			param.setTime(dateStr.substring(6, 12));
			param.setForbidContactCard(false);
			param.setForbidMagicCard(false);
			// Contact and magnetic-stripe paths stay allowed, while contactless is turned off for
			// this trade.
			param.setForbidContactlessCard(true);
			
			device.startPBOC(param);
		}else{
			uiListener.onGetCardType(com.dalneren.sdk.device.CardType.RF_CARD);
		}
	}

	@Override
	public void onEMVProcess(MPosEMVProcessResult result) {
		Logst.e("onEMVProcess()");
		uiListener.onGetPan(result.getPan());
		// Only the first four characters of the expiry go to the listener, so an expiry value
		// shorter than four characters would throw StringIndexOutOfBoundsException.
		uiListener.onGetCardSerilNo(result.getTrack2(), result.getPanSerial(), result.getExpireData().substring(0, 4));
		Logst.i(this.getClass(), "MPosEMVProcessResult：getCardHolderName : " + result.getCardHolderName());
		Logst.i(this.getClass(), "MPosEMVProcessResult：getCredentialNo : " + result.getCredentialNo());
		Logst.i(this.getClass(), "MPosEMVProcessResult：getCredentialType : " + result.getCredentialType());
		Logst.i(this.getClass(), "MPosEMVProcessResult：getExpireData : " + result.getExpireData());
		Logst.i(this.getClass(), "MPosEMVProcessResult：getPanSerial : " + result.getPanSerial());
	}

	@Override
	public void onPBOCStartSuccess(StartPBOCResult result) {
		Logst.e("onPBOCStartSuccess()");
		Logst.i(this.getClass(), "StartPBOCResult__getICCardData : " + Utils.bytes2Hex(result.getICCardData()));
		Logst.i(this.getClass(), "StartPBOCResult__getPwdData : ******");
		// Both the IC card data and the PIN data go to the listener as upper-case hex; the PIN
		// data is masked in the log line above.
		uiListener.onGet55Data(Utils.bytes2Hex(result.getICCardData()).toUpperCase(), Utils.bytes2Hex(result.getPwdData()).toUpperCase());
	}

	@Override
	public void onlineDataProcess(String rspCode, String emvData) {
		Logst.e("onlineDataProcess()");
		PBOCOnlineData onlineData = new PBOCOnlineData();
		onlineData.setOnlineData(DeviceUtils.hex2Bytes(emvData));
		String authcode = "01";
		// Only the exact response code "0000" maps to auth code "00"; any other code, including
		// "00", sends "01". The code is sent as ASCII bytes.
		if(rspCode.equals("0000")){
			authcode = "00";
		}
		onlineData.setAuthRespCode(DeviceUtils.string2AsciiByteArray(authcode));
		device.onlineDataProcess(onlineData);
	}

	@Override
	public void onPBOCOnlineDataProcess(OnlineDataProcessResult processResult) {
		Logst.e("onPBOCOnlineDataProcess()");
		// Starts as IC_TRADE_FAILED, so any option not matched below is reported as a failed IC
		// trade.
		ScriptResult result = ScriptResult.IC_TRADE_FAILED;
		switch(processResult.getOnlineDataProcessOption()){
		case DENIAL : result = ScriptResult.DENIAL;break;
		case APPROVE : result = ScriptResult.APPROVE;break;
		case IC_TRADE_FAILED : result = ScriptResult.IC_TRADE_FAILED;break;
		}
		uiListener.onPBOCOnlineDataProcess(Utils.bytes2Hex(processResult.getICCardData()).toUpperCase(), result);
	}

	@Override
	public void stopPBOC() {
		Logst.e("stopPBOC()");
		device.PBOCStop();
	}

	@Override
	public void onPBOCStopSuccess() {
		Logst.e("onPBOCStopSuccess()");
		uiListener.onPBOCStop();
	}

	@Override
	public void onGetPAN(String result) {
		Logst.i(getClass(), "onGetPAN");
		// Saved before the cipher request so onGetTrackDataCipher can build the PIN block from it.
		pan = result;
		MPosTrackParameter trackParameter = new MPosTrackParameter();
		trackParameter.setTrackKeyIndex(INDEX_MASTER_KEY);
		trackParameter.setManufacturerCode(MANU_FACTURER_CODE);
		// Requests the encrypted tracks before the PAN is reported; the next step continues in
		// onGetTrackDataCipher.
		device.getTrackDataCipher(trackParameter);
		uiListener.onGetPan(pan);
	}

	@Override
	public void onGetTrackDataCipher(String track1, String track2, String track3) {
		Logst.i(getClass(), "onGetTrackDataCipher");
		trackDataCiphers[0] = track1;
		trackDataCiphers[1] = track2;
		trackDataCiphers[2] = track3;
		
		MPosInputPinDataIn posInputPinDataIn = new MPosInputPinDataIn();
		posInputPinDataIn.setPinKeyIndex(INDEX_MASTER_KEY);
		posInputPinDataIn.setManufacturerCode(MANU_FACTURER_CODE);
		posInputPinDataIn.setTimeout((byte)60);
		// The amount is read from the string waitingCard saved and converted to BCD again here.
		posInputPinDataIn.setAmount(DeviceUtils.amountStr2Bcd(amount));
		// The PAN text is read as hex and sent as the PIN block's PAN bytes.
		posInputPinDataIn.setFormatPANBlock(ByteUtils.hexString2ByteArray(pan));
		// Starts PIN entry with a timeout of 60; the listener receives the track ciphers right
		// after this request, before the PIN arrives in onInputPin.
		device.inputPin(posInputPinDataIn);
		uiListener.onGetTrackData(track1, track2, track3);
	}

	@Override
	public void onInputPin(byte[] pinblock) {
		Logst.i(getClass(), "onInputPin");
		// The log message replaces the track and PIN ciphers with asterisks; only the listener
		// receives the real pin block, as hex.
		StringBuffer msg = new StringBuffer();
		msg.append("磁卡交易结束");
		msg.append("\n磁道密文：\n"
				+ "磁道1：******"
				+ "\n磁道2：******"
				+ "\n磁道3：******"
						);
		msg.append("\nPIN密文：\n******");
		Logst.e(msg.toString());
		
		uiListener.onGetPin(StringUtil.bytesToHexString(pinblock, pinblock.length));
	}

	@Override
	public void getMac(String data) {
		MPocCalculateMacDataIn in = new MPocCalculateMacDataIn();
		// The MAC input is given as hex text and converted to bytes. The MAC comes back in
		// onCalcMac and goes to the listener as hex.
		byte[] macData = ByteUtils.hexString2ByteArray(data);
		in.setMacKeyIndex(INDEX_MASTER_KEY);
		in.setMacDataIn(macData);
		in.setManufacturerCode(MANU_FACTURER_CODE);
		Logst.i(getClass(), "mac src: " + data);
		Logst.i(getClass(), "计算mac");
		device.calculateMac(in);
	}

	@Override
	public void onCalcMac(byte[] mac) {
		Logst.i(getClass(), "mac计算结果：" + DeviceUtils.bytes2Hex(mac));
		uiListener.onGetMac(DeviceUtils.bytes2Hex(mac));
	}

	@Override
	public void closeDevice() {
		device.closeDevice();
	}
	@Override
	public void onClose() {
		uiListener.onDeviceClose();
	}
	@Override
	public void onError(int errorcode, String errormsg) {
		uiListener.onError(errorcode, errormsg);
	}

	/**
	 * Empty overrides like this one exist only to satisfy BasicReaderDelegate; the reader's result
	 * for these operations is dropped, and the listener is not told.
	 */
	@Override
	public void onSetTerminalInfo() {
		
	}

	@Override
	public void onGetDeviceInfo(MPosDeviceInfo mposDeviceInfo) {
		com.dalneren.sdk.device.DeviceInfo deviceInfo = new com.dalneren.sdk.device.DeviceInfo();
		deviceInfo.deviceId = mposDeviceInfo.deviceSN;
		deviceInfo.hardwareSN = mposDeviceInfo.hardwareSN;
		deviceInfo.bootSoftVer = mposDeviceInfo.bootSoftVer;
		deviceInfo.pinpadSN = mposDeviceInfo.pinpadSN;
		deviceInfo.productType = mposDeviceInfo.productType;
		deviceInfo.productModel = mposDeviceInfo.productModel;
		deviceInfo.ctrlSoftVer = mposDeviceInfo.ctrlSoftVer;
		deviceInfo.hardwareVer = mposDeviceInfo.hardwareVer;
		deviceInfo.filesysSoftVer = mposDeviceInfo.filesysSoftVer;
		// The two numeric versions are turned into strings; the other fields are copied as they
		// are.
		deviceInfo.emvParamVersion = String.valueOf(mposDeviceInfo.emvParamVersion);
		deviceInfo.publicKeyVersion = String.valueOf(mposDeviceInfo.publicKeyVersion);
		uiListener.onGetDeviceInfo(deviceInfo);
	}

	@Override
	public void onWaitingCardUnplug() {
	}
	

	@Override
	public boolean isConnected() {
		return device.isConnected();
	}

	@Override
	public void onCheckICCardOn(boolean result) {
		
	}

	@Override
	public void onGetPANCipher(String result) {
		
	}
	@Override
	public void onGetTrackDataPlain(String track1, String track2, String track3) {
		Logst.e("onGetTrackDataPlain");
	}

	@Override
	public void onLightOn() {
		
	}

	@Override
	public void onLightOff() {
		
	}

	@Override
	public void onResetDevice() {
		
	}

	@Override
	public void onConfigDol() {
		
	}

	@Override
	public void onSetTLV() {
		
	}

	@Override
	public void onEnterFirmwareUpdateMode() {
		
	}

	@Override
	public void onLoadX509CrtSucc() {
		
	}

	@Override
	public void onLoadSessionKeySucc() {
		
	}

	@Override
	public void onUpdateMasterKey() {
		
	}

	@Override
	public void onFinalSelect(MPosSelectApplicationResult result) {
		
	}

	@Override
	public void onPowerDownICCard() {
		
	}

	@Override
	public void onGetDolData(byte[] result) {
		
	}

	@Override
	public void onPowerUpICCard() {
		
	}

	@Override
	public void onSendAPDU(byte[] data) {
		
	}
	@Override
	public void addPubKey(IcPubKeySet keyParams) {
		MPosAddPublicKeyParameter params = new MPosAddPublicKeyParameter();
		// Every key field is optional; a null field is skipped, so the reader gets whatever the
		// parameter object holds for it.
		if(keyParams.getRid() !=null){
			Log.i(TAG,"rid:"+keyParams.getRid().getValue());
			params.setRid(Utils.hex2Bytes(keyParams.getRid().getValue()));
		}
		if(keyParams.getIndex() !=null){
			Log.i(TAG,"getIndex:"+keyParams.getIndex().getValue());
			// The index is parsed as hex and cast to a byte, so "0A" becomes 10, and only the low
			// 8 bits of a larger value are kept.
			params.setIndex((byte) Integer.parseInt(keyParams.getIndex().getValue(), 16));
		}
		if(keyParams.getValidity() !=null){
			Log.i(TAG,"getValidity:"+keyParams.getValidity().getValue());
			params.setExpireData(Utils.hex2Bytes(keyParams.getValidity().getValue()));
		}
		if(keyParams.getKeyMod() !=null){
			Log.i(TAG,"getKeyMod:"+keyParams.getKeyMod().getValue());
			params.setMod(Utils.hex2Bytes(keyParams.getKeyMod().getValue()));
		}
		if(keyParams.getKeyIndex() !=null){
			Log.i(TAG,"getKeyIndex:"+keyParams.getKeyIndex().getValue());
			// The value from getKeyIndex fills setExp, and the value from getKeyMac below fills
			// setHash.
			params.setExp(Utils.hex2Bytes(keyParams.getKeyIndex().getValue()));
		}
		if(keyParams.getKeyMac() !=null){
			Log.i(TAG,"getKeyMac:"+keyParams.getKeyMac().getValue());
			params.setHash(Utils.hex2Bytes(keyParams.getKeyMac().getValue()));
		}
        // The reader confirms through onAddPubKey, which forwards to the listener.
        device.addPubKey(params);
	}
	@Override
    public void onAddPubKey() {
		uiListener.onAddPubKey();
	}
    
	@Override
	public void onDeletePubKey() {
		
	}

	@Override
	public void onAddAid() {
		uiListener.onAddAid();
	}
	@Override
	public void addAid(PbocParams param) {
		MPosAID aid = new MPosAID();
		// The AID itself is required: param.getAid() is read with no null check, unlike every
		// other field.
		aid.setAid(Utils.hex2Bytes(param.getAid().getValue()));
		if(param.getVersionNo() !=null){
			aid.setAppVer(Utils.hex2Bytes(param.getVersionNo().getValue()));
		}
		if(param.getDevice_min() !=null){
			aid.setFloorLmt(Utils.hex2Bytes(param.getDevice_min().getValue()));
		}
		if(param.getAsi() !=null){
			// ASI is parsed in base 10, so a value above 127 throws NumberFormatException.
			aid.setAsi(Byte.parseByte(param.getAsi().getValue(), 10));
		}
		if(param.getDefault_ddol() !=null){
			aid.setDDOL(Utils.hex2Bytes(param.getDefault_ddol().getValue()));
		}
		if(param.getValve() !=null){
			aid.setRandomLmt(Utils.hex2Bytes(param.getValve().getValue()));
		}
		if(param.getRandom_target_percents() !=null){
			// Both percentages are parsed as hex, so "32" becomes 50.
			aid.setRandomPer((byte) Integer.parseInt(param.getRandom_target_percents().getValue(), 16));
		}
		if(param.getMax_target_percents() !=null){
			aid.setRandomPerMax((byte) Integer.parseInt(param.getMax_target_percents().getValue(), 16));
		}
		if(param.getTac_default() !=null){
			aid.setTACDefault(Utils.hex2Bytes(param.getTac_default().getValue()));
		}
		if(param.getTac_refuse() !=null){
			aid.setTACDenial(Utils.hex2Bytes(param.getTac_refuse().getValue()));
		}
		if(param.getTac_net() !=null){
			aid.setTACOnline(Utils.hex2Bytes(param.getTac_net().getValue()));
		}
		// Success comes back through onAddAid.
		device.AddAid(aid);
	}
	@Override
	public void onDeleteAid() {
		
	}

	@Override
	public void onClearAids() {
		
	}

	@Override
	public void onClearPubKeys() {
		
	}

	@Override
	public void onGetDeviceCapability(MPosCapability capability) {
		
	}

	@Override
	public void onSetBackLightLevel() {
		
	}

	@Override
	public void onWriteReversal() {
		
	}
	@Override
	public void onClearReversal() {
		
	}
	@Override
	public void onReadReversal(byte[] result) {
		
	}
	@Override
	public void onGetOfflineFlowNum(int result) {
		
	}


	@Override
	public void onDeleteAllOfflineFlow() {
		
	}

	@Override
	public void onDeleteOfflineFlow() {
		
	}

	@Override
	public void onReadOfflineFlow(MPosQpbocReadFlowResult result) {
		
	}

	@Override
	public void onGetDeviceElectricity(DeviceElectricity electricity) {
		
	}

	@Override
	public void onRequestRSAPin(byte[] data) {
		
	}

	@Override
	public void onAcquireKeyLoadRequestData(byte[] result) {
		
	}

	@Override
	public void loadMasterKey(Byte masterKeyIndex, byte[] masterKeyData) {
		// Passed to the reader as given; success reaches the listener through onLoadMasterKeySucc.
		device.loadMasterKey(masterKeyIndex, masterKeyData);
	}

	@Override
	public void onLoadMasterKeySucc() {
		uiListener.onLoadMasterKeySuccess();
	}

	/**
	 * 导入RSA公钥成功
	 *
	 * @param transferKeySerialNumber 传输密钥序列号。
	 * @param transferKeyModulus 传输密钥模。
	 */
	@Override
	public void onLoadTransferKeySucc(byte[] transferKeySerialNumber, byte[] transferKeyModulus) {
		uiListener.onLoadTransferKeySuccess(transferKeySerialNumber,transferKeyModulus);
	}

	@Override
	public void loadTransferKey(byte[] publickey) {
		// The public key is sent with a fixed two-byte value; the serial number and modulus come
		// back in onLoadTransferKeySucc.
		device.loadTransferKey(publickey,new byte[]{0, 1});
	}

	@Override
	public void onAcquireTerminalAuthenticationData(byte[] data) {
		
	}

	@Override
	public void onDispatchServerAuthenticationData() {
		
	}

	@Override
	public void modifyDeviceName(String tilte1, String title2) {
		// The two titles set the reader's standby display; success reaches the listener as
		// onModifyNameSuccess, through onDisplayLinesForStandby.
		device.setStandbyInfo(tilte1,title2);
	}
	/**
	 * 修改设备名称成功
	 */
	@Override
	public void onDisplayLinesForStandby() {
		uiListener.onModifyNameSuccess();
	}


	/**
	 * 主窗口显示信息
	 */
	@Override
	public void onDisplayLines() {
		uiListener.onDisplay();
	}

	@Override
	public void displayText(String text) {
		// Shows the text on the reader's screen; completion reaches the listener through
		// onDisplayLines.
		device.displayLines(1, 1, text,true,3);
	}

	@Override
	public void onDisplayFormattedLines() {
		
	}

	@Override
	public void onPrint() {
		
	}

	@Override
	public void onClearScreen() {
		
	}

	@Override
	public void onBackLightOn() {
		
	}

	@Override
	public void onBackLightOff() {
		
	}

	@Override
	public void onClearScreenAndBackLightOff() {
		
	}

	@Override
	public void onBeep() {
		
	}

	@Override
	public void onPrintBmp() {
		
	}

	@Override
	public void onTestCommunicationLink() {
		
	}

	@Override
	public void onGetDateTime(String result) {
		
	}

	@Override
	public void onSetDateTime() {
		
	}
	@Override
	public void onQuerryKeyInfo(QuerryMasterKeyResult keyInfo,
			Byte masterKeyIndex) {
		
	}

	@Override
	public void destory() {
		// Errors from uninit are caught and printed, so teardown never throws to the caller.
		if(device!=null){
			Logst.e("~~~~~~~LDDevice uninit");
		    try {
				device.uninit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Like the empty callbacks above, these EMV results are not forwarded; waitingCard clears the
	 * PBOC trade delegate at the start of each trade.
	 */
	@Override
	public void onStartEmvTrade(MPosSelectApplicationResult result) {
		
	}

	@Override
	public void onEMVComplete(MPosEMVCompleteResult result) {
		
	}

	@Override
	public void onEMVContinueTrade(MPosEMVContinueTradeResult result) {
		
	}

	@Override
	public void onEMVStop() {
		
	}

	@Override
	public void onPbocStartTrade(QpbocStartTrade result) {
		
	}

	@Override
	public DeviceType getDevcieType() {
		// Always LANDY for this manager.
		return DeviceType.LANDY;
	}
}
