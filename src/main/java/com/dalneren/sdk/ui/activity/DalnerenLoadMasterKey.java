/*
 * Drives a card terminal found over Bluetooth so that it receives either a terminal master key or
 * the IC public keys and EMV parameters from the server, depending on the PBOC flag in the launch
 * bundle. A search matches the device name against the serial number and then connects. In
 * master-key mode the server's RSA key is fetched before connecting. The device then loads a
 * transfer key, the server returns a master key for it, the device stores that key, and the server
 * is notified. In IC mode the server's listings are paged into pubKeySet and pbocAidSet, and each
 * entry's detail is fetched and written to the device one at a time, followed by a completion
 * notice for each set. Each device step goes through display(), whose onDisplay callback runs the
 * stored follow-up, and onError clears the shared lists and indices.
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

public class DalnerenLoadMasterKey extends BaseActivity implements
		IDeviceListener {

	/**
	 * Message codes for mHandler. The 160 to 162 codes drive the public-key stage and the 176 to
	 * 178 codes drive the EMV-parameter stage.
	 */
	private final int PUBLIC_KEY_DES = 160;
	private final int PUBLIC_KEY_PARAMS = 161;
	private final int PUBLIC_KEY_NOTIC = 162;
	/**
	 * Sent as trx_type. finishPubKey also uses it to choose between PUBLIC_KEY_NOTIC and
	 * PBOC_PARAMS_NOTIFY.
	 */
	private static final String DOWNLOAD_TYPE_PUBLICKEY = "ICPUBLICKEY";

	private final int PBOC_PARAMS_DES = 176;
	private final int PBOC_PARAMS_PARAMS = 177;
	private final int PBOC_PARAMS_NOTIFY = 178;
	private static final String DOWNLOAD_TYPE_PARAMS = "ICPARAM";

	/**
	 * Passed only to onError as an error code and never used as a message code, so it does not
	 * clash with PUBLIC_KEY_DES even though both are 160.
	 */
	private int ERROR_INCORECT_DATA = 160;

	/**
	 * Read from the "PBOC" extra. True selects the IC key and parameter download, and false
	 * selects the master-key download.
	 */
	private boolean isIC = false;
	private String appKey, signkey, version;
	private String sn;

	private Bundle extra;
	private TextView tips;
	private String rsakey;
	private ScrollView scroll;
	private CircularProgressButton circularButton;
	private ProgressDialog progressDialog;

	/**
	 * Set when a found device matches sn. onSearchComplete reports "not found" only while this is
	 * still false.
	 */
	private boolean hasSearched;

	private String merchantno;
	private String terminalno;
	private String hostname;
	private TextView logView;
	private BluetoothDeviceManager deviceManager;

	// 下载公钥和重要参数
	private ArrayList<IcPubKeySet> pubKeySet = new ArrayList<IcPubKeySet>();
	private ArrayList<PbocParams> pbocAidSet = new ArrayList<PbocParams>();
	/**
	 * Index of the key or parameter entry whose detail is being fetched and written. It advances
	 * only inside the onAddPubKey and onAddAid follow-ups.
	 */
	private int keySetIndex = 0;
	private int aidSetIndex = 0;
	private DalneRenApp dalneRenApp;

	/**
	 * Set by exit(). Once true, dispatchMsg drops server replies, onDeviceClose finishes the
	 * activity, and the "M35" name test in onFindOneDevice stops matching.
	 */
	private boolean isBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the saved state holds the same keys that onSaveInstanceState copied
		// from extra, so both sources can be read the same way.
		if (savedInstanceState != null) {
			Logst.i(getClass(),
					"DalnerenLoadMasterKey 重载 －－－－－－－－－－－－－－－－－－");
			extra = savedInstanceState;
		} else {
			// The launch intent must carry a "PARAM" bundle, because every following read
			// dereferences extra.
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

		Logst.i(getClass(), "hostname:" + hostname);
		setBackListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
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
		// Copies every launch value into the saved state so that a recreated activity can read the
		// same keys again in onCreate.
		outState.putAll(extra);
	}

	/**
	 * The single pending follow-up for display(). A new display() call replaces it before the
	 * device has reported onDisplay.
	 */
	private Runnable task = null;

	@Override
	public void initViews() {

		tips = (TextView) findViewById(R.id.tv_load);
		scroll = (ScrollView) findViewById(R.id.scroll);
		logView = (TextView) findViewById(R.id.statelog);
		circularButton = (CircularProgressButton) findViewById(R.id.circularButton2);
		// The button's progress value is the screen state: 0 is idle, 50 is running
		// (indeterminate), 100 is success and -1 is error.
		circularButton.setIndeterminateProgressMode(true);

		circularButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Only the idle state starts a search. Success and error return the button to 0,
				// so the next click starts again. A click while at 50 does nothing.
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
	 * Touches views, so it must run on the UI thread. Callers that may run elsewhere, such as
	 * onError, switch threads first.
	 */
	public void appendLog(String info) {
		Date d = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		tips.append("\n" + df.format(d) + ":" + info);
		// Scrolls before the trailing blank line is added. logView shows only the latest message.
		scroll.fullScroll(ScrollView.FOCUS_DOWN);
		Logst.i(getClass(), info);
		tips.append("\n");
		logView.setText(info + "...");
	}

	private void initDevice() {
		dalneRenApp = (DalneRenApp) getApplication();
		try {
			// Cleared before every search so that an earlier match does not stop onSearchComplete
			// from reporting a failed retry.
			hasSearched = false;

			// A manager that already exists is reused; a retry only searches again.
			if (deviceManager == null) {
				deviceManager = dalneRenApp.getDeviceManager(this);
				deviceManager.initDevice();
				deviceManager.searchDevice();
			} else {
				deviceManager.searchDevice();
			}
		} catch (Exception e) {
			// A failure here is only printed, and the button stays at 50 until the user presses
			// back.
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
	 * The device shows the text and then calls onDisplay, which runs afterOprate on the UI thread.
	 * Each step of both flows is chained this way.
	 */
	public void display(String text, Runnable afterOprate) {
		task = afterOprate;
		deviceManager.displayText(text);
	}

	@Override
	public void onDisplay() {
		// Runs whichever task display() stored last.
		runOnUiThread(task);
	}

	@Override
	public void onGetMac(String mac) {
		appendLog("mac计算结果：" + mac);

	}

	@Override
	public void onDeviceOpen() {
		appendLog("设备连接成功");
		// Master-key mode needs rsakey, which getPublicKey stores just before it connects. IC mode
		// starts the public-key listing query with 0 as the offset argument.
		if (!isIC) {
			display("开始下载主密钥...", new Runnable() {
				public void run() {
					deviceManager.loadTransferKey(Utils.hex2Bytes(rsakey));
				}
			});
		} else {
			display("开始下载ic卡公钥...", new Runnable() {

				@Override
				public void run() {
					stateUpload(ICUtils.getICPublicKeyTagSetQurey(0),
							PUBLIC_KEY_DES, DOWNLOAD_TYPE_PUBLICKEY);
				}
			});

		}

	}

	@Override
	public void onFindOneDevice(DeviceInfo deviceInfo) {
		appendLog("发现设备: name:" + deviceInfo.name);

		// Names of four characters or fewer are ignored.
		if (deviceInfo.name.length() > 4) {
			Logst.i(getClass(), "hostname:" + hostname
					+ "    QA NAME:" + Environment.QA.getEnvName());
			Toast.makeText(getApplicationContext(),
					"服务器传回来的设备号为：" + sn + "\n 本地扫描到设备号为："
							+ deviceInfo.name, Toast.LENGTH_LONG).show();
			// DEVICE_TYPE defaults to 1 (Landi) when unset. For type 2 this one serial value is replaced
			// before matching. sn must be non-null here, and must have at least two characters for
			// the suffix test.
			int currentType = SharedPreUtil.getIntence(dalneRenApp)
					.getPreferences("DEVICE_TYPE", 1);
			switch (currentType) {
			case 2:
				Logst.e("-------------------------------------------------------------------------"
						+ sn);
				if (sn.equals("20140821"))
					sn = "948849";
				break;
			default:
				break;
			}
			// For example, with sn "948849", the name "M35X948849" passes the first test because
			// substring(4) is "948849". Any name ending in "8849" passes the second test, which
			// drops the first two characters of sn.
			if (deviceInfo.name != null && (deviceInfo.name.startsWith("M35") && deviceInfo.name.length() > 3
					&& deviceInfo.name.substring(4).equals(sn) && !isBack
					|| deviceInfo.name.endsWith(sn.substring(2, sn.length()))))
			{
				// IC mode connects at once. Master-key mode first fetches the RSA key, and
				// getPublicKey connects when the key arrives.
				if (isIC) {

					deviceManager.connectDevice(deviceInfo);
				} else {
					getPublicKey(deviceInfo);
				}

				// Every matching device reported during a search runs this branch again.
				hasSearched = true;
			}
		}

	}

	@Override
	public void onSearchComplete() {
		if (!hasSearched) {
			// 254 is the code used when a search ends without a match.
			onError(254, "未找到对应设备");
		}
	}

	@Override
	public void onGetDeviceInfo(DeviceInfo deviceInfo) {

	}

	@Override
	public void onError(final int errorCode, final String errorMsg) {
		// Device and network callbacks may arrive off the main thread. Both branches do the same
		// work, but always on the UI thread, because they touch views.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					resetDownloadData();
					appendLog("错误： Code:" + errorCode + "   MSG:" + errorMsg);
					circularButton.setProgress(-1);
					// Closing leads to onDeviceClose, which finishes the activity only when isBack
					// is set.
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
	 * Emptying both lists and zeroing both indices makes a retry page the server listings again
	 * from offset 0.
	 */
	private synchronized void resetDownloadData() {
		aidSetIndex = 0;
		keySetIndex = 0;
		pbocAidSet.clear();
		pubKeySet.clear();
	}

	@Override
	public void onSetKeyFinish() {

	}

	@Override
	public void onLoadMasterKeySuccess() {
		// Reached after the device has stored the master key from onLoadTransferKeySuccess. The
		// server notice is sent only after the device has shown its message.
		appendLog("主密钥下发成功，发送通知！");
		display("主密钥下载成功.", new Runnable() {

			@Override
			public void run() {
				masterKeyNotify();
			}
		});
	}

	@Override
	public void onPBOCOnlineDataProcess(String emvData, BluetoothDeviceManager.ScriptResult result) {
	}

	/**
	 * The device answers with onAddPubKey, which continues the chain with the next entry.
	 */
	protected void writePubKey(IcPubKeySet icPubKeySet) {
		deviceManager.addPubKey(icPubKeySet);
	}

	/**
	 * The device answers with onAddAid, which continues the chain with the next entry.
	 */
	protected void writeAid(PbocParams param) {
		deviceManager.addAid(param);
	}

	@Override
	public void onAddAid() {
		// Called both after a successful device write and directly from the handler when an entry
		// cannot be parsed, so a bad entry is skipped. The logged number is the 0-based index
		// before the increment.
		appendLog("应用添加第" + aidSetIndex + "条成功");
		display("正在下载EMV参数" + (aidSetIndex + 1) + "...", new Runnable() {

			@Override
			public void run() {
				aidSetIndex++;
				// With three entries, the write at index 2 raises the index to 3, which is at
				// least size 3, so the parameter completion notice is sent instead of another
				// detail request.
				if (aidSetIndex >= pbocAidSet.size()) {
					appendLog("应用全部添加成功");
					finishPubKey(DOWNLOAD_TYPE_PARAMS);
					return;
				}
				getICPublicKey(ICUtils.getAidString(pbocAidSet, aidSetIndex),
						PBOC_PARAMS_PARAMS, DOWNLOAD_TYPE_PARAMS);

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
				// Same rule as onAddAid. An empty or exhausted list sends the public-key
				// completion notice, whose reply starts the EMV-parameter stage.
				if (keySetIndex >= pubKeySet.size()) {
					appendLog("公钥全部添加成功");
					finishPubKey(DOWNLOAD_TYPE_PUBLICKEY);
					return;
				}
				getICPublicKey(ICUtils.getKeyDes(pubKeySet, keySetIndex),
						PUBLIC_KEY_PARAMS, DOWNLOAD_TYPE_PUBLICKEY);

			}
		});

	}

	@Override
	public void onModifyNameSuccess() {

	}

	@Override
	public void onGet55Data(String emvData, String pwd) {

	}

	@Override
	public void onGetCardType(CardType cardType) {

	}

	@Override
	public void onPBOCStop() {

	}

	@Override
	public void onGetCardSerilNo(String track, String serilno, String exp) {

	}

	@Override
	public void onLoadTransferKeySuccess(final byte[] transKey,
			final byte[] transkeyCv) {
		// The device has produced a transfer key and its check value. Both are sent to the server
		// as uppercase hex so that it can return a master key for this session.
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
				// The batch number is fixed at "000001" here and in the other master-key and
				// RSA-key requests.
				request.setBatch_no("000001");
				request.setMerchant_no(merchantno);
				request.setTerminal_no(terminalno);
				request.setSession_key(Utils.bytes2Hex(transKey).toUpperCase());
				request.setSession_key_cv(Utils.bytes2Hex(transkeyCv)
						.toUpperCase());
				List<BasicNameValuePair> basicNameValuePairs = RequestList
						.getMasterKeyList(request);
				NetAsyncTask asyncTask = new NetAsyncTask(MasterKeyDowloadRep.class,
						new AsyncTaskListener() {
							@Override
							public void onTaskStart(int requestId) {
							}

							@Override
							public void onTaskSuccess(int requestId,
									BaseResult result) {
								if (result != null) {
									Logst.e("RESULT:" + result);
									// "0000" is the only response code treated as success, in this
									// and every other network callback here. Any other code is
									// parsed as an integer and passed to onError.
									if (result.getRsp_code().equals("0000")) {
										MasterKeyDowloadRep inResult = (MasterKeyDowloadRep) result;
										// The two characters "00" are appended to the returned hex
										// key before it is converted to bytes and loaded into slot
										// 0x00.
										String primaryKey = inResult
												.getPrimary_key() + "00";

										deviceManager.loadMasterKey(
												(byte) 0x00,
												Utils.hex2Bytes(primaryKey));
									} else {
										onError(
												Integer.parseInt(result
														.getRsp_code()),
												result.getRsp_msg());
									}
								} else {
									// A null result is treated as a network failure and also shows
									// a short toast.
									onError(255, "网络链接失败，请检查您的网络");
									TipsUtils.sToast(DalnerenLoadMasterKey.this,
											"网络访问失败");
								}
							}

							@Override
							public void onTaskFail(int requestId,
									Exception error) {
								onError(255, "网络链接失败，请检查您的网络");
							}
						}, basicNameValuePairs);
				asyncTask.execute(Environment.getUrl(hostname));

			}
		});

	}

	/**
	 * Final step of master-key mode. A "0000" reply closes the device and marks the button as
	 * successful.
	 */
	protected void masterKeyNotify() {
		PrimaryKeyNoticReq request = new PrimaryKeyNoticReq();
		request.app_key = appKey;
		request.secreat_key = signkey;
		request.version = version;
		request.setBatch_no("000001");
		request.setMerchant_no(merchantno);
		request.setTerminal_no(terminalno);
		List<BasicNameValuePair> basicNameValuePairs = RequestList
				.getMasterKeyNotic(request);
		// The reply is parsed with the same response class as the master-key download.
		NetAsyncTask asyncTask = new NetAsyncTask(MasterKeyDowloadRep.class,
				new AsyncTaskListener() {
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
								deviceManager.closeDevice();
								circularButton.setProgress(100);

							} else {
								onError(Integer.parseInt(result.getRsp_code()),
										result.getRsp_msg());
							}
						} else {
							onError(255, "网络链接失败，请检查您的网络");
							TipsUtils.sToast(DalnerenLoadMasterKey.this, "网络访问失败");
						}
					}

					@Override
					public void onTaskFail(int requestId, Exception error) {
						onError(255, "网络链接失败，请检查您的网络");
					}
				}, basicNameValuePairs);
		asyncTask.execute(Environment.getUrl(hostname));

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// States 50 and -1 ask for confirmation. Idle and success exit at once.
		if (circularButton.getProgress() != 0
				&& circularButton.getProgress() != 100) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false).setTitle("提示信息")
					.setMessage("您确定要放弃此操作?")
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
		} else {
			exit();
		}
	}

	protected void exit() {
		// The dialog cannot be dismissed by the user. onDeviceClose removes it once the device is
		// closed.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在退出,请稍等~");
		isBack = true;
		progressDialog.show();
		// When no device is connected, no close callback will arrive, so onDeviceClose is called
		// directly to finish.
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

	@Override
	public void onDeviceClose() {
		// Also runs after a success or error close. In those cases isBack is false, so the
		// activity stays open.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (isBack)
			finish();
	}

	/**
	 * Fetches the server's RSA key for master-key mode before connecting. onDeviceOpen passes
	 * rsakey to loadTransferKey.
	 */
	private void getPublicKey(final DeviceInfo deviceInfo) {
		PublicKeyDownRequest request = new PublicKeyDownRequest();
		request.app_key = appKey;
		request.secreat_key = signkey;
		request.version = version;
		request.setBatch_no("000001");
		request.setMerchant_no(merchantno);
		request.setTerminal_no(terminalno);
		List<BasicNameValuePair> basicNameValuePairs = RequestList
				.getPublickeyRequestList(request);
		NetAsyncTask asyncTask = new NetAsyncTask(PublicKeyDownResponse.class,
				new AsyncTaskListener() {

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
								onError(Integer.parseInt(result.getRsp_code()),
										result.getRsp_msg());
							}
						} else {
							onError(255, "网络链接失败，请检查您的网络");
							TipsUtils.sToast(DalnerenLoadMasterKey.this, "网络访问失败");
						}
					}

					@Override
					public void onTaskFail(int requestId, Exception error) {
						onError(255, "网络链接失败，请检查您的网络");
					}
				}, basicNameValuePairs, "GET", 30000);
		asyncTask.execute(Environment.getUrl(hostname));
	}

	@Override
	public void onGetTrackData(String cardTrack1, String cardTrack2, String cardTrack3) {

	}

	@Override
	public void onGetPin(String pin) {

	}

	@Override
	public void onGetPan(String pan) {

	}

	/**
	 * The no-argument constructor binds the handler to the looper of the thread that creates the
	 * activity. Replies reach it through dispatchMsg, which calls handleMessage directly.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PUBLIC_KEY_DES:
				final IcParamsDowloadRsp keyPage = (IcParamsDowloadRsp) msg.obj;
				display("正在获取公钥信息...", new Runnable() {

					@Override
					public void run() {

						// The first two characters of add_data are a status tag. "30" means the
						// server has nothing more: the keys already listed are fetched, or the EMV
						// parameters if there are none. "32" means more entries follow, so the
						// query repeats with the current count as the offset. Any other tag means
						// this is the last batch.
						if (TextUtils.isEmpty(keyPage.getAdd_data())
								|| keyPage.getAdd_data().length() < 2) {
							onError(ERROR_INCORECT_DATA, "报文格式不正确，请重试");
						} else {
							String keyPageStatus = keyPage.getAdd_data()
									.substring(0, 2);
							if (keyPageStatus.equals("30")) {
								appendLog("POS中心无公钥信息");
								if (pubKeySet.isEmpty()) {
									finishPubKey(DOWNLOAD_TYPE_PUBLICKEY);
								} else {
									getICPublicKey(ICUtils.getKeyDes(pubKeySet, keySetIndex),
											PUBLIC_KEY_PARAMS, DOWNLOAD_TYPE_PUBLICKEY);
								}
								// This return skips the debug dump of pubKeySet below. The other
								// branches still log it.
								return;
							} else if (keyPageStatus.equals("32")) {
								appendLog("公钥信息获取成功，有后续");

								// Appends the entries parsed from this batch. For example, if the
								// first batch holds 5 entries, the follow-up query is built from
								// 5.
								pubKeySet.addAll(ICUtils.getKeyTagSet(keyPage
										.getAdd_data()));
								stateUpload(
										ICUtils.getICPublicKeyTagSetQurey(pubKeySet
												.size()), PUBLIC_KEY_DES,
										DOWNLOAD_TYPE_PUBLICKEY);
							} else {
								appendLog("公钥信息获取完毕，无后续");
								pubKeySet.addAll(ICUtils.getKeyTagSet(keyPage
										.getAdd_data()));
								getICPublicKey(
										ICUtils.getKeyDes(pubKeySet, keySetIndex),
										PUBLIC_KEY_PARAMS, DOWNLOAD_TYPE_PUBLICKEY);
							}
						}
						Logst.e("******************************************************");
						Logst.e("keySetIndex--->" + keySetIndex);
						for (int i = 0; i < pubKeySet.size(); i++) {
							Logst.e("pubKeySet--"+i+"--" + pubKeySet.get(i).toString());
						}
						Logst.e("******************************************************");

					}
				});
				break;
			case PUBLIC_KEY_PARAMS:
				IcParamsDowloadRsp keyDetail = (IcParamsDowloadRsp) msg.obj;
				IcPubKeySet keyParam;
				try {
					// A detail that cannot be parsed is skipped by calling onAddPubKey directly,
					// so nothing is written for this index.
					keyParam = ICUtils.getKeyParam(keyDetail.getAdd_data());
				} catch (Exception e) {
					onAddPubKey();
					e.printStackTrace();
					break;
				}
				// Fills the listing entry at the current index with the detail fields before
				// writing it to the device.
				pubKeySet.get(keySetIndex).setHashTag(keyParam.getHashTag());
				pubKeySet.get(keySetIndex).setAlgorithmTag(
						keyParam.getAlgorithmTag());
				pubKeySet.get(keySetIndex).setKeyMod(keyParam.getKeyMod());
				pubKeySet.get(keySetIndex).setIndex(keyParam.getIndex());
				pubKeySet.get(keySetIndex).setKeyIndex(keyParam.getKeyIndex());
				pubKeySet.get(keySetIndex).setKeyMac(keyParam.getKeyMac());

				writePubKey(pubKeySet.get(keySetIndex));

				break;
			// The server has acknowledged the public-key stage, so the EMV-parameter listing
			// starts, built from pbocAidSet.size(), which gives 0 for an empty list.
			case PUBLIC_KEY_NOTIC:
				display("正在获取EMV参数信息...", new Runnable() {
					@Override
					public void run() {
						stateUpload(
								ICUtils.getICPublicKeyTagSetQurey(pbocAidSet
										.size()), PBOC_PARAMS_DES,
								DOWNLOAD_TYPE_PARAMS);
					}
				});

				break;
			// Follows the same status rules as the public-key listing, applied to pbocAidSet. The
			// "30" branch needs no return, because nothing follows the if chain here.
			case PBOC_PARAMS_DES:
				final IcParamsDowloadRsp paramPage = (IcParamsDowloadRsp) msg.obj;
				display("开始获取EMV参数..", new Runnable() {
					@Override
					public void run() {
						if (TextUtils.isEmpty(paramPage.getAdd_data())
								|| paramPage.getAdd_data().length() < 2) {
							onError(ERROR_INCORECT_DATA, "报文格式不正确，请重试");
						} else {
							String paramPageStatus = paramPage.getAdd_data()
									.substring(0, 2);
							if (paramPageStatus.equals("30")) {
								appendLog("POS中心无参数");
								if (pbocAidSet.isEmpty()) {
									finishPubKey(DOWNLOAD_TYPE_PARAMS);
								} else {
									getICPublicKey(ICUtils.getAidString(pbocAidSet, aidSetIndex),
											PBOC_PARAMS_PARAMS, DOWNLOAD_TYPE_PARAMS);
								}
							} else if (paramPageStatus.equals("32")) {
								appendLog("ic卡参数获取成功，有后续");
								pbocAidSet.addAll(ICUtils
										.getPbocTagSet(paramPage.getAdd_data()));
								stateUpload(
										ICUtils.getICPublicKeyTagSetQurey(pbocAidSet
												.size()), PBOC_PARAMS_DES,
										DOWNLOAD_TYPE_PARAMS);
							} else {
								appendLog("ic卡参数获取完毕，无后续");
								pbocAidSet.addAll(ICUtils
										.getPbocTagSet(paramPage.getAdd_data()));
								getICPublicKey(
										ICUtils.getAidString(pbocAidSet,
												aidSetIndex), PBOC_PARAMS_PARAMS,
										DOWNLOAD_TYPE_PARAMS);
							}
						}

					}
				});
				break;
			case PBOC_PARAMS_PARAMS:

				final IcParamsDowloadRsp paramDetail = (IcParamsDowloadRsp) msg.obj;
				PbocParams pbocParam;
				try {
					// An entry that fails parsing or the TLV check is skipped through onAddAid
					// without being written.
					pbocParam = ICUtils.getPobcParam(paramDetail.getAdd_data());
				} catch (Exception e) {
					onAddAid();
					break;
				}

				if (!ICUtils.checkParamTLV(paramDetail.getAdd_data())) {
					onAddAid();
					break;
				}
				// Replaces the listing entry with the fully parsed parameters, so pbocAidSet holds
				// what was written.
				pbocAidSet.set(aidSetIndex, pbocParam);
				writeAid(pbocParam);

				break;
			// The server has acknowledged the parameter stage. This ends IC mode with the device
			// closed and the button marked as successful.
			case PBOC_PARAMS_NOTIFY:
				appendLog("下载完成");
				display("公钥参数下载完成.", new Runnable() {

					@Override
					public void run() {
						deviceManager.closeDevice();
						circularButton.setProgress(100);
					}
				});

				break;

			default:
				break;
			}
		};

	};

	private void dispatchMsg(Message msg) {
		// Drops late server replies once the activity is finishing or the user has chosen to exit,
		// so they no longer drive the device. Otherwise the message is handled at once on the
		// current thread instead of being queued.
		if (isFinishing() || isBack)
			return;
		else
			msg.getTarget().handleMessage(msg);
	}

	/**
	 * Listing query. It differs from getICPublicKey only by setting service_type. On "0000" the
	 * response is handed to the handler under msgType.
	 */
	private void stateUpload(String addData, final int msgType,
			final String trx_type) {
		IcParamsDownloadRequest icRequest = new IcParamsDownloadRequest();
		icRequest.secreat_key = signkey;
		icRequest.app_key = appKey;
		icRequest.version = version;
		icRequest.service_type = "dalneren.pos.status.upload";
		icRequest.setTrx_type(trx_type);
		icRequest.setMerchant_no(merchantno);
		icRequest.setTerminal_no(terminalno);
		icRequest.setAdd_data(addData);

		List<BasicNameValuePair> basicNameValuePairs = RequestList
				.getIcDownloadList(icRequest);
		NetAsyncTask asyncTask = new NetAsyncTask(IcParamsDowloadRsp.class,
				new AsyncTaskListener() {
					@Override
					public void onTaskStart(int requestId) {
					}

					@Override
					public void onTaskSuccess(int requestId, BaseResult result) {
						if (result != null) {
							Logst.e("RESULT：" + result);
							if (result.getRsp_code().equals("0000")) {
								IcParamsDowloadRsp inResult = (IcParamsDowloadRsp) result;
								Message msg = Message.obtain(mHandler, msgType,
										inResult);
								// msgType chooses the handler branch, so the same request serves
								// both the key listing and the parameter listing.
								dispatchMsg(msg);
							} else {
								onError(Integer.parseInt(result.getRsp_code()),
										result.getRsp_msg());
							}
						} else {
							onError(255, "网络链接失败，请检查您的网络");
							TipsUtils.sToast(DalnerenLoadMasterKey.this, "网络访问失败");
						}
					}

					@Override
					public void onTaskFail(int requestId, Exception error) {
						onError(255, "网络链接失败，请检查您的网络");
					}
				}, basicNameValuePairs);
		asyncTask.execute(Environment.getUrl(hostname));
	}

	/**
	 * Per-entry detail request. The reply goes to the handler under msgType.
	 */
	private void getICPublicKey(String addData, final int msgType,
			final String trx_type) {
		IcParamsDownloadRequest icRequest = new IcParamsDownloadRequest();
		icRequest.secreat_key = signkey;
		icRequest.app_key = appKey;
		icRequest.version = version;
		icRequest.setTrx_type(trx_type);
		icRequest.setMerchant_no(merchantno);
		icRequest.setTerminal_no(terminalno);
		icRequest.setAdd_data(addData);

		List<BasicNameValuePair> basicNameValuePairs = RequestList
				.getIcDownloadList(icRequest);
		NetAsyncTask asyncTask = new NetAsyncTask(IcParamsDowloadRsp.class,
				new AsyncTaskListener() {
					@Override
					public void onTaskStart(int requestId) {
					}

					@Override
					public void onTaskSuccess(int requestId, BaseResult result) {
						if (result != null) {
							Logst.e("RESULT：" + result);
							if (result.getRsp_code().equals("0000")) {
								IcParamsDowloadRsp inResult = (IcParamsDowloadRsp) result;
								Message msg = Message.obtain(mHandler, msgType,
										inResult);
								// msgType is either PUBLIC_KEY_PARAMS or PBOC_PARAMS_PARAMS, and
								// the matching branch writes the entry at the current index.
								dispatchMsg(msg);
							} else {
								onError(Integer.parseInt(result.getRsp_code()),
										result.getRsp_msg());
							}
						} else {
							onError(255, "网络链接失败，请检查您的网络");
							TipsUtils.sToast(DalnerenLoadMasterKey.this, "网络访问失败");
						}
					}

					@Override
					public void onTaskFail(int requestId, Exception error) {

						onError(255, "网络链接失败，请检查您的网络");
					}
				}, basicNameValuePairs);
		asyncTask.execute(Environment.getUrl(hostname));
	}

	/**
	 * Tells the server that one download type is complete. The reply for the public-key type
	 * starts the parameter listing, and any other type ends the download, so keys always come
	 * before parameters.
	 */
	private void finishPubKey(final String type) {
		IcDownloadNoticReq request = new IcDownloadNoticReq();
		request.app_key = appKey;
		request.secreat_key = signkey;
		request.version = version;
		request.setMerchant_no(merchantno);
		request.setTerminal_no(terminalno);
		request.setTrx_type(type);

		List<BasicNameValuePair> basicNameValuePairs = RequestList
				.getIcDownloadNotifyList(request);
		NetAsyncTask asyncTask = new NetAsyncTask(IcDownloadNoticRsp.class,
				new AsyncTaskListener() {
					@Override
					public void onTaskStart(int requestId) {
					}

					@Override
					public void onTaskSuccess(int requestId, BaseResult result) {
						if (result != null) {
							Logst.e("RESULT:" + result);
							if (result.getRsp_code().equals("0000")) {
								IcDownloadNoticRsp notifyNotic = (IcDownloadNoticRsp) result;
								// Any type other than DOWNLOAD_TYPE_PUBLICKEY maps to
								// PBOC_PARAMS_NOTIFY.
								Message msg = Message.obtain(mHandler,
										type.equals(DOWNLOAD_TYPE_PUBLICKEY) ? PUBLIC_KEY_NOTIC
												: PBOC_PARAMS_NOTIFY, notifyNotic);
								dispatchMsg(msg);

							} else {
								onError(Integer.parseInt(result.getRsp_code()),
										result.getRsp_msg());
							}
						} else {
							onError(255, "网络链接失败，请检查您的网络");
							TipsUtils.sToast(DalnerenLoadMasterKey.this, "网络访问失败");
						}
					}

					@Override
					public void onTaskFail(int requestId, Exception error) {

						onError(255, "网络链接失败，请检查您的网络");
					}
				}, basicNameValuePairs);
		asyncTask.execute(Environment.getUrl(hostname));
	}

}
