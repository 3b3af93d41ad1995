/*
 * Wraps the shared BasicReader in a single instance: device, key, track, PIN and MAC calls forward
 * straight to the reader, whose results reach the BasicReaderDelegate given to setReaderDelegate.
 * A PBOC trade is a chain of reader callbacks. startPboc registers this object as the trade
 * listener and configures the online DOL. onConfigDol starts the EMV trade, onStartEmvTrade runs
 * EMV processing, onEMVProcess requests an online PIN, onInputPin continues the trade and
 * onEMVContinueTrade hands PIN and DOL data to the delegate. startOnlineResponse then configures
 * the response DOL, onConfigDol completes the trade with issuer data from the online response, and
 * onEMVComplete reports it. The fields tradeStep, emvStartParam, pinData, pbocOnlineData and
 * emvOnlineData carry state between these callbacks, so one trade runs at a time.
 * setReaderDelegate must be called before startPboc, because onEMVProcess and onEMVContinueTrade
 * call the delegate unconditionally.
 */
package com.landicorp.android.mpos.reader;

import android.content.Context;

import com.landicorp.android.mpos.reader.util.PinInputBuilder;
import com.landicorp.mpos.reader.model.PBOCOnlineData;
import com.landicorp.mpos.reader.model.StartPBOCParam;
import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.reader.BasicReaderDelegate;
import com.landicorp.mpos.reader.model.CardHolderValidationStep;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PbocReader extends DefaultPbocDelegate{
	
	private Context context;
	/**
	 * Shared reader obtained in the constructor; every public operation forwards to it.
	 */
	protected BasicReader reader;
	/**
	 * Receives the results this class assembles (onPBOCStartSuccess, onPBOCOnlineDataProcess,
	 * onPBOCStopSuccess, onError) as well as the reader's own callbacks.
	 */
	private BasicReaderDelegate delegate;
	/**
	 * Stores the delegate both here and on the reader, so direct reader results and the PBOC
	 * results built here reach the same listener.
	 */
	public void setReaderDelegate(BasicReaderDelegate delegate){
		this.delegate=delegate;
		this.reader.setReaderDelegate(delegate);
	}
	
	// 当前DOL配置所属的流程阶段：1-开始交易，2-联机应答
	int tradeStep=0;
	
	/**
	 * Initializes the shared reader with the context; any exception thrown here makes getInstance
	 * return null.
	 */
	private PbocReader(Context context){
		this.context=context;
		reader=BasicReader.getInstance();
		reader.init(context);
	}
	
	private static PbocReader instance;
	
	/**
	 * Synchronized, so concurrent first calls create one instance; later calls return it and
	 * ignore their context. If construction fails, null is returned and the next call tries again.
	 */
	public static synchronized PbocReader getInstance(Context context){
		if(instance!=null){
			return instance;
		}
		try{
			instance=new PbocReader(context);
		}catch(Exception e){
			instance=null;
		}
		return instance;
	}
	
	/**
	 * 开始搜索
	 * 
	 * @param listener
	 *            搜索过程中的事件回调接口
	 * @param isContinuous
	 *            搜索类型，true-持续性搜索，false-非持续性搜索。
	 * @param isSilent
	 * @param timeout
	 *            搜索超时时间，超过指定时间会自动停止搜索
	 */
	public void startSearchDevice(CommunicationManagerBase.DeviceSearchListener listener, boolean isContinuous,boolean isSilent, long timeout) {
		reader.startSearchDev(context, listener, isContinuous,isSilent, timeout);
	}

	/**
	 * 停止搜索
	 * <p>
	 * 开始搜索之后可以调用此函数停止搜索
	 */
	public void stopSearchDevice() {
		reader.stopSearchDev();
	}

	/**
	 * 打开设备
	 * 
	 * @param device
	 *            选定打开的设备
	 */
	public void openDevice(DeviceInfo device) {
		reader.openDevice(device);
	}

	/**
	 * 关闭已连接的设备
	 */
	public void closeDevice() {
		reader.closeDevice();
	}
	
	/**
	 * 获取设备能力
	 * 
	 */
	public void getDeviceCapability(){
		reader.getDeviceCapability();
	}

	/**
	 * 获取设备上的日期时间
	 * 
	 */
	public void getDateTime(){
		reader.getDateTime();
	}

	/**
	 * 设置设备日期时间
	 * 
	 * @param dateTime
	 *            设备日期时间
	 */
	public void setDateTime(String dateTime){
		reader.setDateTime(dateTime);
	}

	/**
	 * 获取设备的相关信息（设备硬件版本信息，sam卡信息等）
	 * 
	 */
	public void getDeviceInfo(){
		reader.getDeviceInfo();
	}

	
	/**
	 * 等待刷卡
	 * 
	 * @param type
	 *            要等待的卡的类型，参数为枚举类WaitCardType
	 * @param prompt
	 *            刷卡提示信息，该提示信息将会显示在设备上
	 * @param timeoutInSecond
	 *            等待超时时间设置，在超时时间内没有收到刷卡操作时则认为读卡失败，单位：秒
	 */
	public void waitForCard(BasicReaderDelegate.WaitCardType type,String prompt,int timeoutInSecond){
		reader.waitingCard(type,prompt, timeoutInSecond);
	}

	/**
	 * 添加AID参数
	 * 
	 * @param aid
	 *            传入的AID参数
	 */
	public void addAid(MPosAID aid){
		reader.AddAid(aid);
	}

	/**
	 * 清空所有AID参数
	 */
	public void clearAids(){
		reader.clearAids();
	}

	/**
	 * 添加公钥信息
	 * 
	 * @param publicKey
	 *            公钥参数
	 */
	public void addPublicKey(MPosAddPublicKeyParameter publicKey){
		reader.addPubKey(publicKey);
	}

	/**
	 * 清空公钥信息
	 * 
	 * @param index
	 *            要清空的公钥索引
	 */
	public synchronized void clearPublicKey(byte index){
		reader.clearPubKey(index);
	}
	
	/**
	 * 获取DOL数据
	 * 
	 * @param dolType
	 *            需要获取的DOL数据模版
	 */
	public synchronized void getDolData(DOLType dolType){
		reader.getDOLData(dolType);
	}

	/**
	 * 配置DOL数据中的tag列表
	 * 
	 * @param type
	 *            DOL类型
	 * @param tagList
	 *            DOL包含的tag列表
	 */
	public synchronized void configDol(DOLType type,List<String> tagList){
		reader.configDOL(type, tagList);
	}
	
	/**
	 * 输入密码
	 * 
	 * @param inputPinParas
	 *            输密参数
	 */
	public void inputPin(MPosInputPinDataIn inputPinParas){
		reader.inputPin(inputPinParas);
	}

	/**
	 * 获取磁道密文
	 * 
	 * @param parameters
	 *            获取磁道数据入参
	 */
	public void getTrackDataCipher(MPosTrackParameter parameters){
		reader.getTrackDataCipher(parameters);
	}
	
	/**
	 * 获取明文磁道数据
	 * 
	 * @param parameters
	 *            获取磁道数据入参
	 */
	public void getTrackDataPlain(MPosTrackParameter parameters){
		reader.getTrackDataPlain(parameters);
	}

	/**
	 * 获取PAN 的明文和TK
	 * 
	 * @param parameters
	 *            获取PAN入参
	 */
	public synchronized void getPanPlain(PANParameter parameters){
		reader.getPANPlain(parameters);
	}

	/**
	 * 加载MAC密钥
	 * 
	 * @param parameters
	 *            加载加密主密钥MAC参数
	 */
	public synchronized void loadMacKey(LoadKeyParameter parameters){
		reader.loadMacKey(parameters);
	}

	/**
	 * 加载PIN密钥
	 * 
	 * @param parameters
	 *            加载PIN密钥Mac参数
	 */
	public synchronized void loadPinKey(LoadKeyParameter parameters){
		reader.loadPinKey(parameters);
	}


	/**
	 * 加载MAC密钥
	 * 
	 * @param parameters
	 *            加载加密主密钥MAC参数
	 */
	public synchronized void reloadMacKey(LoadKeyParameter parameters){
		// Issues the same loadMacKey request as loadMacKey; no separate reload request is sent.
		reader.loadMacKey(parameters);
	}

	/**
	 * 加载主密钥
	 * 
	 * @param transkeyIndex
	 *            密钥索引
	 * @param transkeyData
	 *            密钥数据
	 */
	public synchronized void loadMasterKey(Byte transkeyIndex,
			byte[] transkeyData){
		reader.loadMasterKey(transkeyIndex, transkeyData);
	}

	/**
	 * 加载传输密钥
	 * 
	 * @param tsrKeyData
	 *            传输密钥数据
	 * @param checkData
	 *            校验数据
	 */
	public synchronized void loadTransferKey(byte[] tsrKeyData, byte[] checkData){
		reader.loadTransferKey(tsrKeyData, checkData);
	}
	
	
	/**
	 * 计算MAC
	 * @param calculateMacDataIn 计算MAC入参
	 */
	public synchronized void calculateMac(MPocCalculateMacDataIn calculateMacDataIn){
		reader.calculateMac(calculateMacDataIn);
	}
	
	
	/**
	 * 开始PBOC流程
	 * 
	 * @param param
	 *            必要参数
	 */
	public void startPboc(StartPBOCParam param){
		// Makes the EMV callbacks below drive the trade; onEMVStop and onError unregister this
		// object again.
		reader.setPbocTradeDelegate(this);		
		// Values go into the reused emvStartParam, which onConfigDol later passes to startEMVTrade
		// and onEMVProcess reads for the PIN amount.
		emvStartParam.setAuthorizedAmount(param.getAuthorizedAmount());
		emvStartParam.setDate(param.getDate());
		emvStartParam.setForbidContactCard(param.isForbidContactCard());
		emvStartParam.setForbidContactlessCard(param.isForbidContactlessCard());
		emvStartParam.setForbidMagicCard(param.isForbidMagicCard());
		// Force-online is set only when given; otherwise emvStartParam keeps the value it already
		// holds, which may come from an earlier trade.
		if(param.getForceOnline()!=null){
			emvStartParam.setForceOnline(param.getForceOnline());
		}
		emvStartParam.setOtherAmount(param.getOtherAmount());
		emvStartParam.setTime(param.getTime());
		emvStartParam.setTransactionType(param.getTransactionType());
		
	    // Tag list for the ONLINE_DOL template; the same 20 tags begin the RESPONSE_DOL list in
	    // startOnlineResponse.
	    List<String> tags=new ArrayList<String>();
	    tags.add("9F26");
	    tags.add("9F27");
	    tags.add("9F10");
	    tags.add("9F37");
	    tags.add("9F36");
	    tags.add("95");
	    tags.add("9A");
	    tags.add("9C");
	    tags.add("9F02");
	    tags.add("5F2A");
	    tags.add("82");
	    tags.add("9F1A");
	    tags.add("9F03");
	    tags.add("9F33");
	    tags.add("9F34");
	    tags.add("9F35");
	    tags.add("9F1E");
	    tags.add("84");
	    tags.add("9F09");
	    tags.add("9F41");
	   
	    // Set before configDOL, so the reply in onConfigDol goes on to startEMVTrade; the trade
	    // itself does not start until that reply arrives.
	    tradeStep=1;
		reader.configDOL(DOLType.ONLINE_DOL, tags);

	}
	
	 /**
	  * Reused across trades; filled by startPboc, then read by onConfigDol and onEMVProcess.
	  */
	 final MPosEMVStartParameter emvStartParam=new MPosEMVStartParameter();
	@Override
	public void onConfigDol() {
		// Both configDOL calls end in this single callback, so tradeStep picks the next step: 1
		// starts the EMV trade, 2 completes it with the online response. Any other value does
		// nothing. A step is taken once: a later configDol reply finds 0.
		if (tradeStep == 1) {
		    tradeStep=0;
		    reader.startEMVTrade(emvStartParam);
		}else if(tradeStep==2){
		    tradeStep=0;
        	// The online response is parsed as BER-TLV into a map keyed by hex tag: 91 holds
        	// issuer authentication data, and 71 and 72 hold issuer scripts.
        	Hashtable<String,BERTLV>map=	TlvUtils.parseTLV(pbocOnlineData.getOnlineData());
        	BERTLV tlvTemp=map.get("91");
        	if(tlvTemp!=null){
        		byte[] issuerAuthData = tlvTemp.getValueBytes();
        		emvOnlineData.setIssuerAuthentication(issuerAuthData);
	    		// 授权响应码取发卡行认证数据的最后两个字节
	    		if(issuerAuthData!=null && issuerAuthData.length>=2){
	    			byte[] authCode=new byte[2];
	    			// With 10 bytes of issuer data, copying starts at offset 10-2=8, so bytes 8
	    			// and 9 become the response code.
	    			System.arraycopy(issuerAuthData, issuerAuthData.length-2, authCode, 0, 2);
	    			emvOnlineData.setAuthorizationRespCode(authCode);
	    		}else{
	    			// Issuer data shorter than two bytes cannot hold a code, so the code supplied
	    			// to startOnlineResponse is used instead.
	    			emvOnlineData.setAuthorizationRespCode(pbocOnlineData.getAuthRespCode());
	    		}
        	}else{
        		// Without tag 91, the response code supplied to startOnlineResponse is used, and no
        		// issuer authentication data of an earlier trade is sent.
        		emvOnlineData.setIssuerAuthentication(null);
        		emvOnlineData.setAuthorizationRespCode(pbocOnlineData.getAuthRespCode());
        	}
        	// Each script is set from this response, or cleared when it lacks the tag.
        	tlvTemp=map.get("71");
        	emvOnlineData.setScript71(tlvTemp!=null ? tlvTemp.getValueBytes() : null);
        	
        	tlvTemp=map.get("72");
        	emvOnlineData.setScript72(tlvTemp!=null ? tlvTemp.getValueBytes() : null);
        	
        	// Each of the four emvOnlineData fields has been set above, so nothing from an earlier
        	// trade carries into this call; the result returns through onEMVComplete.
        	reader.EMVComplete(emvOnlineData);
        	
		}

	}

	/**
	 * PIN data from onInputPin, kept until onEMVContinueTrade puts it into the StartPBOCResult.
	 */
	byte[] pinData=null;

	@Override
	public void onStartEmvTrade(MPosSelectApplicationResult result) {
		    // EMV processing is started with no argument; the selected-application result is not
		    // used.
		    reader.EMVProcess(null);

	}

	@Override
	public void onEMVProcess(MPosEMVProcessResult result) {
		// The delegate hears the processing result before the PIN is requested.
		delegate.onEMVProcess(result);
		// The PIN request takes the authorized amount from startPboc, converted from a hex string
		// to bytes, and the PAN from this processing result; the first three arguments are fixed.
		MPosInputPinDataIn pinInput= PinInputBuilder.build( (byte)0x01, (byte)0x00,  (byte)60, StringUtil.hexStringToBytes(emvStartParam.getAuthorizedAmount()),
				result.getPan());
		reader.inputPin(pinInput);
	}

	@Override
	public void onInputPin(byte[] pinData) {
		// The reader is told that cardholder verification is complete by online PIN, and the trade
		// continues.
		this.pinData=pinData;
			MPosCardHolderValidResult result=new MPosCardHolderValidResult();
			result.setStep(CardHolderValidationStep.COMPLETE);
			result.setWay(MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH);
			reader.EMVContinueTrade(result);
	}

	@Override
	public void onEMVContinueTrade(MPosEMVContinueTradeResult result) {
		    // A trade the card denies has no data to go online with: it ends as an IC trade failure.
		    if(result.getOption()==MPosEMVContinueTradeResult.EMVContinueTradeOption.DENIAL){
		    	// onError passes code 20 to the delegate and unregisters this listener, which ends
		    	// the trade.
		    	onError(20, MPosResultCode.getDescription(20));
		    	return;
		    }
		    // Otherwise the PIN data and the continued trade's DOL data go to the delegate; the
		    // next step in this class is startOnlineResponse.
		    StartPBOCResult startPBOCResult = new StartPBOCResult();
		    startPBOCResult.setPwdData(pinData);
		    startPBOCResult.setICCardData(result.getDol());
		    delegate.onPBOCStartSuccess(startPBOCResult);
	    
		
	}
	
	
	/**
	 * Copy of the latest online response; onConfigDol reads it in step 2.
	 */
	final PBOCOnlineData pbocOnlineData=new PBOCOnlineData();
	
	/**
	 * 开始联机应答
	 * 
	 * @param pbocOnlineData
	 *            必要参数
	 */
	public void startOnlineResponse(PBOCOnlineData pbocOnlineData){
		// The caller's values are copied into the field, which is reused, because onConfigDol
		// reads them only after the configDOL reply arrives.
		this.pbocOnlineData.setAuthRespCode(pbocOnlineData.getAuthRespCode());
		this.pbocOnlineData.setOnlineData(pbocOnlineData.getOnlineData());
	
		 // RESPONSE_DOL list: the 20 online-DOL tags plus 4F, 9B, 50 and 5F34.
		 List<String>tags = new ArrayList<String>();
		 tags.add("9F26");
		 tags.add("9F27");
		 tags.add("9F10");
		 tags.add("9F37");
		 tags.add("9F36");
		 tags.add("95");
		 tags.add("9A");
		 tags.add("9C");
		 tags.add("9F02");
		 tags.add("5F2A");
		 tags.add("82");
		 tags.add("9F1A");
		 tags.add("9F03");
		 tags.add("9F33");
		 tags.add("9F34");
		 tags.add("9F35");
		 tags.add("9F1E");
		 tags.add("84");
		 tags.add("9F09");
		 tags.add("9F41");
	     tags.add("4F");
	     tags.add("9B");
	     tags.add("50");
	     tags.add("5F34");
	       
	        // Makes the configDOL reply in onConfigDol complete the trade with this response.
	        tradeStep=2;
		    reader.configDOL(DOLType.RESPONSE_DOL, tags);
	}
	
	/**
	 * Reused for every completion; onConfigDol overwrites all four of its fields each time.
	 */
	final MPosPBOCOnlineData emvOnlineData=new MPosPBOCOnlineData();
	@Override
	public void onEMVComplete(final MPosEMVCompleteResult result) {
		OnlineDataProcessResult onlineDataProcessResult=new OnlineDataProcessResult();
		// Only the response DOL is passed on. Unlike onEMVStop and onError, this method leaves the
		// trade listener registered.
		onlineDataProcessResult.setICCardData(result.getResponDOL());
		if(delegate!=null){
			delegate.onPBOCOnlineDataProcess(onlineDataProcessResult);
		}
	}
	
	/**
	 * 停止EMV流程
	 */
	public void stopEmv(){
		 // The reply arrives in onEMVStop, which notifies the delegate and unregisters this
		 // listener.
		 reader.EMVStop();
	}
	
	@Override
	public void onEMVStop() {
	    if(delegate!=null){
	    	delegate.onPBOCStopSuccess();
	    }
		 // Cleared after the delegate is told, so no further EMV events reach this object until
		 // the next startPboc.
		 reader.setPbocTradeDelegate(null);
	}

	@Override
	public void onError(int errorCode, String msg) {
		if(delegate!=null){
			delegate.onError(errorCode, msg);
		}
			 // Unregisters on any error, including the denial raised by onEMVContinueTrade, even
			 // when no delegate is set.
			 reader.setPbocTradeDelegate(null);
	}

}
