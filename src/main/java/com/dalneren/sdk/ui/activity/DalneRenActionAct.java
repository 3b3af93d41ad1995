/*
 * Runs one card transaction on an external reader: find and connect the reader, sign in, read the
 * card, get a MAC, then send either a balance query or a payment to the host, moving a four-page
 * pager as each step starts. The device manager reports back through the IDeviceListener callbacks
 * here, and each callback starts the next step: onDeviceOpen signs in, the sign-in reply sets the
 * work key, onSetKeyFinish waits for a card, the card callbacks build the MAC input, and onGetMac
 * sends the request. Card data from those callbacks is kept in fields that processQuery,
 * processPayment and reverse all read. For IC cards the host reply goes back to the card, and the
 * card's verdict in onPBOCStop picks the result screen or a reversal. Result, signature and error
 * screens are started for a result, and onActivityResult passes their outcome up and finishes.
 */
package com.dalneren.sdk.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hx.messagejar.GetMessage;
import com.hx.messagejar.InfoListener;
import com.dalneren.sdk.Environment;
import com.dalneren.sdk.R;
import com.dalneren.sdk.DalneRenApp;
import com.dalneren.sdk.bean.TradeType;
import com.dalneren.sdk.bean.common.BaseResult;
import com.dalneren.sdk.bean.common.BaseTransData;
import com.dalneren.sdk.bean.common.PaymentTransBean;
import com.dalneren.sdk.bean.trade.BalanceQueryRequest;
import com.dalneren.sdk.bean.trade.BalanceQueryResult;
import com.dalneren.sdk.bean.trade.CreateOrderResult;
import com.dalneren.sdk.bean.trade.PBOCScriptAlertReq;
import com.dalneren.sdk.bean.trade.PBOCScriptAlertRsp;
import com.dalneren.sdk.bean.trade.PayRequest;
import com.dalneren.sdk.bean.trade.PayResult;
import com.dalneren.sdk.bean.trade.PurchaseReverseRequest;
import com.dalneren.sdk.bean.trade.PurchaseReverseResult;
import com.dalneren.sdk.bean.trade.SignInRequest;
import com.dalneren.sdk.bean.trade.SignInResult;
import com.dalneren.sdk.device.CardType;
import com.dalneren.sdk.device.DeviceInfo;
import com.dalneren.sdk.device.IDeviceListener;
import com.dalneren.sdk.device.bluetooth.BluetoothDeviceManager;
import com.dalneren.sdk.device.utils.DeviceUtils;
import com.dalneren.sdk.ui.adapter.DalneRenPagerAdapter;
import com.dalneren.sdk.ui.view.DalneRenActionDeviceView;
import com.dalneren.sdk.ui.view.DalnerenProgressBar;
import com.dalneren.sdk.ui.view.DalnerenViewPager;
import com.dalneren.sdk.utils.Logst;
import com.dalneren.sdk.utils.SharedPreUtil;
import com.dalneren.sdk.utils.TipsUtils;
import com.dalneren.sdk.utils.Tlv;
import com.dalneren.sdk.utils.TlvUtil;
import com.dalneren.sdk.utils.encrypt.des3.Des3Util;
import com.dalneren.sdk.utils.net.AsyncTaskListener;
import com.dalneren.sdk.utils.net.NetAsyncTask;
import com.dalneren.sdk.utils.net.RequestList;

