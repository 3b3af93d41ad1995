/*
 * Drives a card terminal through key setup from one screen. Tapping the button searches over
 * Bluetooth for the device whose name matches the sn passed in, fetches an RSA key from the server
 * and connects to that device. Once the device opens, a transfer key is loaded, and the server
 * returns a master key that is written to the device and then confirmed. IC public keys and EMV
 * parameters are then listed page by page, fetched and written one entry at a time, and the server
 * is told when each download ends. Each device step waits on display and onDisplay, and the lists
 * pubKeySet and pbocAidSet with their indices carry progress across callbacks until onError clears
 * them.
 */
package com.dalneren.sdk.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dalneren.sdk.observer.DalnerenAgent;
import com.dalneren.sdk.utils.ICUtils;
import com.dalneren.sdk.utils.Logst;
import com.dalneren.sdk.utils.SharedPreUtil;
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

public class DalnerenLoadKey extends BaseActivity implements IDeviceListener {
	/**
	 * Hex RSA key from the server, set only by getPublicKey. If it is still empty when the device
	 * opens, the master key steps are skipped and the IC key listing starts at once.
	 */
	private String				rsakey;

	private String				hostname;
	private String				merchantno;
	private String				terminalno;
	private String				signkey;

	private String				appKey;
	/**
	 * Launch parameters, kept whole so that onSaveInstanceState can hand the same keys back to
	 * onCreate after the activity is recreated.
	 */
	private Bundle				extra;
	private TextView			tips;
	private ScrollView			scroll;
	private BluetoothDeviceManager	deviceManager;
	private DalneRenApp			dalneRenApp;

	private String				sn;

	private String				version;
	private TextView			logView;
	/**
	 * Set when a scanned device matches sn. If it is still false when the search ends,
	 * onSearchComplete reports error 0xfe.
	 */
	private boolean				hasSearched;
	private CircularProgressButton	circularButton;

	/**
	 * Message codes for mHandler. The A0 group drives the IC public key download and the B0 group
	 * drives the EMV parameter download, each in the order page listing, entry detail, completion
	 * notice.
	 */
	private final int			PUBLIC_KEY_DES		= 0xa0;
	private final int			PUBLIC_KEY_PARAMS	= 0xa1;
	private final int			PUBLIC_KEY_NOTIC	= 0xa2;
	/**
	 * Sent as trx_type, so the server knows which download a request belongs to. finishPubKey also
	 * uses it to pick the next message code.
	 */
	private static final String	DOWNLOAD_TYPE_PUBLICKEY	= "ICPUBLICKEY";
	private final int			PBOC_PARAMS_DES		= 0xB0;
	private final int			PBOC_PARAMS_PARAMS	= 0xb1;
	private final int			PBOC_PARAMS_NOTIFY	= 0xb2;
	private static final String	DOWNLOAD_TYPE_PARAMS	= "ICPARAM";
	private int					ERROR_INCORECT_DATA	= 0xa0;

	private boolean				isIC;

