/*
 * Drives a Bluetooth device through a key-loading screen. A button click searches for the device
 * whose name matches the serial typed by the user, connects to it, shows a text and computes a
 * MAC. Server round trips go through NetAsyncTask and carry the app key, sign key, merchant and
 * terminal fields. Their replies either call device methods directly or, for the IC key and
 * parameter download, become Messages that mHandler handles synchronously. Device callbacks such
 * as onAddPubKey, onAddAid and onLoadMasterKeySuccess trigger the next request, so each chain
 * moves one entry at a time. The button's progress value holds the screen state, and onError
 * resets the download cursors and lists and closes the device.
 */
package com.dalneren.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dd.CircularProgressButton;
import com.dalneren.sdk.Environment;
import com.dalneren.sdk.R;
import com.dalneren.sdk.DalneRenApp;
import com.dalneren.sdk.bean.common.BaseResult;
import com.dalneren.sdk.bean.common.IcPubKeySet;
import com.dalneren.sdk.bean.common.PbocParams;
import com.dalneren.sdk.bean.trade.IcDownloadNoticReq;
import com.dalneren.sdk.bean.trade.IcDownloadNoticRsp;
import com.dalneren.sdk.bean.trade.IcParamsDowloadRsp;
import com.dalneren.sdk.bean.trade.IcParamsDownloadRequest;
import com.dalneren.sdk.bean.trade.MasterKeyDowloadRep;
import com.dalneren.sdk.bean.trade.MasterKeyDownloadReq;
import com.dalneren.sdk.bean.trade.PrimaryKeyNoticReq;
import com.dalneren.sdk.bean.trade.PublicKeyDownRequest;
import com.dalneren.sdk.bean.trade.PublicKeyDownResponse;
import com.dalneren.sdk.device.CardType;
import com.dalneren.sdk.device.DeviceInfo;
import com.dalneren.sdk.device.IDeviceListener;
import com.dalneren.sdk.device.bluetooth.BluetoothDeviceManager;
import com.dalneren.sdk.utils.ICUtils;
import com.dalneren.sdk.utils.Logst;
import com.dalneren.sdk.utils.TipsUtils;
import com.dalneren.sdk.utils.Utils;
import com.dalneren.sdk.utils.net.AsyncTaskListener;
import com.dalneren.sdk.utils.net.NetAsyncTask;
import com.dalneren.sdk.utils.net.RequestList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own device listener, so every BluetoothDeviceManager callback lands here;
 * callbacks with empty bodies are events this screen ignores.
 */
public class DalnerenTestAct extends BaseActivity implements IDeviceListener {

	private final static String TAG = DalnerenTestAct.class.getSimpleName();
	

	/**
	 * Accumulates the timestamped log, while logView below only shows the latest message.
	 */
	private TextView tips;
	
	private TextView logView;
	


	private ScrollView scroll;

	
	private DalneRenApp dalneRenApp;
	
	private BluetoothDeviceManager deviceManager;

	private ProgressDialog progressDialog;

	private String hostname;
	
	private String appKey;
	
	private String signkey;
	
	private String merchantno;
	
	private String terminalno;

	private String rsakey;
	
	/**
	 * Its progress value is the screen state: 0 idle, 50 busy, 100 finished, -1 error; the click
	 * handler and onBackPressed both branch on it.
	 */
	private CircularProgressButton circularButton;
	
	private Bundle extra;

	/**
	 * Serial typed by the user, read when a search starts and compared with each discovered device
	 * name from its fifth character on.
	 */
	private String sn;

	/**
	 * True once a matching device was found in the current search; onSearchComplete reports error
	 * 254 while it is still false.
	 */
	private boolean hasSearched;
	
	/**
	 * Sent as trx_type; finishPubKey also uses it to choose which notify code its reply is
	 * dispatched under.
	 */
	private final static String DOWNLOAD_TYPE_PUBLICKEY ="ICPUBLICKEY";
	private final static String DOWNLOAD_TYPE_PARAMS ="ICPARAM";
	
	/**
	 * Message.what codes for mHandler: DES for a list page, PARAMS for one entry's details,
	 * NOTIC/NOTIFY for the end-of-download reply; all six must stay distinct for the switch to
	 * route correctly.
	 */
	private final int PUBLIC_KEY_DES = 0xa0;
	private final int PUBLIC_KEY_PARAMS = 0xa1;
	private final int PUBLIC_KEY_NOTIC = 0xa2;

	private final int PBOC_PARAMS_DES = 0xb0;
	private final int PBOC_PARAMS_PARAMS = 0xb1;
	private final int PBOC_PARAMS_NOTIFY = 0xb2;
	
	private boolean isIC =false;
	
