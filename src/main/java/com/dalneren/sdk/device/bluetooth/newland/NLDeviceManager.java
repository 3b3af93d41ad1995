/*
 * Newland reader driver. Each public operation queues a task on one background thread, so device
 * calls run one after another in call order. A task gets the controller through controller(),
 * which reconnects when needed, and reports success or failure by posting to uiListener on the
 * main thread. Card-reading results come back through sendBrodcast as message codes, which
 * dispatch turns into listener calls. waitingCard keeps the amount, transfer listener and EMV
 * controller as state that onlineDataProcess and stopPBOC depend on later.
 */
package com.dalneren.sdk.device.bluetooth.newland;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalneren.sdk.bean.common.IcPubKeySet;
import com.dalneren.sdk.bean.common.PbocParams;
import com.dalneren.sdk.device.CardType;
import com.dalneren.sdk.device.DeviceInfo;
import com.dalneren.sdk.device.IDeviceListener;
import com.dalneren.sdk.device.bluetooth.BluetoothDeviceManager;
import com.dalneren.sdk.device.utils.DeviceUtils;
import com.dalneren.sdk.utils.Logst;
import com.dalneren.sdk.utils.Tlv;
import com.newland.mtype.DeviceController;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.tlv.TLVPackage;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 新大陆蓝牙刷卡器管理。设备操作依次在单独线程中执行，结果在主线程回调给界面（sendBrodcast 的事件码见 dispatch）。
 */
public class NLDeviceManager extends BluetoothDeviceManager {

	/**
	 * Shared instance, created lazily by getInstance under the class lock.
	 */
	private static NLDeviceManager deviceManager;
	/**
	 * Only one worker thread, so a slow device call delays every later operation and the order
	 * between calls is kept.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final BluetoothTool bluetoothTool = new BluetoothTool();
	/**
	 * Bound to the main looper, so every message is handled on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			dispatch(msg.what, msg.getData());
		}
	};
	private IDeviceListener uiListener;
	private SimpleTransferListener transferListener;
	private EmvTransController emvController;
	private String amount;

	private interface Task {
		void run() throws Exception;
	}

	public static synchronized NLDeviceManager getInstance(Context ctx) {
		if (deviceManager == null) {
			deviceManager = new NLDeviceManager();
		}
		return deviceManager;
	}

	private NLDeviceManager() {
	}

	/** 在设备线程中执行，出错时回调 onError */
	private void execute(final int errorCode, final String errorMsg, final Task task) {
		// Exceptions are logged and reported with the given code, and the worker thread keeps
		// running for later tasks.
		executor.execute(() -> {
			try {
				task.run();
			} catch (Exception e) {
				Logst.e(errorMsg + "：" + e);
				onError(errorCode, errorMsg);
			}
		});
	}

	private DeviceController controller() {
		// Reconnects when the link is down and an address is known; the result is not checked
		// here.
		bluetoothTool.open();
		return bluetoothTool.getController();
	}

	public BluetoothTool getBluetoothTool() {
		return bluetoothTool;
	}

	public IDeviceListener getUIListener() {
		return uiListener;
	}

	public String getAmount() {
		return amount;
	}

	public void onError(final int errorCode, final String errorMsg) {
		// Posted rather than called directly, so the listener runs on the main thread even when
		// called from the worker.
		handler.post(() -> uiListener.onError(errorCode, errorMsg));
	}