	/**
	 * Entries gathered from the listing pages. keySetIndex and aidSetIndex point at the entry
	 * currently being fetched and written, and resetDownloadData zeroes or empties all four.
	 */
	private ArrayList<IcPubKeySet>	pubKeySet			= new ArrayList<IcPubKeySet>();
	private ArrayList<PbocParams>	pbocAidSet			= new ArrayList<PbocParams>();
	private int					keySetIndex			= 0;
	private int					aidSetIndex			= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the saved state already holds the launch keys, because
		// onSaveInstanceState copied extra into it. Otherwise they come from the intent's PARAM
		// bundle.
		if (savedInstanceState != null) {
			Logst.i(getClass(),
					"DalnerenLoadMasterKey 重载 \uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d\uff0d");
			extra = savedInstanceState;
		} else {
			extra = getIntent().getBundleExtra("PARAM");
		}
		appKey = extra.getString("APPKEY");
		hostname = extra.getString("HOSTNAME");
		merchantno = extra.getString("MERCHANTNO");
		terminalno = extra.getString("TERMINALNO");
		signkey = extra.getString("KEY");
		isIC = extra.getBoolean("PBOC");
		sn = extra.getString("SN");
		version = extra.getString("VERSION");
		Logst.e("terminalno---->" + terminalno);
		Logst.e("sn---->" + sn);
		Logst.i(getClass(), "hostname:" + hostname);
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
		outState.putAll(extra);
	}

	@Override
	public void initViews() {
		tips = (TextView) findViewById(R.id.tv_load);
		scroll = (ScrollView) findViewById(R.id.scroll);
		logView = (TextView) findViewById(R.id.statelog);
		circularButton = (CircularProgressButton) findViewById(R.id.circularButton2);
		// Button progress is the run state: 0 idle, 50 indeterminate while running, 100 success
		// (set in PBOC_PARAMS_NOTIFY) and -1 failure (set by onError). A tap at 50 does nothing. A
		// tap at 100 or -1 only returns to idle, so a second tap is needed to start again.
		circularButton.setIndeterminateProgressMode(true);
		circularButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (circularButton.getProgress() == 0) {
					circularButton.setProgress(50);
					appendLog("开始寻找设备");
					initDevice();
				} else if (circularButton.getProgress() == 100) {
					circularButton.setProgress(0);
				} else if (circularButton.getProgress() == -1) {
					circularButton.setProgress(0);
				}
			}
		});
	}

	/**
	 * Adds a timestamped line to the scrolling log and mirrors it to Logst. logView shows only the
	 * latest message.
	 */
	public void appendLog(String info) {
		Date d = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		tips.append("\n" + df.format(d) + ":" + info);
		scroll.fullScroll(ScrollView.FOCUS_DOWN);
		Logst.i(getClass(), info);
		tips.append("\n");
		logView.setText(info + "...");
	}

	/**
	 * The first call gets the manager from the application with this activity as listener,
	 * initialises it and searches. Later calls only search again. hasSearched is reset so each
	 * search is judged afresh, and exceptions are only printed.
	 */
	private void initDevice() {
		dalneRenApp = (DalneRenApp) getApplication();

		try {
			hasSearched = false;
			if (deviceManager == null) {
				deviceManager = dalneRenApp.getDeviceManager(this);
				deviceManager.initDevice();
				deviceManager.searchDevice();
			} else {
				deviceManager.searchDevice();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public int getLayoutResID() {
		return R.layout.dalneren_act_load;
	}

	@Override
	public String getTitleStr() {
		return "密钥灌装";
	}

	/**
	 * Step waiting for the device to finish showing text. Only one is held, so a second display
	 * call made before onDisplay replaces the first.
	 */
	private Runnable	task	= null;

	/**
	 * Two-phase step: the device shows the text, and its onDisplay callback later runs afterOprate
	 * on the UI thread. Every device-facing step in this class advances this way.
	 */
	public void display(String text, Runnable afterOprate) {
		task = afterOprate;
		deviceManager.displayText(text);
	}

	/**
	 * Runs one stage of the download per message code. Messages arrive through dispatchMsg, which
	 * calls handleMessage directly rather than queuing them.
	 */
	public Handler mHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case PUBLIC_KEY_DES:
									final IcParamsDowloadRsp keyPage = (IcParamsDowloadRsp) msg.obj;
									display("正在获取公钥信息...", new Runnable() {

										@Override
										public void run() {
											// The first two characters steer paging. "30" adds
											// nothing and goes on with the keys already listed, or
											// with the EMV parameters if there are none. "32" adds
											// this page and asks for another. Any other value adds
											// this page and starts fetching each key. Data shorter
											// than two characters is treated as malformed.
											if (!TextUtils.isEmpty(keyPage.getAdd_data())
													&& keyPage.getAdd_data().length() >= 2) {
												String keyPageStatus = keyPage.getAdd_data().substring(0, 2);
												if (keyPageStatus.equals("30")) {
													// 没有指令，拉取结束
													appendLog("POS中心无公钥信息");
													if (pubKeySet.isEmpty()) {
														finishPubKey(DOWNLOAD_TYPE_PUBLICKEY);
													} else {
														getICPublicKey(ICUtils.getKeyDes(pubKeySet, keySetIndex),
																PUBLIC_KEY_PARAMS, DOWNLOAD_TYPE_PUBLICKEY);
													}
												} else if (keyPageStatus.equals("32")) {
													appendLog("公钥信息获取成功，有后续");
													pubKeySet.addAll(ICUtils.getKeyTagSet(keyPage
															.getAdd_data()));
													stateUpload(ICUtils
															.getICPublicKeyTagSetQurey(pubKeySet.size()),
															PUBLIC_KEY_DES, DOWNLOAD_TYPE_PUBLICKEY);
												} else {
													appendLog("公钥信息获取完毕，无后续");
													pubKeySet.addAll(ICUtils.getKeyTagSet(keyPage
															.getAdd_data()));
													getICPublicKey(ICUtils.getKeyDes(
															pubKeySet, keySetIndex),
															PUBLIC_KEY_PARAMS, DOWNLOAD_TYPE_PUBLICKEY);
												}
											} else {
												onError(ERROR_INCORECT_DATA, "报文格式不正确，请重试");
											}
										}
									});

									break;
								// Detail reply for the key at keySetIndex. The parsed fields are
								// copied into the entry already in the list, so whatever the
								// listing page set stays in place. The device's onAddPubKey
								// callback then moves on, and a parse failure calls onAddPubKey
								// directly so that this key is skipped.
								case PUBLIC_KEY_PARAMS:
									IcParamsDowloadRsp keyDetail = (IcParamsDowloadRsp) msg.obj;
									IcPubKeySet keyParam;
									try {
										keyParam = ICUtils.getKeyParam(keyDetail.getAdd_data());
									} catch (Exception e) {
										// 数据出错,跳过该条继续下一条
										onAddPubKey();
										e.printStackTrace();
										break;
									}
									pubKeySet.get(keySetIndex).setHashTag(keyParam.getHashTag());
									pubKeySet.get(keySetIndex).setAlgorithmTag(
											keyParam.getAlgorithmTag());
									pubKeySet.get(keySetIndex).setKeyMod(keyParam.getKeyMod());
									pubKeySet.get(keySetIndex).setIndex(keyParam.getIndex());
									pubKeySet.get(keySetIndex).setKeyIndex(keyParam.getKeyIndex());
									pubKeySet.get(keySetIndex).setKeyMac(keyParam.getKeyMac());
									writePubKey(pubKeySet.get(keySetIndex));
									break;
								// The server confirmed the key download, so the EMV parameter
								// listing starts. As with key pages, the query carries the count
								// already held in pbocAidSet.
								case PUBLIC_KEY_NOTIC:
									display("正在获取EMV参数信息...", new Runnable() {

										@Override
										public void run() {
											stateUpload(ICUtils.getICPublicKeyTagSetQurey(pbocAidSet
													.size()), PBOC_PARAMS_DES, DOWNLOAD_TYPE_PARAMS);
										}
									});
									break;
								// Follows the same two-character paging rules as the key listing,
								// applied to pbocAidSet and AID queries. Status 30 with nothing
								// listed closes the parameter download at once.
								case PBOC_PARAMS_DES:
									final IcParamsDowloadRsp paramPage = (IcParamsDowloadRsp) msg.obj;
									display("开始获取EMV参数..", new Runnable() {

										@Override
										public void run() {
											if (!TextUtils.isEmpty(paramPage.getAdd_data())
													&& paramPage.getAdd_data().length() >= 2) {
												String paramPageStatus = paramPage.getAdd_data().substring(
														0, 2);
												if (paramPageStatus.equals("30")) {
													// 没有指令，拉取结束
													appendLog("POS中心无参数");
													if (pbocAidSet.isEmpty()) {
														finishPubKey(DOWNLOAD_TYPE_PARAMS);
													} else {
														getICPublicKey(ICUtils.getAidString(pbocAidSet, aidSetIndex),
																PBOC_PARAMS_PARAMS, DOWNLOAD_TYPE_PARAMS);
													}
												} else if (paramPageStatus.equals("32")) {
													appendLog("ic卡参数获取成功，有后续");
													pbocAidSet.addAll(ICUtils.getPbocTagSet(paramPage
															.getAdd_data()));
													stateUpload(ICUtils
															.getICPublicKeyTagSetQurey(pbocAidSet
																	.size()), PBOC_PARAMS_DES,
															DOWNLOAD_TYPE_PARAMS);
												} else {
													appendLog("ic卡参数获取完毕，无后续");
													pbocAidSet.addAll(ICUtils.getPbocTagSet(paramPage
															.getAdd_data()));
													getICPublicKey(ICUtils.getAidString(pbocAidSet,
															aidSetIndex), PBOC_PARAMS_PARAMS,
															DOWNLOAD_TYPE_PARAMS);
												}
											} else {
												onError(ERROR_INCORECT_DATA, "报文格式不正确，请重试");
											}
										}
									});

									break;
								// Detail reply for the AID at aidSetIndex. Unlike keys, the parsed
								// object replaces the list entry whole. A parse exception or a
								// failed TLV check skips the entry through onAddAid. A good entry
								// is written, and the device's onAddAid callback moves to the
								// next.
								case PBOC_PARAMS_PARAMS:
									IcParamsDowloadRsp paramDetail = (IcParamsDowloadRsp) msg.obj;
									PbocParams pbocParam;
									try {
										pbocParam = ICUtils.getPobcParam(paramDetail.getAdd_data());
									} catch (Exception e1) {
										// 数据出错,跳过该条继续下一条
										onAddAid();
										break;
									}
									if (!ICUtils.checkParamTLV(paramDetail.getAdd_data())) {
										// 数据出错,跳过该条继续下一条
										onAddAid();
										break;
									}
									pbocAidSet.set(aidSetIndex, pbocParam);
									writeAid(pbocParam);
									break;
								// Final stage: after the device shows the text it is closed.
								// Observers receive sn and terminalno joined by a colon, the
								// button shows success and the screen closes.
								case PBOC_PARAMS_NOTIFY:
									appendLog("下载完成");
									display("公钥参数下载完成.", new Runnable() {

										@SuppressWarnings("static-access")
										@Override
										public void run() {

											deviceManager.closeDevice();
											DalnerenAgent.getDalnerenAgent()
													.notifyKeyDownloadSuccessObservers(
															sn + ":" + terminalno);
											circularButton.setProgress(100);
											TipsUtils.lToast(DalnerenLoadKey.this, "下载完成");
											finish();
										}
									});

									break;
								}
							}
						};

	@Override
	public void onDisplay() {
		runOnUiThread(task);
	}

	@Override
	public void onDeviceOpen() {
		appendLog("设备连接成功");

		if (TextUtils.isEmpty(rsakey)) {
			display("开始下载ic卡公钥...", new Runnable() {

				@Override
				public void run() {
					stateUpload(ICUtils.getICPublicKeyTagSetQurey(0), PUBLIC_KEY_DES,
							DOWNLOAD_TYPE_PUBLICKEY);
				}
			});
		} else {
			display("开始下载主密钥...", new Runnable() {

				@Override
				public void run() {
					deviceManager.loadTransferKey(Utils.hex2Bytes(rsakey));
				}
			});
		}
	}

	@Override
	public void onGetDeviceInfo(DeviceInfo deviceInfo) {

	}

	@Override
	public void onGetPin(String pin) {

	}

	@Override
	public void onGetMac(String mac) {
		appendLog("mac计算结果：" + mac);
	}

	@Override
	public void onGetTrackData(String cardTrack1, String cardTrack2, String cardTrack3) {

	}

	@Override
	public void onGetCardType(CardType cardType) {

	}

	@Override
	public void onPBOCOnlineDataProcess(String tlv,
			@SuppressWarnings("rawtypes") BluetoothDeviceManager.ScriptResult scriptResult) {

	}

	@Override
	public void onGet55Data(String emvData, String pin) {

	}

	@Override
	public void onGetPan(String pan) {

	}

	@Override
	public void onPBOCStop() {

	}

	@Override
	public void onFindOneDevice(DeviceInfo deviceInfo) {
		appendLog("发现设备: name:" + deviceInfo.name);
		if (deviceInfo.name.length() > 4) {
			Logst.i(getClass(), "hostname:" + hostname + "    QA NAME:"
					+ Environment.QA.getEnvName());
			Toast.makeText(getApplicationContext(),
					"服务器传回来的设备号为：" + sn + "\n 本地扫描到设备号为：" + deviceInfo.name,
					Toast.LENGTH_LONG).show();
			// Device type defaults to 1 (Landi) when unset; for type 2 one fixed sn is replaced by
			// another before matching.
			int currentType = SharedPreUtil.getIntence(dalneRenApp).getPreferences(
					"DEVICE_TYPE", 1);
			switch (currentType) {
			case 2:

				Logst.e("-------------------------------------------------------------------------"
						+ sn);
				if (sn.equals("20140821")) {
					sn = "948849";
				}

				break;
			default:
				break;
			}

			if (deviceInfo.name != null && (deviceInfo.name.startsWith("M35") && deviceInfo.name.length() > 3
					&& deviceInfo.name.substring(4).equals(sn) && !isBack
					|| deviceInfo.name.endsWith(sn.substring(2, sn.length())))) {
				// Matching starts the server request; the device is connected only after the RSA
				// key arrives.
				getPublicKey(deviceInfo);
				hasSearched = true;
			}
		}
	}

	/**
	 * Set by exit. Makes dispatchMsg drop later server replies and lets onDeviceClose finish the
	 * activity.
	 */
	private boolean	isBack	= false;

	@Override
	public void onSearchComplete() {
		if (!hasSearched)
			onError(0xfe, "未找到对应设备");
	}

	@Override
	public void onModifyNameSuccess() {

	}

	@Override
	public void onError(final int errorCode, final String errorMsg) {
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					resetDownloadData();
					appendLog("错误： Code:" + errorCode + "   MSG:" + errorMsg);
					circularButton.setProgress(-1);
					deviceManager.closeDevice();
				}
			});

		} else {
			resetDownloadData();
			appendLog("错误： Code:" + errorCode + "   MSG:" + errorMsg);
			circularButton.setProgress(-1);
			deviceManager.closeDevice();
		}
	}

	/**
	 * Zeroes both indices and empties both lists, so the next run starts listing again from a
	 * count of 0.
	 */
	private synchronized void resetDownloadData() {
		aidSetIndex = 0;
		keySetIndex = 0;
		pbocAidSet.clear();
		pubKeySet.clear();
	}

	@Override
	public void onLoadMasterKeySuccess() {
		appendLog("主密钥下发成功，发送通知！");
		display("主密钥下载成功.", new Runnable() {

			@Override
			public void run() {
				masterKeyNotify();
			}
		});

	}

	/**
	 * The outcome arrives through the device's onAddPubKey callback, which steps to the next key.
	 */
	protected void writePubKey(IcPubKeySet icPubKeySet) {
		deviceManager.addPubKey(icPubKeySet);
	}

	protected void writeAid(PbocParams param) {
		deviceManager.addAid(param);
	}

	@Override
	public void onAddAid() {
		appendLog("应用添加第" + aidSetIndex + "条成功");
		display("正在下载EMV参数" + (aidSetIndex + 1) + "...", new Runnable() {

			@Override
			public void run() {
				aidSetIndex++;
				if (aidSetIndex >= pbocAidSet.size()) {
					// 参数拉取完毕，拉取结束
					appendLog("应用全部添加成功");
					finishPubKey(DOWNLOAD_TYPE_PARAMS);
				} else {
					getICPublicKey(ICUtils.getAidString(pbocAidSet, aidSetIndex), PBOC_PARAMS_PARAMS,
							DOWNLOAD_TYPE_PARAMS);
				}
			}
		});

	}

	@Override
	public void onAddPubKey() {
		appendLog("公钥添加第" + keySetIndex + "条成功");
		display("正在下载公钥" + (keySetIndex + 1) + "...", new Runnable() {

			@Override
			public void run() {
				keySetIndex++;
				if (keySetIndex >= pubKeySet.size()) {
					// 参数拉取完毕，拉取结束
					appendLog("公钥全部添加成功");
					finishPubKey(DOWNLOAD_TYPE_PUBLICKEY);
				} else {
					getICPublicKey(ICUtils.getKeyDes(pubKeySet, keySetIndex), PUBLIC_KEY_PARAMS,
							DOWNLOAD_TYPE_PUBLICKEY);
				}
			}
		});
	}

	@Override
	public void onSetKeyFinish() {

	}

	@Override
	public void onGetCardSerilNo(String track, String serilNo, String exp) {

	}

	// 请求RSA公钥，成功后连接设备
	private void getPublicKey(DeviceInfo deviceInfo) {
		PublicKeyDownRequest request = new PublicKeyDownRequest();
		request.app_key = appKey;
		request.secreat_key = signkey;
		request.version = version;
		request.setBatch_no("000001");
		request.setMerchant_no(merchantno);
		request.setTerminal_no(terminalno);

		List<BasicNameValuePair> basicNameValuePairs = RequestList
				.getPublickeyRequestList(request);
		NetAsyncTask asyncTask = new NetAsyncTask(PublicKeyDownResponse.class, new AsyncTaskListener() {

			@Override
			public void onTaskStart(int requestId) {
			}

			@Override
			public void onTaskSuccess(int requestId, BaseResult result) {
				if (result != null) {
					Logst.e("RESULT：" + result);
					if (result.getRsp_code().equals("0000")) {
						PublicKeyDownResponse inResult = (PublicKeyDownResponse) result;
						rsakey = inResult.getRsa_key();
						deviceManager.connectDevice(deviceInfo);
					} else {
						onError(Integer.parseInt(result.getRsp_code()), result.getRsp_msg());
					}
				} else {
					onError(0xff, "网络链接失败，请检查您的网络");
					TipsUtils.sToast(DalnerenLoadKey.this, "网络访问失败");
				}
			}

			@Override
			public void onTaskFail(int requestId, Exception e) {
				onError(0xff, "网络链接失败，请检查您的网络");
			}
		}, basicNameValuePairs, "GET", 30 * 1000);

		asyncTask.execute(Environment.getUrl(hostname));
	}

	// 开始拉取公钥参数
	private void stateUpload(String addData, final int msgType, String trx_type) {
		IcParamsDownloadRequest icRequest = new IcParamsDownloadRequest();
		icRequest.secreat_key = signkey;
		icRequest.app_key = appKey;
		icRequest.version = version;
		icRequest.service_type = "dalneren.pos.status.upload";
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
					Logst.e("RESULT：" + result);
					if (result.getRsp_code().equals("0000")) {
						IcParamsDowloadRsp inResult = (IcParamsDowloadRsp) result;

						// 返回成功则交给后续处理.
						Message msg = Message.obtain(mHandler, msgType, inResult);
						dispatchMsg(msg);
					} else {
						onError(Integer.parseInt(result.getRsp_code()), result.getRsp_msg());
					}
				} else {
					onError(0xff, "网络链接失败，请检查您的网络");
					TipsUtils.sToast(DalnerenLoadKey.this, "网络访问失败");
				}
			}

			@Override
			public void onTaskFail(int requestId, Exception e) {
				onError(0xff, "网络链接失败，请检查您的网络");
			}

		}, basicNameValuePairs);
		asyncTask.execute(Environment.getUrl(hostname));
	}

	/**
	 * Runs the handler at once on the current thread. Replies are dropped once the activity is
	 * finishing or the user has chosen to exit.
	 */
	private void dispatchMsg(Message msg) {
		if (isFinishing())
			return;
		if (isBack)
			return;
		msg.getTarget().handleMessage(msg);
	}

	// 开始拉取公钥参数
	private void getICPublicKey(String addData, final int msgType, String trx_type) {
		IcParamsDownloadRequest icRequest = new IcParamsDownloadRequest();
		icRequest.secreat_key = signkey;
		icRequest.app_key = appKey;
		icRequest.version = version;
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
					Logst.e("RESULT：" + result);
					if (result.getRsp_code().equals("0000")) {
						IcParamsDowloadRsp inResult = (IcParamsDowloadRsp) result;

						// 返回成功则交给后续处理.
						Message msg = Message.obtain(mHandler, msgType, inResult);
						dispatchMsg(msg);
					} else {
						onError(Integer.parseInt(result.getRsp_code()), result.getRsp_msg());
					}
				} else {
					onError(0xff, "网络链接失败，请检查您的网络");
					TipsUtils.sToast(DalnerenLoadKey.this, "网络访问失败");
				}
			}

			@Override
			public void onTaskFail(int requestId, Exception e) {
				onError(0xff, "网络链接失败，请检查您的网络");
			}
		}, basicNameValuePairs);
		asyncTask.execute(Environment.getUrl(hostname));
	}

	// 公钥参数拉取完毕,
	private void finishPubKey(String type) {
		IcDownloadNoticReq request = new IcDownloadNoticReq();
		request.app_key = appKey;
		request.secreat_key = signkey;
		request.version = version;
		request.setMerchant_no(merchantno);
		request.setTerminal_no(terminalno);
		request.setTrx_type(type);

		List<BasicNameValuePair> basicNameValuePairs = RequestList
				.getIcDownloadNotifyList(request);
		NetAsyncTask asyncTask = new NetAsyncTask(IcDownloadNoticRsp.class, new AsyncTaskListener() {

			@Override
			public void onTaskStart(int requestId) {
			}

			@Override
			public void onTaskSuccess(int requestId, BaseResult result) {
				if (result != null) {
					Logst.e("RESULT:" + result);
					if (result.getRsp_code().equals("0000")) {
						IcDownloadNoticRsp notifyNotic = (IcDownloadNoticRsp) result;
						Message msg = Message.obtain(mHandler, type.equals(DOWNLOAD_TYPE_PUBLICKEY)
								? PUBLIC_KEY_NOTIC : PBOC_PARAMS_NOTIFY, notifyNotic);
						dispatchMsg(msg);
					} else {
						onError(Integer.parseInt(result.getRsp_code()), result.getRsp_msg());
					}
				} else {
					onError(0xff, "网络链接失败，请检查您的网络");
					TipsUtils.sToast(DalnerenLoadKey.this, "网络访问失败");
				}
			}

			@Override
			public void onTaskFail(int requestId, Exception e) {
				onError(0xff, "网络链接失败，请检查您的网络");
			}

		}, basicNameValuePairs);
		asyncTask.execute(Environment.getUrl(hostname));
	}

	// 传输密钥加载完成，向服务器请求主密钥
	@Override
	public void onLoadTransferKeySuccess(final byte[] transKey, final byte[] transkeyCv) {
		display("正在请求主密钥...", new Runnable() {

			@Override
			public void run() {
				appendLog("传输密钥获取成功");
				appendLog("传输密钥长度：" + transKey.length);
				appendLog("传输密钥校验值：" + Utils.bytes2Hex(transkeyCv));
				appendLog("请求主密钥");

				MasterKeyDownloadReq request = new MasterKeyDownloadReq();
				request.app_key = appKey;
				request.secreat_key = signkey;
				request.version = version;
				request.setBatch_no("000001");
				request.setMerchant_no(merchantno);
				request.setTerminal_no(terminalno);

				// The session key and its check value are sent as uppercase hex.
				request.setSession_key(Utils.bytes2Hex(transKey).toUpperCase());
				request.setSession_key_cv(Utils.bytes2Hex(transkeyCv).toUpperCase());

				List<BasicNameValuePair> basicNameValuePairs = RequestList
						.getMasterKeyList(request);
				NetAsyncTask asyncTask = new NetAsyncTask(MasterKeyDowloadRep.class, new AsyncTaskListener() {

					@Override
					public void onTaskStart(int requestId) {
					}

					@Override
					public void onTaskSuccess(int requestId, BaseResult result) {
						if (result != null) {
							Logst.e("RESULT:" + result);
							if (result.getRsp_code().equals("0000")) {
								MasterKeyDowloadRep inResult = (MasterKeyDowloadRep) result;
								// One 00 pair is appended to the returned hex before decoding, so
								// 0A1B becomes the bytes 0A 1B 00. The result is loaded at index
								// 0, and the device answers through onLoadMasterKeySuccess.
								String primaryKey = inResult.getPrimary_key() + "00";
								// 返回成功则将主密钥写入
								deviceManager.loadMasterKey((byte) 0, Utils.hex2Bytes(primaryKey));

							} else {
								onError(Integer.parseInt(result.getRsp_code()), result.getRsp_msg());
							}
						} else {
							onError(0xff, "网络链接失败，请检查您的网络");
							TipsUtils.sToast(DalnerenLoadKey.this, "网络访问失败");
						}

					}

					@Override
					public void onTaskFail(int requestId, Exception e) {
						onError(0xff, "网络链接失败，请检查您的网络");
					}
				}, basicNameValuePairs);

				asyncTask.execute(Environment.getUrl(hostname));

			}
		});

	}

	// 主密钥通知发送，
	protected void masterKeyNotify() {
		// Once the server accepts the notice, the IC key listing starts with a count of 0. This is
		// the same entry point onDeviceOpen uses when there is no RSA key.
		PrimaryKeyNoticReq request = new PrimaryKeyNoticReq();
		request.app_key = appKey;
		request.secreat_key = signkey;
		request.version = version;
		request.setBatch_no("000001");
		request.setMerchant_no(merchantno);
		request.setTerminal_no(terminalno);

		List<BasicNameValuePair> basicNameValuePairs = RequestList.getMasterKeyNotic(request);
		NetAsyncTask asyncTask = new NetAsyncTask(MasterKeyDowloadRep.class, new AsyncTaskListener() {

			@Override
			public void onTaskStart(int requestId) {
			}

			@Override
			public void onTaskSuccess(int requestId, BaseResult result) {
				if (result != null) {
					Logst.e("RESULT:" + result);
					if (result.getRsp_code().equals("0000")) {
						appendLog("通知成功");
						appendLog("灌装成功！");
						display("开始下载ic卡公钥...", new Runnable() {

							@Override
							public void run() {
								stateUpload(ICUtils.getICPublicKeyTagSetQurey(0), PUBLIC_KEY_DES,
										DOWNLOAD_TYPE_PUBLICKEY);
							}
						});
					} else {
						onError(Integer.parseInt(result.getRsp_code()), result.getRsp_msg());
					}
				} else {
					onError(0xff, "网络链接失败，请检查您的网络");
					TipsUtils.sToast(DalnerenLoadKey.this, "网络访问失败");
				}
			}

			@Override
			public void onTaskFail(int requestId, Exception e) {
				onError(0xff, "网络链接失败，请检查您的网络");
			}

		}, basicNameValuePairs);
		asyncTask.execute(Environment.getUrl(hostname));

	}

	@Override
	public void onBackPressed() {
		if (circularButton.getProgress() == 0 || circularButton.getProgress() == 100) {
			exit();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false).setTitle("提示信息").setMessage("您确定要放弃此操作?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * Shows a wait dialog that cannot be cancelled and sets isBack. A connected device is closed,
	 * leaving onDeviceClose to end the screen when the device reports the close. Otherwise
	 * onDeviceClose is called directly.
	 */
	protected void exit() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在退出,请稍等~");
		isBack = true;
		progressDialog.show();
		if (deviceManager != null && deviceManager.isConnected()) {
			try {
				deviceManager.closeDevice();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			onDeviceClose();
		}
	}

	private ProgressDialog	progressDialog;

	@Override
	public void onDeviceClose() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (isBack) {
			finish();
		}
	}

}