	/**
	 * Filled page by page from the server's list replies, then completed entry by entry; the
	 * matching index field points at the entry being fetched or written.
	 */
	private ArrayList<IcPubKeySet> pubKeySet = new ArrayList<IcPubKeySet>();
	private ArrayList<PbocParams> pbocAidSet = new ArrayList<PbocParams>();

	/**
	 * Cursors advanced by onAddPubKey and onAddAid, and rewound to 0 by resetDownloadData.
	 */
	private int keySetIndex =0; 
	private int aidSetIndex =0; 

	/**
	 * Set when the user confirms leaving; it blocks new connections and message dispatch and lets
	 * onDeviceClose finish the activity.
	 */
	private boolean isBack = false;

	/**
	 * Every discovered device is appended here; neither initDevice nor resetDownloadData clears
	 * it.
	 */
	private ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Merges extra into the saved state only once it has been set.
		if (extra != null) {
			outState.putAll(extra);
		}
	}

	@Override
	public void initViews() {
		
		tips = (TextView) this.findViewById(R.id.tv_load);
		scroll = (ScrollView)this.findViewById(R.id.scroll);


		logView = (TextView) this.findViewById(R.id.statelog);
		
		circularButton = (CircularProgressButton) findViewById(R.id.circularButton2);
		// Indeterminate mode makes an intermediate value such as 50 show a spinner rather than a
		// partial arc.
		circularButton.setIndeterminateProgressMode(true);
		//准备下载参数
		circularButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At 50 a click does nothing, so a running search or download can't be started
				// twice.
				if(circularButton.getProgress() ==0){
					circularButton.setProgress(50);
				
					appendLog("开始寻找设备");
					initDevice();
				}else if(circularButton.getProgress()==100){
					onBackPressed();
				}else if(circularButton.getProgress()==-1){
					// After an error a click only returns to idle; a second click starts a new
					// search.
					circularButton.setProgress(0);
				}

			}
		});

	}

	/**
	 * Adds "\n<time>:info" and then a blank line to tips, scrolls to the bottom, and replaces
	 * logView with just "info...". For example, appendLog("x") leaves logView showing "x...". It
	 * touches views, so it must run on the UI thread.
	 */
	public void appendLog(String info) {
		Date d = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = df.format(d);

		tips.append("\n" + now+":"+info);
		scroll.fullScroll(ScrollView.FOCUS_DOWN);
		Log.i(TAG, info);
		tips.append("\n");
		logView.setText(info + "...");
	}

	private void initDevice(){
		dalneRenApp = (DalneRenApp) getApplication();
		try {
			// Reset before each search so a match from an earlier run can't suppress the not-found
			// error.
			hasSearched = false;
			deviceManager = dalneRenApp.getDeviceManager(this);
			deviceManager.initDevice();

			// Read before searchDevice so that onFindOneDevice compares against the current input;
			// any exception in this block is only printed and leaves the button at 50.
			sn = ((EditText)findViewById(R.id.sn)).getText().toString().trim();
			deviceManager.searchDevice();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getLayoutResID() {
		return R.layout.dalneren_act_test;
	}

	@Override
	public String getTitleStr() {
		return "密钥灌装";
	}

	/**
	 * After connecting, this shows a test text; once it is shown the MAC computation starts, and its
	 * result arrives in onGetMac.
	 */
	@Override
	public void onDeviceOpen() {
		appendLog("设备连接成功");

		deviceManager.displayText("测试一下 显示正确嘛？能显示多少行？测试一下 显示正确嘛？能显示多少行？测试一下 显示正确嘛？能显示多少行？测试一下 显示正确嘛？能显示多少行？");
	}

	/**
	 * Logs the key and the data, then asks the device for a MAC, whose result returns through
	 * onGetMac.
	 */
	private void testForMac(){
		appendLog("mac加密密钥："+"tak: 377A989BF5610C930000000000000000");
		appendLog("mac加密内容："+"3568891125167353D160748C230DED15CFE906b08679f33deab98");
		appendLog("开始计算mac");

		deviceManager.getMac("3568891125167353D160748C230DED15CFE906B08679F33DEAB980");
	}

	private void test(){


		for (int i = 0; i < pubPara.length; i++) {
		}

		for (IcPubKeySet key : pubKeySet) {
			Log.i(TAG,key.toString());
			
		}

		for( int i = 0; i<emvPara.length;i++){
		}
		
		
		// Needs pubKeySet to hold an entry at keySetIndex, or get throws
		// IndexOutOfBoundsException; the device answers through onAddPubKey.
		deviceManager.addPubKey(pubKeySet.get(keySetIndex));
	}

	@Override
	public void onGetCardType(CardType cardType) {

	}

	/**
	 * Shared failure path for device errors and every network reply. Server errors arrive with
	 * their rsp_code parsed as an int, network failures as 255 and a missing device as 254.
	 * Closing the device leads to onDeviceClose, which keeps the activity open unless isBack is
	 * set.
	 */
	@Override
	public void onError(int errorCode, String errorMsg) {
		resetDownloadData();
		
		appendLog("错误： errorCode:" + errorCode + "   errorMSG:"
				+ errorMsg);
		circularButton.setProgress(-1);
		deviceManager.closeDevice();
	}

	/**
	 * Rewinds both cursors and empties both lists so that a later download starts from the first
	 * page.
	 */
	private void resetDownloadData(){
		aidSetIndex =0;
		keySetIndex = 0;
		pbocAidSet.clear();
		pubKeySet.clear();
	}
	
	@Override
	public void onLoadMasterKeySuccess() {
		appendLog("主密钥下发成功，发送通知！");
		// The server is notified only after the device has confirmed the master key.
		masterKeyNotify();
	}

	@Override
	public void onLoadTransferKeySuccess(byte[] transKey,byte[] transkeyCv) {
		Logst.e("传输密钥获取成功");
		appendLog("传输密钥获取成功");
		appendLog("传输密钥长度：" + transKey.length);
        appendLog("传输密钥校验值：" + Utils.bytes2Hex(transkeyCv));
        appendLog("请求主密钥");

		MasterKeyDownloadReq request = new MasterKeyDownloadReq();
		request.app_key = appKey;
		request.secreat_key = signkey;
		request.setBatch_no("000001");
		request.setMerchant_no(merchantno);
		request.setTerminal_no(terminalno);
		request.setSession_key(Utils.bytes2Hex(transKey).toUpperCase());
		request.setSession_key_cv(Utils.bytes2Hex(transkeyCv).toUpperCase());

		List<BasicNameValuePair> basicNameValuePairs = RequestList
				.getMasterKeyList(request);

		NetAsyncTask asyncTask = new NetAsyncTask(MasterKeyDowloadRep.class, new AsyncTaskListener() {

			@Override
			public void onTaskSuccess(int requestId, BaseResult result) {
				if (result != null) {
					Logst.e("RESULT:" + result);

					if (result.getRsp_code().equals("0000")) {
						 MasterKeyDowloadRep inResult = (MasterKeyDowloadRep) result;
						// Appends one zero byte before conversion, so a 32-hex-digit key becomes
						// 17 bytes.
						String primaryKey = inResult.getPrimary_key()+"00";
						deviceManager.loadMasterKey((byte) 0x00,Utils.hex2Bytes(primaryKey));

					} else {
						// Non-success codes reach onError parsed as integers, for example "0012"
						// becomes 12.
						onError(Integer.parseInt(result.getRsp_code()),
								result.getRsp_msg());
					}

				} else {
					// A null result counts as a network failure and also shows a toast; onTaskFail
					// reports the same code without the toast.
					onError(255,
							"网络链接失败，请检查您的网络");

					TipsUtils.sToast(DalnerenTestAct.this, "网络访问失败");
				}
			}

			@Override
			public void onTaskStart(int requestId) {
				
			}

			@Override
			public void onTaskFail(int requestId, Exception e) {
				onError(255,
						"网络链接失败，请检查您的网络");
			}
		}, basicNameValuePairs);

		asyncTask.execute(Environment.getUrl(hostname));
	}

	/**
	 * Reports the finished master key load; a "0000" reply sets the button to 100, which ends this
	 * chain.
	 */
	protected void masterKeyNotify(){

		PrimaryKeyNoticReq request = new PrimaryKeyNoticReq();
		request.app_key = appKey;
		request.secreat_key = signkey;
		request.setBatch_no("000001");
		request.setMerchant_no(merchantno);
		request.setTerminal_no(terminalno);

		List<BasicNameValuePair> basicNameValuePairs = RequestList
				.getMasterKeyNotic(request);

		NetAsyncTask asyncTask = new NetAsyncTask(MasterKeyDowloadRep.class, new AsyncTaskListener() {

			@Override
			public void onTaskSuccess(int requestId, BaseResult result) {
				if (result != null) {
					Logst.e("RESULT:" + result);

					if (result.getRsp_code().equals("0000")) {
						appendLog("通知成功");
						appendLog("灌装成功！");
						circularButton.setProgress(100);
					} else {
						onError(Integer.parseInt(result.getRsp_code()),
								result.getRsp_msg());
					}

				} else {
					onError(255,
							"网络链接失败，请检查您的网络");

					TipsUtils.sToast(DalnerenTestAct.this, "网络访问失败");
				}
			}

			@Override
			public void onTaskStart(int requestId) {

			}

			@Override
			public void onTaskFail(int requestId, Exception e) {
				onError(255,
						"网络链接失败，请检查您的网络");

			}
		}, basicNameValuePairs);

		asyncTask.execute(Environment.getUrl(hostname));
	}

	
	@Override
	public void onBackPressed() {
		// Any non-idle state, including finished and error, asks for confirmation; only at 0 does
		// back finish at once.
		if(circularButton.getProgress() != 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false).setTitle("提示信息").setMessage("您确定要放弃此次交易?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					exit();
					dialog.dismiss();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			});
			
			builder.create().show();
		}else{
			finish();
		}
	}

	/**
	 * Shows a blocking dialog and sets isBack before closing the device. When the device is not
	 * connected, onDeviceClose is called directly, so either way the dialog is dismissed and the
	 * activity finishes.
	 */
	protected void exit(){
		progressDialog = new ProgressDialog(DalnerenTestAct.this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在退出,请稍等~");
		isBack = true;
		progressDialog.show();
		if (deviceManager.isConnected()) {		  
			try {
				deviceManager.closeDevice();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			onDeviceClose();
		}
	}
	
	@Override
	public void onDeviceClose() {

		// This is also reached from onError's closeDevice; there isBack is false, so the activity
		// stays on the error state.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if(isBack){
			finish();
		}

	}

	@Override
	public void onFindOneDevice(DeviceInfo deviceInfo) {
		appendLog("发现设备: name:" + deviceInfo.name);
		deviceList.add(deviceInfo);
		// A name such as "M35-1234" matches sn "1234" because substring(4) drops the first four
		// characters; a four-character name compares "" with sn.
		if(deviceInfo.name != null && deviceInfo.name.startsWith("M35") && deviceInfo.name.length() > 3
				&& deviceInfo.name.substring(4).equals(sn)){
			// Ignored once the user has chosen to exit, so a late discovery can't open a new
			// connection.
			if(!isBack){
				deviceManager.connectDevice(deviceInfo);

				hasSearched = true;
			}
		}
	}

	@Override
	public void onSearchComplete() {
		appendLog("设备搜索完毕");
        if(!hasSearched){
            onError(254,"未找到对应设备");
        }
	}

	@Override
	public void onGetDeviceInfo(DeviceInfo deviceInfo) {
	}

	@Override
	public void onGetPin(String pin) {

	}

	@Override
	public void onGetPan(String pan) {

	}

	@Override
	public void onSetKeyFinish() {

	}

	@Override
	public void onGetTrackData(String cardTrack1, String cardTrack2,
			String cardTrack3) {
	}

	@Override
	public void onModifyNameSuccess() {

	}

	@Override
	public void onGet55Data(String emvData,String pwd) {
		//55域

	}

	@Override
	public void onPBOCStop() {

	}

	@Override
	public void onGetCardSerilNo(String track,String serilno, String exp) {

	}

	@Override
	public void onGetMac(String mac) {
		appendLog("mac计算结果："+mac);
		circularButton.setProgress(100);

	}

	@Override
	public void onPBOCOnlineDataProcess(String emvData,
			BluetoothDeviceManager.ScriptResult scriptResult) {

	}

	@Override
	public void onDisplay() {
		// Fired once the displayText call in onDeviceOpen completes, and starts the MAC test.
		testForMac();
	}

	@Override
	public void onAddPubKey() {
		// Called by the device after a key is written, and by mHandler to skip an entry that can't
		// be parsed; either way the cursor advances. With 3 entries, the call at index 2 raises it
		// to 3, which is >= size, so finishPubKey sends the end notice; otherwise the next entry's
		// details are requested.
		appendLog("公钥添加第" + keySetIndex+"条成功");
		keySetIndex++;
		
		if(keySetIndex >= pubKeySet.size()){
			appendLog("公钥全部添加成功");
			finishPubKey(DOWNLOAD_TYPE_PUBLICKEY);
		}else{
			getICPublicKey(ICUtils.getKeyDes(pubKeySet, keySetIndex), PUBLIC_KEY_PARAMS,DOWNLOAD_TYPE_PUBLICKEY);	
		}
	}
	
	@Override
	public void onAddAid() {
		// Same pattern as onAddPubKey for AIDs: it advances aidSetIndex, then either requests the
		// next entry or sends the parameter end notice.
		appendLog("应用添加第" + aidSetIndex+"条成功");
		aidSetIndex++;
		if(aidSetIndex >= pbocAidSet.size()){
			appendLog("应用全部添加成功");
			finishPubKey(DOWNLOAD_TYPE_PARAMS);
		}else{
			getICPublicKey(ICUtils.getAidString(pbocAidSet, aidSetIndex), PBOC_PARAMS_PARAMS,DOWNLOAD_TYPE_PARAMS);	
		}
	}



	protected void writePubKey(IcPubKeySet icPubKeySet) {
		deviceManager.addPubKey(icPubKeySet);
	}

	protected void writeAid(PbocParams param) {
		deviceManager.addAid(param);
	}

	/**
	 * Fetches the RSA key from the server and stores it in rsakey, then connects to the given
	 * device; on any error it calls onError and does not connect.
	 */
	private void getPublicKey(final DeviceInfo deviceInfo){

		PublicKeyDownRequest request = new PublicKeyDownRequest();
		request.app_key = appKey;
		request.secreat_key = signkey;
		request.setBatch_no("000001");
		request.setMerchant_no(merchantno);
		request.setTerminal_no(terminalno);

		List<BasicNameValuePair> basicNameValuePairs = RequestList
				.getPublickeyRequestList(request);

		NetAsyncTask asyncTask = new NetAsyncTask(PublicKeyDownResponse.class, new AsyncTaskListener() {

			@Override
			public void onTaskSuccess(int requestId, BaseResult result) {
				if (result != null) {
					Logst.e("RESULT："+result);

					if (result.getRsp_code().equals("0000")) {
						PublicKeyDownResponse inResult = (PublicKeyDownResponse)result;
						rsakey = inResult.getRsa_key();
						//连接设备
						deviceManager.connectDevice(deviceInfo);

					} else {
						onError(Integer.parseInt(result.getRsp_code()),
								result.getRsp_msg());
					}

				} else {
					onError(255,
							"网络链接失败，请检查您的网络");

					TipsUtils.sToast(DalnerenTestAct.this, "网络访问失败");
				}
			}

			@Override
			public void onTaskStart(int requestId) {
				
			}

			@Override
			public void onTaskFail(int requestId, Exception e) {
				onError(255,
						"网络链接失败，请检查您的网络");
			}
		}, basicNameValuePairs);

		asyncTask.execute(Environment.getUrl(hostname));
	}

	/**
	 * Same request as getICPublicKey plus service_type. msgType becomes msg.what, so the reply lands
	 * in the matching handler case.
	 */
	private void stateUpload(String addData,final int msgType,final String trx_type){
		IcParamsDownloadRequest icRequest = new IcParamsDownloadRequest();
		icRequest.secreat_key = signkey;
		icRequest.app_key = appKey;
		icRequest.service_type="dalneren.pos.status.upload";
		icRequest.setTrx_type(trx_type);
		icRequest.setMerchant_no(merchantno);
		icRequest.setTerminal_no(terminalno);
		icRequest.setAdd_data(addData);
		
		List<BasicNameValuePair> basicNameValuePairs = RequestList.getIcDownloadList(icRequest);
		NetAsyncTask asyncTask = new NetAsyncTask(IcParamsDowloadRsp.class, new AsyncTaskListener() {
			@Override
			public void onTaskStart(int requestId) {
			}
			
			@Override
			public void onTaskSuccess(int requestId, BaseResult result) {
				if (result != null) {
					Logst.e("RESULT："+result);
					if (result.getRsp_code().equals("0000")) {
						IcParamsDowloadRsp inResult = (IcParamsDowloadRsp)result;

						// Message.obtain sets mHandler as the target, which dispatchMsg relies on.
						Message msg = Message.obtain(mHandler, msgType,inResult);
						dispatchMsg(msg);
						
						
					}else{
						onError(Integer.parseInt(result.getRsp_code()),result.getRsp_msg());
					}
					
				} else {
					onError(255,"网络链接失败，请检查您的网络");
					TipsUtils.sToast(DalnerenTestAct.this, "网络访问失败");
				}
			}
			
			@Override
			public void onTaskFail(int requestId, Exception e) {
				
				onError(255,"网络链接失败，请检查您的网络");
			}
		}, basicNameValuePairs);
		asyncTask.execute(Environment.getUrl(hostname));
	}
	
	/**
	 * Calls handleMessage directly on the current thread instead of queuing the message, so the
	 * handler runs synchronously. Replies that arrive while the activity is finishing or after the
	 * user chose to exit are dropped.
	 */
	private void dispatchMsg(Message msg){
		if(!this.isFinishing()&&!isBack){
			msg.getTarget().handleMessage(msg);
		}
	}
	
	/**
	 * Fetches one entry's details for both keys and AIDs; the reply is routed by msgType.
	 */
	private void getICPublicKey(String addData,final int msgType,final String trx_type){

		IcParamsDownloadRequest icRequest = new IcParamsDownloadRequest();
		icRequest.secreat_key = signkey;
		icRequest.app_key = appKey;
		icRequest.setTrx_type(trx_type);
		icRequest.setMerchant_no(merchantno);
		icRequest.setTerminal_no(terminalno);
		icRequest.setAdd_data(addData);
		
		List<BasicNameValuePair> basicNameValuePairs = RequestList.getIcDownloadList(icRequest);
		NetAsyncTask asyncTask = new NetAsyncTask(IcParamsDowloadRsp.class, new AsyncTaskListener() {
			@Override
			public void onTaskStart(int requestId) {
			}
			
			@Override
			public void onTaskSuccess(int requestId, BaseResult result) {
				if (result != null) {
					Logst.e("RESULT："+result);
					if (result.getRsp_code().equals("0000")) {
						IcParamsDowloadRsp inResult = (IcParamsDowloadRsp)result;

						Message msg = Message.obtain(mHandler, msgType,inResult);
						dispatchMsg(msg);
					}else{
						onError(Integer.parseInt(result.getRsp_code()),result.getRsp_msg());
					}
					
				} else {
					onError(255,"网络链接失败，请检查您的网络");
					TipsUtils.sToast(DalnerenTestAct.this, "网络访问失败");
				}
			}
			
			@Override
			public void onTaskFail(int requestId, Exception e) {
				
				onError(255,"网络链接失败，请检查您的网络");
			}
		}, basicNameValuePairs);
		
		asyncTask.execute(Environment.getUrl(hostname));
		
	}
	
	/**
	 * Sends the end-of-download notice for the given type. The reply is dispatched as
	 * PUBLIC_KEY_NOTIC for keys and as PBOC_PARAMS_NOTIFY for any other type, which moves the
	 * chain on to parameters or to completion.
	 */
	private void finishPubKey(final String type){
		
		IcDownloadNoticReq request = new IcDownloadNoticReq();
		request.app_key = appKey;
		request.secreat_key = signkey;
		request.setMerchant_no(merchantno);
		request.setTerminal_no(terminalno);
		request.setTrx_type(type);

		List<BasicNameValuePair> basicNameValuePairs = RequestList
				.getIcDownloadNotifyList(request);

		NetAsyncTask asyncTask = new NetAsyncTask(IcDownloadNoticRsp.class, new AsyncTaskListener() {

			@Override
			public void onTaskSuccess(int requestId, BaseResult result) {
				if (result != null) {
					Logst.e("RESULT:" + result);

					if (result.getRsp_code().equals("0000")) {
						IcDownloadNoticRsp notifyNotic = (IcDownloadNoticRsp) result;

						Message msg = Message.obtain(mHandler,type.equals(DOWNLOAD_TYPE_PUBLICKEY)?PUBLIC_KEY_NOTIC:PBOC_PARAMS_NOTIFY, notifyNotic);
						
						dispatchMsg(msg);
					} else {
						onError(Integer.parseInt(result.getRsp_code()),
								result.getRsp_msg());
					}

				} else {
					onError(255,
							"网络链接失败，请检查您的网络");

					TipsUtils.sToast(DalnerenTestAct.this, "网络访问失败");
				}
			}

			@Override
			public void onTaskStart(int requestId) {
			}

			@Override
			public void onTaskFail(int requestId, Exception e) {
				onError(255,
						"网络链接失败，请检查您的网络");

			}
		}, basicNameValuePairs);

		asyncTask.execute(Environment.getUrl(hostname));
	}
	
	/**
	 * Each case takes the server reply from msg.obj and issues the next request, so key pages, key
	 * details, key notice, parameter pages, parameter details and parameter notice run strictly in
	 * that order.
	 */
	@SuppressLint("HandlerLeak") public Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUBLIC_KEY_DES://下载密钥参数
				IcParamsDowloadRsp keyPage = (IcParamsDowloadRsp)msg.obj;
				// The first two characters of add_data choose the branch. "30" with nothing
				// collected goes straight to the notice, "32" appends this page and asks for
				// another, and anything else appends and starts fetching details at keySetIndex.
				String keyPageStatus = keyPage.getAdd_data().substring(0,2);
				if(keyPageStatus.equals("30")){
					appendLog("POS中心无公钥信息");
					if(pubKeySet.isEmpty()){
						finishPubKey(DOWNLOAD_TYPE_PUBLICKEY);
					}else{
						getICPublicKey(ICUtils.getKeyDes(pubKeySet, keySetIndex),PUBLIC_KEY_PARAMS,DOWNLOAD_TYPE_PUBLICKEY);
					}
					
				}else if(keyPageStatus.equals("32")){
					appendLog("公钥信息获取成功，有后续");
					pubKeySet.addAll(ICUtils.getKeyTagSet(keyPage.getAdd_data()));
					// The count of entries held so far builds the next page query, and its reply
					// comes back to this same case.
					stateUpload(ICUtils.getICPublicKeyTagSetQurey(pubKeySet.size()), PUBLIC_KEY_DES,DOWNLOAD_TYPE_PUBLICKEY);

				}else{
					appendLog("公钥信息获取完毕，无后续");
					pubKeySet.addAll(ICUtils.getKeyTagSet(keyPage.getAdd_data()));

					getICPublicKey(ICUtils.getKeyDes(pubKeySet, keySetIndex),PUBLIC_KEY_PARAMS,DOWNLOAD_TYPE_PUBLICKEY); 
				}				
				break;
			case PUBLIC_KEY_PARAMS://下载密钥参数
				IcParamsDowloadRsp keyDetail = (IcParamsDowloadRsp)msg.obj;
				IcPubKeySet keyParam = null;
				try {
					keyParam = ICUtils.getKeyParam(keyDetail.getAdd_data());
				} catch (Exception e) {
					// 数据出错,跳过该条继续下一条
					e.printStackTrace();
					onAddPubKey();
					break;
				}
				
				// Only the parsed fields are copied into the entry at keySetIndex; the rest of
				// what the list page supplied is kept.
				pubKeySet.get(keySetIndex).setHashTag(keyParam.getHashTag());
				pubKeySet.get(keySetIndex).setAlgorithmTag(keyParam.getAlgorithmTag());
				pubKeySet.get(keySetIndex).setKeyMod(keyParam.getKeyMod());
				pubKeySet.get(keySetIndex).setIndex(keyParam.getIndex());
				pubKeySet.get(keySetIndex).setKeyIndex(keyParam.getKeyIndex());
				pubKeySet.get(keySetIndex).setKeyMac(keyParam.getKeyMac());
				
				// The device answers with onAddPubKey, which moves on to the next entry.
				writePubKey(pubKeySet.get(keySetIndex));
				break;
			case PUBLIC_KEY_NOTIC://密钥通知结束

				appendLog("公钥下载完成，" +
						"开始下载pobc参数");
				// The first parameter page query is built from the current pbocAidSet size, and
				// its reply returns under PBOC_PARAMS_DES.
				stateUpload(ICUtils.getICPublicKeyTagSetQurey(pbocAidSet.size()), PBOC_PARAMS_DES,DOWNLOAD_TYPE_PARAMS);

				break;
			case PBOC_PARAMS_DES://下载参数列表
				
				IcParamsDowloadRsp paramPage = (IcParamsDowloadRsp)msg.obj;			
				// Same paging rules as the key list, applied to pbocAidSet and aidSetIndex.
				String paramPageStatus = paramPage.getAdd_data().substring(0, 2);
				if(paramPageStatus.equals("30")){
					appendLog("POS中心无参数");
					if(pbocAidSet.isEmpty()){
						finishPubKey(DOWNLOAD_TYPE_PARAMS);
					}else{
						getICPublicKey(ICUtils.getAidString(pbocAidSet, aidSetIndex),PBOC_PARAMS_PARAMS,DOWNLOAD_TYPE_PARAMS);
					}
				}else if(paramPageStatus.equals("32")){
					appendLog("ic卡参数获取成功，有后续");
					pbocAidSet.addAll(ICUtils.getPbocTagSet(paramPage.getAdd_data()));

					stateUpload(ICUtils.getICPublicKeyTagSetQurey(pbocAidSet.size()), PBOC_PARAMS_DES,DOWNLOAD_TYPE_PARAMS);
				}else{
					appendLog("ic卡参数获取完毕，无后续");
					pbocAidSet.addAll(ICUtils.getPbocTagSet(paramPage.getAdd_data()));

					getICPublicKey(ICUtils.getAidString(pbocAidSet, aidSetIndex),PBOC_PARAMS_PARAMS,DOWNLOAD_TYPE_PARAMS);
				}
				break;
			case PBOC_PARAMS_PARAMS://下载具体参数
				
				IcParamsDowloadRsp paramDetail = (IcParamsDowloadRsp)msg.obj;
				PbocParams pbocParam = null;
				try {
					pbocParam = ICUtils.getPobcParam(paramDetail.getAdd_data());
				} catch (Exception e) {
					// A parse exception is only printed; the TLV check below decides whether the
					// entry is skipped.
					e.printStackTrace();
				}
				
				//检查tlv的合法性
				if(!ICUtils.checkParamTLV(paramDetail.getAdd_data())){
					// An invalid entry is skipped by advancing as if the device had added it; the
					// list entry stays as the page left it.
					onAddAid();
					return;
				}
					
				
				// Replaces the page entry at aidSetIndex with the fully parsed one before it is
				// written; the device answers with onAddAid.
				pbocAidSet.set(aidSetIndex,pbocParam );
				
				writeAid(pbocParam);
				break;
			case PBOC_PARAMS_NOTIFY://参数下载结束
				appendLog("下载完成");
				// The device is closed only at this final step, and isBack is false here, so
				// onDeviceClose keeps the activity open on the finished state.
				deviceManager.closeDevice();
				circularButton.setProgress(100);
				break;
			default:
				break;
			}
		}
	};

	//emv
	String[] emvPara = new String[]{
			"319f0608a000000333010101df0101009f09020020df1105fcf0e40800df1205fcf8e4f880df130500100000009f1b0400002710df150400000000df160100df170100df14039f3704df1801019f7b06000000080000df1906000000050000df2006000000100000df2106000000010000",
			"319f0608a000000333010102df0101009f09020020df1105fcf0e40800df1205fcf8e4f880df130500500000009f1b0400002710df150400000000df160100df170100df14039f3704df1801019f7b06000000080000df1906000000050000df2006000000100000df2106000000010000",
			"319f0608a000000333010103df0101009f09020020df1105fcf0e40800df1205fcf8e4f880df130500100000009f1b0400002710df150400000000df160100df170100df14039f3704df1801019f7b06000000080000df1906000000050000df2006000000100000df2106000000010000",
			"319f0608a000000333010106df0101009f09020020df1105fcf0e40800df1205fcf8e4f880df130500100000009f1b0400002710df150400000000df160120df170110df14039f3704df1801019f7b06000000080000df1906000000050000df2006000000100000df2106000000010000",
	};
	
	//key
	String[] pubPara = new String[]{
		"319f0605a0000003339f220108df05083230333031323330df060101df070101df028190b61645edfd5498fb246444037a0fa18c0f101ebd8efa54573ce6e6a7fbf63ed21d66340852b0211cf5eef6a1cd989f66af21a8eb19dbd8dbc3706d135363a0d683d046304f5a836bc1bc632821afe7a2f75da3c50ac74c545a754562204137169663cfcc0b06e67e2109eba41bc67ff20cc8ac80d7b6ee1a95465b3b2657533ea56d92d539e5064360ea4850fed2d1bfdf040103df0314ee23b616c95c02652ad18860e48787c079e8e85a",
		"319f0605a0000003339f220109df05083230333031323330df060101df070101df0281b0eb374dfc5a96b71d2863875eda2eafb96b1b439d3ece0b1826a2672eeefa7990286776f8bd989a15141a75c384dfc14fef9243aab32707659be9e4797a247c2f0b6d99372f384af62fe23bc54bcdc57a9acd1d5585c303f201ef4e8b806afb809db1a3db1cd112ac884f164a67b99c7d6e5a8a6df1d3cae6d7ed3d5be725b2de4ade23fa679bf4eb15a93d8a6e29c7ffa1a70de2e54f593d908a3bf9ebbd760bbfdc8db8b54497e6c5be0e4a4dac29e5df040103df0314a075306eab0045baf72cdd33b3b678779de1f527",
		"319f0605a0000003339f22010adf05083230333031323330df060101df070101df028180b2ab1b6e9ac55a75adfd5bbc34490e53c4c3381f34e60e7fac21cc2b26dd34462b64a6fae2495ed1dd383b8138bea100ff9b7a111817e7b9869a9742b19e5c9dac56f8b8827f11b05a08eccf9e8d5e85b0f7cfa644eff3e9b796688f38e006deb21e101c01028903a06023ac5aab8635f8e307a53ac742bdce6a283f585f48efdf040103df0314c88be6b2417c4f941c9371ea35a377158767e4e3",
		"319f0605a0000003339f22010bdf05083230333031323330df060101df070101df0281f8cf9fdf46b356378e9af311b0f981b21a1f22f250fb11f55c958709e3c7241918293483289eae688a094c02c344e2999f315a72841f489e24b1ba0056cfab3b479d0e826452375dcdbb67e97ec2aa66f4601d774feaef775accc621bfeb65fb0053fc5f392aa5e1d4c41a4de9ffdfdf1327c4bb874f1f63a599ee3902fe95e729fd78d4234dc7e6cf1ababaa3f6db29b7f05d1d901d2e76a606a8cbffffecbd918fa2d278bdb43b0434f5d45134be1c2781d157d501ff43e5f1c470967cd57ce53b64d82974c8275937c5d8502a1252a8a5d6088a259b694f98648d9af2cb0efd9d943c69f896d49fa39702162acb5af29b90bade005bc157df040103df0314bd331f9996a490b33c13441066a09ad3feb5f66c",
		"319f0605a0000003339f220161df05083230333031323330df060101df070101df028180834d2a387c5a5f176ef3e66caaf83f194b15aad2470c78c77d6eb38edae3a2f9ba1623f6a58c892cc925632dff48ce954b21a53e1f1e4366be403c279b90027cbc72605db6c79049b8992cb4912efa270becab3a7cefe05bfa46e4c7bbcf7c7a173bd988d989b32cb79fac8e35fbe1860e7ea9f238a92a3593552d03d1e38601df040103df03145cbb74a5926138a5e2ca0cda5c45643581953fff"
	};
	
}