	/**
	 * Entry point for results that arrive outside the tasks here: what is the code that dispatch
	 * reads, and data is its Bundle of keyed values.
	 */
	public void sendBrodcast(int what, Bundle data) {
		Message msg = handler.obtainMessage(what);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	private void dispatch(int what, Bundle data) {
		switch (what) {
		case 17:
			// Indexes into CardType.values(), so the sender's integers depend on the enum order: 0
			// means MAGNETIC_CARD and 1 means IC_CARD.
			uiListener.onGetCardType(CardType.values()[data.getInt("KEY_CARD_TYPE")]);
			break;
		case 22:
		case 6:
			uiListener.onGetPan(data.getString("KEY_CARD_NO"));
			break;
		case 9:
			uiListener.onGetTrackData(data.getString("KEY_FIRST_TRACK"), data.getString("KEY_SECOND_TRACK"),
					data.getString("KEY_THIRD_TRACK"));
			break;
		case 7:
			uiListener.onGetCardSerilNo(data.getString("KEY_SECOND_TRACK"), data.getString("KEY_SER_NO"),
					data.getString("KEY_EXP_DATA"));
			break;
		case 8:
			uiListener.onGet55Data(data.getString("KEY_EMV_DATA"), data.getString("KEY_PIN"));
			break;
		case 16:
			uiListener.onGetPin(data.getString("KEY_PIN"));
			break;
		case 5:
			uiListener.onPBOCOnlineDataProcess(data.getString("KEY_EMV_DATA"),
					data.getBoolean("KEY_EMV_RESULT") ? ScriptResult.APPROVE : ScriptResult.DENIAL);
			break;
		default:
			break;
		}
	}

	@Override
	public void setDelegate(IDeviceListener delegate) {
		this.uiListener = delegate;
	}

	@Override
	public void initDevice() {
		// 蓝牙连接在 connectDevice 时建立
	}

	@Override
	public void searchDevice() {
		execute(0, "搜索设备失败", () -> {
			// Each found device is posted separately and the completion post comes last. The main
			// thread handles posts in order, so onSearchComplete follows every onFindOneDevice.
			for (String name : DeviceController.searchDevices()) {
				final DeviceInfo info = new DeviceInfo();
				info.identifier = name;
				info.name = name;
				// The search name doubles as the Bluetooth address that connectDevice uses later.
				info.devChannel = "BLUETOOTH";
				handler.post(() -> uiListener.onFindOneDevice(info));
			}
			handler.post(() -> uiListener.onSearchComplete());
		});
	}

	@Override
	public void connectDevice(final DeviceInfo deviceInfo) {
		execute(1, "设备打开失败", () -> {
			// Setting the address first lets every later controller() call reconnect to this
			// device.
			bluetoothTool.setAddress(deviceInfo.identifier);
			if (!bluetoothTool.open()) {
				// Throwing here routes the failure to onError with code 1.
				throw new IllegalStateException(deviceInfo.name);
			}
			handler.post(() -> uiListener.onDeviceOpen());
		});
	}

	@Override
	public void closeDevice() {
		execute(0, "设备关闭失败", () -> {
			bluetoothTool.close();
			handler.post(() -> uiListener.onDeviceClose());
		});
	}

	@Override
	public boolean isConnected() {
		// Reports the current state only; unlike controller(), it does not try to reconnect.
		return bluetoothTool.getController().isConnected();
	}

	@Override
	public void setWorkKey(final String[] keys) {
		execute(2, "工作密钥加载失败", () -> {
			DeviceController c = controller();
			// All three keys must load before onSetKeyFinish; a failure on any of them stops the
			// rest and reports code 2.
			c.loadWorkingKey(DeviceController.WorkingKeyType.DATAENCRYPT, DeviceUtils.hex2Bytes(keys[0]));
			c.loadWorkingKey(DeviceController.WorkingKeyType.PININPUT, DeviceUtils.hex2Bytes(keys[1]));
			c.loadWorkingKey(DeviceController.WorkingKeyType.MAC, DeviceUtils.hex2Bytes(keys[2]));
			handler.post(() -> uiListener.onSetKeyFinish());
		});
	}

	@Override
	public void waitingCard(final String amount) {
		// Amount and transfer listener are set on the caller's thread before the task is queued. A
		// second call therefore replaces them even while an earlier read is still pending.
		this.amount = amount;
		transferListener = new SimpleTransferListener(this);
		execute(3, "读卡失败", () -> {
			DeviceController c = controller();
			// The returned module type tells which kind of card was presented. Any other value,
			// including null, goes to the cancelled branch.
			ModuleType type = c.openCardReader(20);
			if (type == ModuleType.COMMON_SWIPER) {
				transferListener.onGetCardType(CardType.MAGNETIC_CARD);
				// amount is decimal text such as "12.50"; malformed text makes new BigDecimal
				// throw, which ends in onError with code 3.
				transferListener.onSwipMagneticCard(c.getTrackText(0), new BigDecimal(amount));
			} else if (type == ModuleType.COMMON_ICCARDREADER) {
				transferListener.onGetCardType(CardType.IC_CARD);
				// Kept in a field because stopPBOC later cancels through it.
				emvController = c.getEmvTransController(transferListener);
				emvController.startEmv(new BigDecimal(amount));
			} else {
				transferListener.onOpenCardreaderCanceled();
			}
		});
	}

	@Override
	public void onlineDataProcess(final String rspCode, final String emvData) {
		execute(0, "IC卡二次授权失败", () -> {
			SecondIssuanceRequest ssr = new SecondIssuanceRequest();
			// Only "0000" becomes "00"; every other code becomes "01".
			ssr.setAuthorisationResponseCode(rspCode.equals("0000") ? "00" : "01");
			// Empty or null emvData sends no online data rather than an empty array.
			ssr.setOnlineData(TextUtils.isEmpty(emvData) ? null : DeviceUtils.hex2Bytes(emvData));
			// Handled by the transfer listener from the latest waitingCard call.
			transferListener.processData(ssr);
		});
	}

	@Override
	public void stopPBOC() {
		execute(0, "IC卡交易结束失败", () -> {
			emvController.cancelEmv();
			handler.post(() -> uiListener.onPBOCStop());
		});
	}

	@Override
	public void getMac(final String data) {
		execute(0, "MAC计算失败", () -> {
			// Input and result are both hex: the bytes go to the device and the MAC comes back
			// re-encoded as hex.
			final String mac = DeviceUtils.bytes2Hex(controller().calcMac(DeviceUtils.hex2Bytes(data)));
			handler.post(() -> uiListener.onGetMac(mac));
		});
	}

	/**
	 * Builds a TLV package from hex tags and values; for example, tag "9F06" becomes 0x9F06 =
	 * 40710. Null entries are skipped, so fields missing from a download are left out of the
	 * package.
	 */
	private static TLVPackage pack(Tlv... tlvs) {
		TLVPackage pkg = new TLVPackage();
		for (Tlv tlv : tlvs) {
			if (tlv != null) {
				pkg.append(Integer.parseInt(tlv.getTag(), 16), DeviceUtils.hex2Bytes(tlv.getValue()));
			}
		}
		return pkg;
	}

	@Override
	public void addPubKey(final IcPubKeySet k) {
		execute(0, "IC卡公钥加载失败", () -> {
			controller().addCapk(pack(k.getRid(), k.getIndex(), k.getValidity(), k.getHashTag(), k.getAlgorithmTag(),
					k.getKeyMod(), k.getKeyIndex(), k.getKeyMac()));
			handler.post(() -> uiListener.onAddPubKey());
		});
	}

	@Override
	public void addAid(final PbocParams p) {
		execute(0, "IC卡参数加载失败", () -> {
			controller().addAid(pack(p.getAid(), p.getAsi(), p.getVersionNo(), p.getTac_default(), p.getTac_net(),
					p.getTac_refuse(), p.getDevice_min(), p.getValve(), p.getMax_target_percents(),
					p.getRandom_target_percents(), p.getDefault_ddol(), p.getAbility_pin(), p.getAbility_cash(),
					p.getNo_touch_offline_min(), p.getNo_touch_max(), p.getCvm()));
			handler.post(() -> uiListener.onAddAid());
		});
	}

	@Override
	public void loadMasterKey(final Byte masterKeyIndex, final byte[] masterKeyData) {
		execute(0, "主密钥加载失败", () -> {
			controller().loadMainKey(masterKeyIndex, masterKeyData);
			handler.post(() -> uiListener.onLoadMasterKeySuccess());
		});
	}

	@Override
	public void loadTransferKey(final byte[] publicKey) {
		execute(0, "传输密钥加载失败", () -> {
			// The controller returns two arrays: element 0 goes to the listener as the key and
			// element 1 as its check value.
			final byte[][] key = controller().loadTransferKey(publicKey);
			handler.post(() -> uiListener.onLoadTransferKeySuccess(key[0], key[1]));
		});
	}

	@Override
	public void modifyDeviceName(final String title1, final String title2) {
		execute(0, "待机信息设置失败", () -> {
			controller().setStandbyText(title1, title2);
			handler.post(() -> uiListener.onModifyNameSuccess());
		});
	}

	@Override
	public void displayText(final String text) {
		execute(0, "显示失败", () -> {
			controller().showMessage(text);
			handler.post(() -> uiListener.onDisplay());
		});
	}

	@Override
	public void destory() {
		// Queued like every other task, so it runs only after the operations already waiting.
		execute(0, "设备释放失败", () -> bluetoothTool.close());
	}

	@Override
	public DeviceType getDevcieType() {
		return DeviceType.NEWLAND;
	}
}