import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class DalneRenActionAct extends BaseActivity implements DalneRenActionDeviceView.TimeOutListener, IDeviceListener {
	/**
	 * Code passed to onError for failures found here; onError reads only the message, so the code
	 * just marks where the error came from.
	 */
	private final int CUSTOM_ERROR = -1;
	private DalnerenViewPager viewPager;
	private DalneRenPagerAdapter adapter;
	/**
	 * Read from the "DATA" extra in initData; nearly every step reads it, so it must be present.
	 */
	private BaseTransData transData;
	/**
	 * Set only for the PAYMENT trade type; the payment, reversal, script upload and non-query card
	 * wait paths read it.
	 */
	private CreateOrderResult createOrderResult;
	private TextView tip_tv;
	private LinearLayout tip_layout;
	private BluetoothDeviceManager deviceManager;
	/**
	 * Once true, onError does nothing, so only the first error opens the error screen. The query
	 * success path also sets it, so a later error cannot open the error screen over the result
	 * screen.
	 */
	private boolean isErrored;
	/**
	 * MAC input built in onGetPin or onGet55Data; nothing here clears it, so each append adds to
	 * what is already there.
	 */
	private StringBuffer tradkAndPin = new StringBuffer();
	private AlertDialog dialog;
	private DalneRenApp dalneRenApp;
	private ProgressDialog progressDialog;
	private DalnerenProgressBar progressBar;
	/**
	 * Set when a reader is connected; onSearchComplete checks it to log a failed search.
	 */
	private boolean had_found_device = false;
	/**
	 * Card fields start empty, so requests send "" for any value the reader never reported.
	 */
	private String pan = "";
	private String pin = "";
	private String serilNo = "";
	private String exp = "";
	/**
	 * Stay null until onGetTrackData; the code tests them with TextUtils.isEmpty, which treats
	 * null as empty.
	 */
	private String cardTrack1;
	private String cardTrack2;
	private String cardTrack3;
	private String icCardTrack = "";
	// 55数据域
	private String emvData;
	/**
	 * The host's add_data from an approved IC payment; onPBOCStop parses it for tags 71 and 72.
	 */
	private String back55Data;
	/**
	 * Data the reader returns after online processing; uploadScript sends it to the host.
	 */
	private String script55Data;
	/**
	 * Counts reversal attempts across the retries that reverse starts from its own reply handler.
	 */
	private int reverseCount = 0;
	/**
	 * Set by onGetCardType; onGetPin and the payment reply branch on it.
	 */
	private CardType cardType;
	// 脚本结果状态
	private BluetoothDeviceManager.ScriptResult scriptResult;
	/**
	 * Set only from a "0000" payment reply, so in onPBOCStop a non-null value means the host
	 * approved.
	 */
	private PayResult payResult;
	private BalanceQueryResult queryResult;
	/**
	 * Any non-null query or payment reply, approved or not; onPBOCStop uses its message when
	 * payResult is null.
	 */
	private BaseResult mPayRusult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved bundle means the activity was recreated. Nothing is rebuilt: onActivityResult
		// with null data sets RESULT_OK and finishes at once.
		if (savedInstanceState != null) {
			Logst.i(getClass(), "刷卡界面重载");
			onActivityResult(0, 0, null);
		} else {
			// initData must run first, because initViews reads the trade type and the device
			// callbacks started by initDevice read transData.
			initData();
			initViews();
			initDevice();
		}
	}

	/**
	 * Filled in asynchronously by initSessionKey's listener; processPayment sends "" while it is
	 * still null.
	 */
	private String session_key;

	/**
	 * Asks GetMessage for a key; the listener stores the returned string in the session_key field,
	 * not in the parameter of the same name.
	 */
	private void initSessionKey() {
		GetMessage msg = new GetMessage();
		msg.getTest(this, new InfoListener() {

			@Override
			public void returnStr(String session_key) {
				DalneRenActionAct.this.session_key = session_key;
			}
		});
	}

	/**
	 * Only PAYMENT data carries an order result, so the cast is limited to that case. The host
	 * name is also stored in preferences under "HOSTNAME".
	 */
	private void initData() {
		transData = (BaseTransData) getIntent().getSerializableExtra("DATA");
		switch (transData.getTradeType()) {
		case PAYMENT:
			createOrderResult = ((PaymentTransBean) transData).getOrderResult();
			break;
		default:
			break;
		}
		SharedPreUtil.getIntence(this).setPreferences("HOSTNAME", transData.getHost_name());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes a flag so the saved bundle is non-null; onCreate's recreate branch depends on
		// that.
		outState.putBoolean("isReact", true);
	}

	@Override
	public void initViews() {
		progressBar = (DalnerenProgressBar) findViewById(R.id.dalneren_action_progress);
		// A query has no signature step, so the progress bar is switched to its query layout.
		if (transData.getTradeType() == TradeType.QUERY) {
			progressBar.setToQuery();
		}
		viewPager = (DalnerenViewPager) this.findViewById(R.id.dalneren_action_viewpager);
		tip_tv = (TextView) findViewById(R.id.dalneren_action_tips);
		tip_layout = (LinearLayout) findViewById(R.id.dalneren_action_tip_ll);
		adapter = new DalneRenPagerAdapter(this);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Pages 0 to 3 each set the title and progress step. The tips row is hidden only
				// on page 3. signIn selects page 1 and onSetKeyFinish selects page 2.
				switch (position) {
				case 0:
					if (tip_layout.getVisibility() != View.VISIBLE) {
						tip_layout.setVisibility(View.VISIBLE);
					}
					title.setText("查找设备");
					progressBar.setStep(DalnerenProgressBar.Step.SEARCH_DEVICE);
					break;
				case 1:
					if (tip_layout.getVisibility() != View.VISIBLE) {
						tip_layout.setVisibility(View.VISIBLE);
					}
					title.setText("签到");
					progressBar.setStep(DalnerenProgressBar.Step.REGIST);
					break;
				case 2:
					if (tip_layout.getVisibility() != View.VISIBLE) {
						tip_layout.setVisibility(View.VISIBLE);
					}
					if (transData.getTradeType() == TradeType.QUERY) {
						title.setText("卡余额查询");
					} else {
						title.setText("支付");
					}
					progressBar.setStep(DalnerenProgressBar.Step.PAY);
					break;
				case 3:
					if (tip_layout.getVisibility() != View.GONE) {
						tip_layout.setVisibility(View.GONE);
					}
					title.setText("签名");
					progressBar.setStep(DalnerenProgressBar.Step.SIGN);
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The title-bar back button calls exit directly, with no confirmation dialog, unlike
		// onBackPressed.
		setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});
	}

	/**
	 * Exceptions are only printed, so deviceManager can remain null; onDestroy checks for that.
	 */
	private void initDevice() {
		dalneRenApp = (DalneRenApp) getApplication();
		try {
			// 获取设备管理类
			deviceManager = dalneRenApp.getDeviceManager(this);
			deviceManager.initDevice();
			deviceManager.searchDevice();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getLayoutResID() {
		return R.layout.dalneren_act_action;
	}

	@Override
	public String getTitleStr() {
		return "查找设备";
	}

	@Override
	public void onTimeOutListener() {
		// Request code 254; whatever this screen returns, onActivityResult finishes this activity.
		Intent intent = new Intent(this, DalneRenDeviceErrorAct.class);
		startActivityForResult(intent, 254);
	}

	@Override
	public synchronized void onFindOneDevice(DeviceInfo deviceInfo) {
		// A reader on the audio-jack channel is connected without any serial-number check.
		if (deviceInfo.devChannel.equals("AUDIOJACK")) {
			had_found_device = true;
			try {
				deviceManager.connectDevice(deviceInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter.stopCount();
		} else {
			Logst.i(getClass(), "transData_SN:"+transData.getSn_no());
			try {
				Logst.e("deviceInfo.name====" + deviceInfo.name);
				Logst.e("deviceInfo.name.startsWith(\"M35\")====" + deviceInfo.name.startsWith("M35"));
				// substring(4) throws for names shorter than four characters; the catch only
				// prints it, and the match below still runs.
				Logst.e("deviceInfo.name.substring(4)====" + deviceInfo.name.substring(4));
				Logst.e("transData.getSn_no()====" + transData.getSn_no());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// && binds tighter than ||, so a named device matches if its name starts with "M35" and
			// the text from index 4 equals the SN, or if its name ends with the SN minus its first two
			// characters. For example, SN "AB1234" matches any name ending in "1234". An SN
			// shorter than two characters makes substring throw.
			if (deviceInfo.name != null && (deviceInfo.name.startsWith("M35") && deviceInfo.name.length() > 3
					&& deviceInfo.name.substring(4).equals(transData.getSn_no())
					|| deviceInfo.name.endsWith(transData.getSn_no().substring(2, transData.getSn_no().length())))) {
				// 判断设备SN是否和传过来的SN一致
				tip_tv.setText("正在连接设备");
				had_found_device = true;
				try {
					deviceManager.connectDevice(deviceInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.stopCount();
			}

		}

	}

	@Override
	public void onSearchComplete() {
		// A failed search is only logged here; nothing else is started.
		if (!had_found_device) {
			// 没有找到匹配的设备
			Logst.e("没有对应的设备");
		}

	}

	@Override
	public void onDeviceOpen() {
		// isBack is set by exit, so sign-in is skipped once the user has chosen to leave.
		if (!isBack) {
			signIn();
		}
	}

	/**
	 * Posts the sign-in request. On a "0000" reply, only a work key of exactly 120 characters is
	 * parsed and handed to the reader. A wrong length, a null reply or a non-"0000" code ends in
	 * an error screen or the retry dialog.
	 */
	private void signIn() {
		tip_tv.setText("正在签到");
		viewPager.setCurrentItem(1);
		// 获取签到的参数，拼接字符串
		SignInRequest requestBean = new SignInRequest();
		// Checked again because the retry button in initDialog re-enters through onDeviceOpen.
		if (!isBack) {
			requestBean.app_key = transData.getApp_key();
			requestBean.service_type = "dalneren.pos.terminal.signin";
			requestBean.version = transData.getVersion();
			requestBean.merchant_no = transData.getMerchant_no();
			requestBean.terminal_no = transData.getTerminal_no();
			requestBean.imei = transData.getImei();
			requestBean.gps = transData.getGps();
			requestBean.phone_info = transData.getPhone_info();
			requestBean.request_ip = transData.getRequest_ip();
			requestBean.secreat_key = transData.getSecreat_key();
			List<BasicNameValuePair> dataList = RequestList.getSigninRequestList(requestBean);
			NetAsyncTask task = new NetAsyncTask(SignInResult.class, new AsyncTaskListener() {
				@Override
				public void onTaskSuccess(int id, BaseResult result) {
					// The reply can arrive after exit has started, so it is dropped in that case.
					if (!isBack) {
						if (result != null) {
							Logst.e("RESULT===" + result);
							if (result.getRsp_code().equals("0000")) {
								SignInResult signInResult = (SignInResult) result;
								String workKey = signInResult.getWork_key();
								if (workKey != null && workKey.length() == 120) {
									deviceManager.setWorkKey(DeviceUtils.parseWorkKey(workKey));
								} else {
									Logst.e("秘钥长度不对啊~===" + (workKey == null ? null : workKey.length()));
									onError(CUSTOM_ERROR, "签到返回数据不正确");
								}

							} else {
								Logst.e("NetAsyncTask===》" + result);
								// A non-"0000" code shows the dialog, which lets the user finish
								// and reorder or sign in again.
								initDialog(result.getRsp_msg());
							}
						} else {
							TipsUtils.sToast(DalneRenActionAct.this, "网络访问失败");
							onError(CUSTOM_ERROR, "签到失败");
							
						}
					}
				}

				@Override
				public void onTaskStart(int taskId) {

				}

				@Override
				public void onTaskFail(int taskId, Exception failReason) {
					// A failed request only shows a toast; no error screen opens and the flow
					// stops at this page.
					TipsUtils.sToast(DalneRenActionAct.this, failReason.getMessage());

				}
			}, dataList);
			task.execute(Environment.getUrl(transData.getHost_name()));
		}
	}

	@Override
	public void onSetKeyFinish() {
		// Starts the card read. A query passes "0" as the amount; any other trade type passes the
		// order's transaction amount.
		viewPager.setCurrentItem(2);
		tip_tv.setText("请按照刷卡器提示进行操作");
		switch (transData.getTradeType()) {
		case QUERY:
			deviceManager.waitingCard("0");
			break;
		default:
			deviceManager.waitingCard(createOrderResult.getTrx_amount());
			break;
		}

	}

	@Override
	public void onGetCardType(CardType cardType) {
		this.cardType = cardType;
	}

	@Override
	public void onGetPan(String pan) {
		this.pan = pan;

	}

	@Override
	public void onGetCardSerilNo(String track, String serilno, String exp) {
		this.icCardTrack = track;
		this.serilNo = serilno;
		if (exp.length() > 4) {
			this.exp = exp.substring(0, 4);
		} else {
			this.exp = exp;
		}

	}

	@Override
	public void onGetTrackData(String cardTrack1, String cardTrack2, String cardTrack3) {
		this.cardTrack1 = cardTrack1;
		this.cardTrack2 = cardTrack2;
		this.cardTrack3 = cardTrack3;

	}

	@Override
	public void onGetPin(String pin) {
		this.pin = pin;
		if (cardType == CardType.MAGNETIC_CARD) {
			if (!TextUtils.isEmpty(cardTrack2)) {
				tradkAndPin.append(DeviceUtils.AsciiStringToString(cardTrack2));
			} else if (!TextUtils.isEmpty(icCardTrack)) {
				tradkAndPin.append(icCardTrack);
			}
			if (!TextUtils.isEmpty(cardTrack3)) {
				tradkAndPin.append(DeviceUtils.AsciiStringToString(cardTrack3));
			}
			tradkAndPin.append(pin);
			if (tradkAndPin.length() % 2 != 0) {
				tradkAndPin.append("0");
			}
			Logst.i(getClass(), "卡类型为磁条卡，主动调取mac");
		} else {
			tradkAndPin.append(icCardTrack);
			tradkAndPin.append(pin);
		}
		// Uppercased and padded once more to an even length; only the non-magnetic branch can
		// still be odd at this point.
		deviceManager.getMac((tradkAndPin.toString().length() % 2 == 0) ? tradkAndPin.toString().toUpperCase()
				: tradkAndPin.toString().toUpperCase() + "0");
	}

	@Override
	public void onGet55Data(String emvData, String pwd) {
		this.emvData = emvData;
		this.pin = pwd;
		if (deviceManager.getDevcieType() == BluetoothDeviceManager.DeviceType.LANDY) {
			tradkAndPin.append(icCardTrack);
			tradkAndPin.append(pin);
			deviceManager.getMac((tradkAndPin.toString().length() % 2 == 0) ? tradkAndPin.toString().toUpperCase()
					: tradkAndPin.toString().toUpperCase() + "0");
		}
	}

	@Override
	public void onGetMac(String mac) {
		switch (transData.getTradeType()) {
		case QUERY:
			processQuery(mac);
			break;
		default:
			processPayment(mac);
			break;
		}

	}

	/**
	 * Builds the balance-query request from the stored card fields and posts it to the host URL.
	 */
	private void processQuery(String mac) {
		BalanceQueryRequest requestBean = new BalanceQueryRequest();
		requestBean.service_type = "dalneren.pos.balance.query";
		requestBean.app_key = transData.getApp_key();
		requestBean.version = transData.getVersion();
		requestBean.terminal_no = transData.getTerminal_no();
		requestBean.merchant_no = transData.getMerchant_no();
		requestBean.term_type = deviceManager.getDevcieType().toString();
		requestBean.card_no = pan;
		requestBean.card_expire = exp;
		requestBean.card_seq_id = serilNo;
		// Turns a null PAN into "" so the request field is never null.
		if (TextUtils.isEmpty(pan)) {
			requestBean.card_no = "";
		}
		// Track 2 is preferred, converted from its ASCII form; otherwise the IC track is used;
		// otherwise "". The payment and reversal paths use the same order.
		if (!TextUtils.isEmpty(cardTrack2)) {
			requestBean.card_2_magnet = DeviceUtils.AsciiStringToString(cardTrack2);
		} else if (!TextUtils.isEmpty(icCardTrack)) {
			requestBean.card_2_magnet = icCardTrack;
		} else {
			requestBean.card_2_magnet = "";
		}
		if (!TextUtils.isEmpty(cardTrack3)) {
			requestBean.card_3_magnet = DeviceUtils.AsciiStringToString(cardTrack3);
		} else {
			requestBean.card_3_magnet = "";
		}

		if (!TextUtils.isEmpty(emvData)) {
			requestBean.add_data = emvData;
		} else {
			requestBean.add_data = "";
		}
		requestBean.request_ip = transData.getRequest_ip();
		requestBean.imei = transData.getImei();
		requestBean.gps = transData.getGps();
		requestBean.phone_info = transData.getPhone_info();
		requestBean.card_pwd = pin;
		requestBean.mac = mac;
		requestBean.secreat_key = transData.getSecreat_key();
		List<BasicNameValuePair> dataList = RequestList.getQueryRequestList(requestBean);
		NetAsyncTask task = new NetAsyncTask(BalanceQueryResult.class, new AsyncTaskListener() {
			@Override
			public void onTaskSuccess(int id, BaseResult result) {
				if (result != null) {
					Logst.e("PayResult:" + payResult);
					mPayRusult = result;
					// On "0000" the card number is decoded with the secret key and the result
					// screen is opened with code 255. isErrored is set first so a later error
					// cannot open over it.
					if (result.getRsp_code().equals("0000")) {
						queryResult = (BalanceQueryResult) result;
						String cardno = queryResult.getCard_no();
						queryResult.setCard_no(Des3Util.decode(transData.getSecreat_key(), cardno));
						Logst.i(getClass(), queryResult.toString());
						Intent intent = new Intent(DalneRenActionAct.this, BalanceQueryResultAct.class);
						intent.putExtras(getIntent());
						isErrored = true;
						intent.putExtra("RESULT", queryResult);
						intent.putExtra("PAN", pan);
						startActivityForResult(intent, 255);
					} else {
						if (TextUtils.isEmpty(result.getRsp_msg())) {
							onError(CUSTOM_ERROR, "查询失败，请联系客服");
						} else {
							onError(CUSTOM_ERROR, "查询失败，失败原因：\n" + result.getRsp_msg());
						}
					}

				} else {
					onError(CUSTOM_ERROR, "网络连接失败");
				}

			}

			@Override
			public void onTaskStart(int taskId) {

			}

			@Override
			public void onTaskFail(int taskId, Exception failReason) {
				// Code 254 here reaches onError, which ignores it.
				onError(254, "网络连接失败，请稍后再试");
			}
		}, dataList);
		task.execute(Environment.getUrl(transData.getHost_name()));

	}

	/**
	 * Builds the payment request with the order's terminal number, ids and amount, then posts it
	 * with a 30000 ms timeout.
	 */
	private void processPayment(String mac) {
		PayRequest requestBean = new PayRequest();
		requestBean.service_type = "dalneren.pos.order.pay";
		requestBean.app_key = transData.getApp_key();
		requestBean.version = transData.getVersion();
		requestBean.terminal_no = createOrderResult.getTerminal_no();
		requestBean.merchant_no = transData.getMerchant_no();
		requestBean.term_type = deviceManager.getDevcieType().toString();
		requestBean.request_id = createOrderResult.getRequest_id();
		requestBean.pay_request_id = createOrderResult.getPay_request_id();
		requestBean.trx_amount = createOrderResult.getTrx_amount();
		requestBean.card_no = pan;
		 if(session_key!=null){
			 requestBean.session_key = session_key;
		 }else{
			 requestBean.session_key = "";
		 }
		requestBean.card_expire = exp;
		requestBean.card_seq_id = serilNo;
		if (TextUtils.isEmpty(pan)) {
			requestBean.card_no = "";
		}
		if (!TextUtils.isEmpty(cardTrack2)) {
			requestBean.card_2_magnet = DeviceUtils.AsciiStringToString(cardTrack2);
		} else if (!TextUtils.isEmpty(icCardTrack)) {
			requestBean.card_2_magnet = icCardTrack;
		} else {
			requestBean.card_2_magnet = "";
		}
		if (!TextUtils.isEmpty(cardTrack3)) {
			requestBean.card_3_magnet = DeviceUtils.AsciiStringToString(cardTrack3);
		} else {
			requestBean.card_3_magnet = "";
		}

		if (!TextUtils.isEmpty(emvData)) {
			requestBean.add_data = emvData;
		} else {
			requestBean.add_data = "";
		}
		requestBean.request_ip = transData.getRequest_ip();
		requestBean.imei = transData.getImei();
		requestBean.gps = transData.getGps();
		requestBean.phone_info = transData.getPhone_info();
		requestBean.card_pwd = pin;
		requestBean.mac = mac;
		requestBean.secreat_key = transData.getSecreat_key();
		List<BasicNameValuePair> dataList = RequestList.getPayRequestList(requestBean);
		NetAsyncTask task = new NetAsyncTask(PayResult.class, new AsyncTaskListener() {
			@Override
			public void onTaskSuccess(int id, BaseResult result) {
				if (result != null) {
					Logst.e("PayResult:" + payResult);
					mPayRusult = result;
					// A magnetic card approval goes straight to signature. For an IC card the
					// reply code goes to the reader: with the host's add_data on approval, or with
					// the card's own EMV data otherwise.
					switch (cardType) {
					case MAGNETIC_CARD:
						if (result.getRsp_code().equals("0000")) {
							payResult = (PayResult) result;
							Intent intent = new Intent(DalneRenActionAct.this, DalneRenSignAct.class);
							String cardNo = payResult.getCard_no();
							payResult.setCard_no(Des3Util.decode(transData.getSecreat_key(), cardNo));
							intent.putExtra("PayResult", payResult);
							intent.putExtras(getIntent());
							startActivityForResult(intent, 255);
						} else {
							if (TextUtils.isEmpty(result.getRsp_msg())) {
								onError(CUSTOM_ERROR, "交易失败，请联系客服");
							} else {
								onError(CUSTOM_ERROR, "交易失败，失败原因：\n" + result.getRsp_msg());
							}
						}
						break;
					case IC_CARD:
						if (result.getRsp_code().equals("0000")) {
							payResult = (PayResult) result;
							String cardNo = payResult.getCard_no();
							payResult.setCard_no(Des3Util.decode(transData.getSecreat_key(), cardNo));
							back55Data = payResult.getAdd_data();
							deviceManager.onlineDataProcess(result.getRsp_code(), back55Data);
						} else {
							deviceManager.onlineDataProcess(result.getRsp_code(), emvData);
						}
						break;
					default:
						break;
					}
				} else {
					// A null reply means the host outcome is unknown, so a reversal is sent for
					// either card type.
					if (cardType == CardType.IC_CARD) {
						reverse();
					} else {
						Logst.e("支付无返回数据，请求冲正");
						reverse();

					}
				}

			}

			@Override
			public void onTaskStart(int taskId) {

			}

			@Override
			public void onTaskFail(int taskId, Exception failReason) {
				// 支付请求超时或出错时主机可能已扣款，发起冲正
				reverse();
			}
		}, dataList, "POST", 30000);
		task.execute(Environment.getUrl(transData.getHost_name()));
	}

	@Override
	public void onPBOCOnlineDataProcess(String dataList, BluetoothDeviceManager.ScriptResult scriptResult) {
		this.scriptResult = scriptResult;
		this.script55Data = dataList;
		deviceManager.stopPBOC();
	}

	@Override
	public void onPBOCStop() {
		switch (scriptResult) {
		case APPROVE:
			try {
				// A parse error is only logged, and the flow still opens the result or signature
				// screen below.
				Map<String, Tlv> tlvs = TlvUtil.builderTlvMap(back55Data);
				// 是否有脚本数据
				if (tlvs.containsKey("71") || tlvs.containsKey("72")) {
					uploadScript();
				}
			} catch (Exception e) {
				Logst.i(getClass(), "脚本解析出错");
			}
			// The query result screen gets queryResult, which is set only by a "0000" query reply.
			switch (transData.getTradeType()) {
			case QUERY:
				Logst.i(getClass(), "ic卡交易结束");
				Intent qintent = new Intent(DalneRenActionAct.this, BalanceQueryResultAct.class);
				isErrored = true;
				qintent.putExtra("RESULT", queryResult);
				qintent.putExtras(getIntent());
				startActivityForResult(qintent, 255);
				break;
			default:
				Intent intent;
				intent = new Intent(DalneRenActionAct.this, DalneRenSignAct.class);
				intent.putExtra("PayResult", payResult);
				intent.putExtras(getIntent());
				startActivityForResult(intent, 255);
				break;
			}
			break;
		case DENIAL:
		case IC_TRADE_FAILED:
			// For a query a decline is only logged. For a payment the steps below choose between a
			// reversal and the error screen.
			switch (transData.getTradeType()) {
			case QUERY:
				Logst.i(getClass(), "ic卡交易结束,查询失败");
				break;
			default:
				if (payResult != null) {
					// 主机已批准而卡片拒绝，冲正主机的扣款
					reverse();
				} else if (mPayRusult != null) {
					onError(CUSTOM_ERROR, "交易失败，失败原因：\n" + mPayRusult.getRsp_msg());
				} else {
					onError(CUSTOM_ERROR, "交易失败，失败原因：\n 请求超时");
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int errorCode, String errorMsg) {
		Logst.e("我是从这进去的啊~ isErrored ==" + isErrored);
		if (!isErrored) {
			Logst.e("我是从这进去的啊~ isErrored（2） ==" + isErrored);
			deviceManager.closeDevice();	
			Intent intent = new Intent(DalneRenActionAct.this, DalneRenErrorAct.class);
			intent.putExtra("ERROR_MSG", errorMsg);
			intent.putExtras(getIntent());
			startActivityForResult(intent, 255);
			isErrored = true;
		}

	}

	/**
	 * The dialog is built once and reused, with its message replaced on each call. It cannot be
	 * cancelled, so the user must pick a button.
	 */
	private void initDialog(String msg) {
		if (dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg).setPositiveButton("重新下单", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deviceManager.closeDevice();
					finish();
				}
			}).setNegativeButton("重新签到", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Re-enters the sign-in step; signIn then selects page 1 again and sends a new
					// request.
					onDeviceOpen();
				}
			}).setCancelable(false);
			dialog = builder.create();
		}
		dialog.setMessage(msg);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && !TextUtils.isEmpty(data.getStringExtra("RESULT"))) {
			setResult(254, data);
		} else {
			setResult(RESULT_OK, data);
		}
		finish();
	}

	/**
	 * Sends the card's script data with the order's external id, merchant and terminal; the reply
	 * is only logged.
	 */
	private void uploadScript() {
		PBOCScriptAlertReq requestBean = new PBOCScriptAlertReq();
		requestBean.request_ip = transData.getRequest_ip();
		requestBean.imei = transData.getImei();
		requestBean.gps = transData.getGps();
		requestBean.phone_info = transData.getPhone_info();
		requestBean.setAdd_data(script55Data);
		requestBean.setExternal_id(createOrderResult.getExternal_id());
		requestBean.app_key = transData.getApp_key();
		requestBean.version = transData.getVersion();
		requestBean.secreat_key = transData.getSecreat_key();
		requestBean.setMerchant_no(createOrderResult.getMerchant_no());
		requestBean.setTerminal_no(createOrderResult.getTerminal_no());
		Logst.i(getClass(), requestBean.toString());
		List<BasicNameValuePair> dataList = RequestList.getScreiptList(requestBean);
		NetAsyncTask task = new NetAsyncTask(PBOCScriptAlertRsp.class, new AsyncTaskListener() {
			@Override
			public void onTaskSuccess(int id, BaseResult result) {
				if (result != null) {
					Logst.e("上送脚本成功");
				} else {
					Logst.e("上送脚本失败");
				}

			}

			@Override
			public void onTaskStart(int taskId) {

			}

			@Override
			public void onTaskFail(int taskId, Exception failReason) {
			}
		}, dataList);
		task.execute(Environment.getUrl(transData.getHost_name()));
	}
	
	/**
	 * 交易冲正
	 * */
	private void reverse() {
		// The count rises on each attempt. A null or non-"0000" reply, or a failed request, retries
		// until three attempts are made, then the error screen opens.
		reverseCount++;
		// The reversal carries the order ids and amount plus the same card fields as the payment.
		PurchaseReverseRequest requestBean = new PurchaseReverseRequest();
		requestBean.service_type = "dalneren.pos.purchase.reverse";
		requestBean.app_key = transData.getApp_key();
		requestBean.version = transData.getVersion();
		requestBean.terminal_no = createOrderResult.getTerminal_no();
		requestBean.term_type = deviceManager.getDevcieType().toString();
		requestBean.request_id = createOrderResult.getRequest_id();
		requestBean.amount = createOrderResult.getTrx_amount();
		requestBean.merchant_no = transData.getMerchant_no();
		requestBean.imei = transData.getImei();
		requestBean.gps = transData.getGps();
		requestBean.request_ip = transData.getRequest_ip();
		requestBean.phone_info = transData.getPhone_info();
		requestBean.secreat_key = transData.getSecreat_key();
		// Only a flag is sent: "1" when EMV data was read, "0" otherwise.
		requestBean.add_data = (TextUtils.isEmpty(emvData) ? "0" : "1");
		requestBean.card_expire = exp;
		requestBean.card_seq_id = serilNo;
		requestBean.card_no = pan;
		requestBean.card_pwd = pin;
		if (!TextUtils.isEmpty(cardTrack2)) {
			requestBean.card_2_magnet = DeviceUtils.AsciiStringToString(cardTrack2);
		} else if (!TextUtils.isEmpty(icCardTrack)) {
			requestBean.card_2_magnet = icCardTrack;
		} else {
			requestBean.card_2_magnet = "";
		}
		if (!TextUtils.isEmpty(cardTrack3)) {
			requestBean.card_3_magnet = DeviceUtils.AsciiStringToString(cardTrack3);
		} else {
			requestBean.card_3_magnet = "";
		}
		List<BasicNameValuePair> dataList = RequestList.getPurchaseReverseRequestList(requestBean);
		NetAsyncTask task = new NetAsyncTask(PurchaseReverseResult.class, new AsyncTaskListener() {
			@Override
			public void onTaskSuccess(int id, BaseResult result) {
				Logst.e("ReverseResult===" + result);
				if (result != null) {
					// A "0000" reply means the charge was undone, but the trade still failed, so
					// the error screen opens.
					if (result.getRsp_code().equals("0000")) {
						dismissDialog();
						onError(CUSTOM_ERROR, "交易失败，详细信息请联系客服！");
					} else {
						// Trace: the first call sets the count to 1 and a bad reply retries; the
						// next reply sets it to 2 and retries; the third bad reply sees 3 and
						// opens the error screen, so at most three requests are sent.
						if (reverseCount < 3) {
							reverse();
						} else {
							dismissDialog();
							onError(CUSTOM_ERROR, "交易失败，详细信息请联系客服！");
						}
					}

				} else {
					if (reverseCount < 3) {
						reverse();
					} else {
						dismissDialog();
						onError(CUSTOM_ERROR, "交易失败，详细信息请联系客服！");
					}

				}

			}

			@Override
			public void onTaskStart(int taskId) {

			}

			@Override
			public void onTaskFail(int taskId, Exception failReason) {
				// 与无返回数据相同：重试冲正，三次后进入错误页
				onTaskSuccess(taskId, null);
			}
		}, dataList);
		task.execute(Environment.getUrl(transData.getHost_name()));
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed and the reader closed if initDevice created a manager.
		super.onDestroy();
		dismissDialog();
		if (deviceManager != null) {
			deviceManager.closeDevice();
		}

	}

	@Override
	public void onBackPressed() {
		// Asks the user to confirm; only the positive button leaves through exit.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false).setTitle("提示信息").setMessage("您确定要放弃此次交易?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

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
	 * Set by exit; signIn and onDeviceOpen check it, and onDeviceClose finishes the activity only
	 * when it is set.
	 */
	private boolean isBack = false;

	protected void exit() {
		// The progress dialog stays up until onDeviceClose dismisses it. If closeDevice throws,
		// the exception is only printed.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在退出,请稍等~");
		isBack = true;
		progressDialog.show();
		try {
			deviceManager.closeDevice();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDeviceClose() {
		// Also called after onError closes the reader; isBack is false then, so this activity
		// stays open under the error screen.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (isBack) {
			setResult(RESULT_OK);
			finish();
		}

	}

	/**
	 * Required by IDeviceListener; this flow does not use these callbacks.
	 */
	@Override
	public void onLoadMasterKeySuccess() {
	}

	@Override
	public void onLoadTransferKeySuccess(byte[] transKey, byte[] cv) {
	}

	@Override
	public void onAddPubKey() {
	}

	@Override
	public void onAddAid() {
	}

	@Override
	public void onModifyNameSuccess() {
	}

	@Override
	public void onDisplay() {

	}

	@Override
	public void onGetDeviceInfo(DeviceInfo deviceInfo) {

	}
}
