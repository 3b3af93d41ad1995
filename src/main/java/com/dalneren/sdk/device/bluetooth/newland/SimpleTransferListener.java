/*
 * Bridges card-reader and EMV callbacks from a Bluetooth terminal to the host app by packing
 * results into Bundles and passing them to NLDeviceManager.sendBrodcast with numeric codes. Chip
 * cards flow through onRequestOnline, which stores the EMV controller, broadcasts card, track and
 * TLV data, then runs doPinInput. Magnetic swipes go through startSwipTransfer on a worker thread
 * into the same doPinInput. processData relies on the controller saved by onRequestOnline, so it
 * must come after that callback. Callbacks this flow does not expect report an error and cancel
 * the EMV run.
 */
package com.dalneren.sdk.device.bluetooth.newland;

import android.os.Bundle;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.tlv.TLVPackage;
import com.dalneren.sdk.device.CardType;
import com.dalneren.sdk.device.utils.DeviceUtils;
import com.dalneren.sdk.utils.Logst;
import com.dalneren.sdk.utils.Utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SimpleTransferListener implements TransferListener {

	private NLDeviceManager deviceManager;
	/**
	 * Set only in onRequestOnline and null until then.
	 */
	private EmvTransController controller;

	public SimpleTransferListener(NLDeviceManager deviceManager) {
		this.deviceManager = deviceManager;
	}

	// EMV \u6807\u7B7E\uFF0C\u6253\u5305\u4E3A 55 \u57DF\u6570\u636E
	private static List<Integer> L_55TAGS = new ArrayList<>();
	static {
		// Shared by onEmvFinished and onRequestOnline, which pass the whole list to
		// setExternalInfoPackage and hex-encode the packed result, so changing a tag here changes
		// both broadcasts.
		L_55TAGS.add(0x9F26);
		L_55TAGS.add(0x9F27);
		L_55TAGS.add(0x9F10);
		L_55TAGS.add(0x9F37);
		L_55TAGS.add(0x9F36);
		L_55TAGS.add(0x95);
		L_55TAGS.add(0x9A);
		L_55TAGS.add(0x9C);
		L_55TAGS.add(0x9F02);
		L_55TAGS.add(0x5F2A);
		L_55TAGS.add(0x82);
		L_55TAGS.add(0x9F1A);
		L_55TAGS.add(0x9F03);
		L_55TAGS.add(0x9F33);
		L_55TAGS.add(0x9F74);
		L_55TAGS.add(0x9F34);
		L_55TAGS.add(0x9F35);
		L_55TAGS.add(0x9F1E);
		L_55TAGS.add(0x84);
		L_55TAGS.add(0x9F09);
		L_55TAGS.add(0x9F41);
		L_55TAGS.add(0x91);
		L_55TAGS.add(0x71);
		L_55TAGS.add(0x72);
		L_55TAGS.add(0xDF31);
		L_55TAGS.add(0x9F63);
		L_55TAGS.add(0x8A);
		L_55TAGS.add(0xDF32);
		L_55TAGS.add(0xDF33);
		L_55TAGS.add(0xDF34);
	}

	/**
	 * Left empty, so a qPBOC completion produces no broadcast and no error.
	 */
	@Override
	public void onQpbocFinished(EmvTransInfo emvTransInfo) {

	}

	@Override
	public void onEmvFinished(boolean isSuccess, EmvTransInfo emvInfo) throws Exception {
		Logst.i(this.getClass(), "onEmvFinished");
		TLVPackage tlvPackage = emvInfo.setExternalInfoPackage(L_55TAGS);

		Bundle bdEmv = new Bundle();
		bdEmv.putString("KEY_EMV_DATA", Utils.bytes2Hex(tlvPackage.pack()));
		bdEmv.putBoolean("KEY_EMV_RESULT", isSuccess);
		// Code 5 carries the TLV hex together with the success flag, so it is sent even when
		// isSuccess is false.
		deviceManager.sendBrodcast(5, bdEmv);

		// Logs the id, name and priority of the thread the library delivers this callback on.
		Logst.i(this.getClass(), "Thread:id:" + Thread.currentThread().getId());
		Logst.i(this.getClass(), "Thread:name:" + Thread.currentThread().getName());
		Logst.i(this.getClass(), "getPriority:" + Thread.currentThread().getPriority());
	}

	@Override
	public void onError(EmvTransController emvController, Exception error) {
		// Appends the exception message to the error text; the error code is always 0.
		deviceManager.onError(0, "emv\u4ea4\u6613\u5931\u8d25\uff0c" + error.getMessage());
	}

	@Override
	public void onFallback(EmvTransInfo emvInfo) throws Exception {
		Logst.i(this.getClass(), "~~~~~\u4EA4\u6613\u964D\u7EA7");
	}

	@Override
	public void onRequestOnline(EmvTransController controller, EmvTransInfo emvInfo) throws Exception {
		Logst.i(this.getClass(), "\u5F00\u542F\u8054\u673A\u4EA4\u6613");
		// Kept so a later processData can hand the issuer response to secondIssuance on this same
		// controller.
		this.controller = controller;

		Bundle bdOnLine = new Bundle();
		bdOnLine.putString("KEY_CARD_NO", emvInfo.getCardNo());
		// Code 6 goes out before the track read below, so it is still sent if getTrackText throws.
		deviceManager.sendBrodcast(6, bdOnLine);

		// Its second track is converted by DeviceUtils.AsciiStringToString below, and doPinInput
		// takes the account hash from this result rather than from emvInfo.
		SwipResult swipResult = this.deviceManager.getBluetoothTool().getController().getTrackText(1);
		TLVPackage tlvPackage = emvInfo.setExternalInfoPackage(L_55TAGS);

		Logst.i(this.getClass(), "55\u57DF\uFF1A" + Utils.bytes2Hex(tlvPackage.pack()));
		Logst.i(this.getClass(), "\u5BC6\u7801\uFF1A******");
		Logst.i(this.getClass(), "getTrackText: track2 : ******");
		Logst.i(this.getClass(), "emvTransInfo: track2 : ******");
		Logst.i(this.getClass(), "\u5E8F\u5217\u53F7\uFF1A" + emvInfo.getCardSequenceNumber());
		Logst.i(this.getClass(), "\u6709\u6548\u671F\uFF1A" + emvInfo.getCardExpirationDate());

		String serno;
		// Left-pads the sequence number to three characters: "1" becomes "001" and "12" becomes
		// "012". Values of length 0, 3 or more pass through unchanged.
		if (emvInfo.getCardSequenceNumber().length() == 1) {
			serno = "00" + emvInfo.getCardSequenceNumber();
		} else if (emvInfo.getCardSequenceNumber().length() == 2) {
			serno = "0" + emvInfo.getCardSequenceNumber();
		} else {
			serno = emvInfo.getCardSequenceNumber();
		}

		Bundle bdSerNo = new Bundle();
		bdSerNo.putString("KEY_SER_NO", serno);
		bdSerNo.putString("KEY_EXP_DATA", emvInfo.getCardExpirationDate());
		bdSerNo.putString("KEY_SECOND_TRACK",
				DeviceUtils.AsciiStringToString(Utils.bytes2Hex(swipResult.getSecondTrackData())));

		// Code 7 carries the padded sequence number, the expiry date and the second track.
		deviceManager.sendBrodcast(7, bdSerNo);

		Bundle bd55Data = new Bundle();
		// Upper-cased here but not in onEmvFinished.
		bd55Data.putString("KEY_EMV_DATA", Utils.bytes2Hex(tlvPackage.pack()).toUpperCase());
		bd55Data.putString("KEY_PIN", Utils.bytes2Hex(emvInfo.getOnLinePin()));
		bd55Data.putString("KEY_PAN", emvInfo.getCardNo());

		deviceManager.sendBrodcast(8, bd55Data);

		// Runs only after codes 6, 7 and 8 have been sent.
		doPinInput(swipResult);

		Logst.i(this.getClass(), "\u94F6\u884C\u5361\u53F7\uFF1A******");

	}

	@Override
	public void onRequestPinEntry(EmvTransController emvController, EmvTransInfo emvInfo) throws Exception {
		// Reports error code 0 and cancels the EMV run instead of prompting; the next two
		// callbacks follow the same pattern.
		deviceManager.getUIListener().onError(0, "\u9519\u8bef\u7684\u4e8b\u4ef6\u8fd4\u56de\uff0c\u4e0d\u53ef\u80fd\u8981\u6c42\u5bc6\u7801\u8f93\u5165");
		emvController.cancelEmv();
	}

	@Override
	public void onRequestSelectApplication(EmvTransController emvController, EmvTransInfo emvInfo) throws Exception {
		deviceManager.getUIListener().onError(0, "\u9519\u8bef\u7684\u4e8b\u4ef6\u8fd4\u56de\uff0c\u4e0d\u53ef\u80fd\u8981\u6c42\u5e94\u7528\u9009\u62e9");
		emvController.cancelEmv();
	}

	@Override
	public void onRequestTransferConfirm(EmvTransController emvController, EmvTransInfo emvInfo) throws Exception {
		deviceManager.getUIListener().onError(0, "\u9519\u8bef\u7684\u4e8b\u4ef6\u8fd4\u56de\uff0c\u4e0d\u53ef\u80fd\u8981\u6c42\u4ea4\u6613\u786e\u8ba4");
		emvController.cancelEmv();
	}

	@Override
	public void onOpenCardreaderCanceled() {
		// Also called from startSwipTransfer when no swipe result arrives.
		deviceManager.getUIListener().onError(0, "\u7528\u6237\u64a4\u9500\u5237\u5361");
	}

	@Override
	public void onSwipMagneticCard(SwipResult swipRslt, BigDecimal amt) {
		startSwipTransfer(swipRslt, amt);
	}

	public void startSwipTransfer(final SwipResult swipRslt, final BigDecimal amt) {
		// The caller returns at once while the open, the screen clear and the synchronous PIN
		// prompt run on this thread.
		Thread transferT = new Thread(new Runnable() {

			@Override
			public void run() {

				// Called outside the try, so an exception thrown here does not reach the onError
				// report below.
				deviceManager.getBluetoothTool().open();
				try {
					deviceManager.getBluetoothTool().getController().clearScreen();

					// A null result counts as a user cancel, and it is checked only after the
					// reader has been opened and cleared.
					if (swipRslt == null) {
						onOpenCardreaderCanceled();
						return;
					}

					Bundle bdSwipe = new Bundle();
					bdSwipe.putString("KEY_CARD_NO", swipRslt.getAccount().getAcctNo());

					// Code 22 carries only the account number. Code 9 then sends all three tracks
					// in hex.
					deviceManager.sendBrodcast(22, bdSwipe);

					Bundle bdData = new Bundle();
					bdData.putString("KEY_FIRST_TRACK", Utils.bytes2Hex(swipRslt.getFirstTrackData()));
					bdData.putString("KEY_SECOND_TRACK", Utils.bytes2Hex(swipRslt.getSecondTrackData()));
					bdData.putString("KEY_THIRD_TRACK", Utils.bytes2Hex(swipRslt.getThirdTrackData()));

					deviceManager.sendBrodcast(9, bdData);

					doPinInput(swipRslt);

				} catch (Exception e) {
					// Any failure above, including PIN entry, becomes one error with code 0. The
					// stack trace goes to standard error.
					deviceManager.onError(0, "消费处理失败");
					e.printStackTrace();
				}
			}
		});
		transferT.start();

	}

	/**
	 * 密码输入
	 *
	 * @param acctHash
	 * @param amt
	 * @param swipRslt
	 * @param listener
	 */
	private PinInputEvent inputPwd(String acctHash, BigDecimal amt, SwipResult swipRslt,
			DeviceEventListener<PinInputEvent> listener) throws Exception {
		PinInputEvent event = null;

		// Always shows two decimals: 12.5 shows as 12.50 and 3 as 3.00.
		DecimalFormat df = new DecimalFormat("0.00");
		String msg = "\u6D88\u8D39\u91D1\u989D\u4E3A:" + df.format(amt) + "\n\u8BF7\u8F93\u5165\u4EA4\u6613\u5BC6\u7801:";
		// Without a listener the event is returned directly. With a listener the result goes to it
		// and this method returns null, so null means cancellation only on the no-listener path.
		// PIN length is fixed at 6.
		if (listener == null) {
			event = this.deviceManager.getBluetoothTool().getController().startPininput(acctHash,
					6, msg);
		} else {
			this.deviceManager.getBluetoothTool().getController().startPininput(acctHash, 6,
					msg, listener);
		}
		return event;
	}

	public void doPinInput(SwipResult swipRslt) throws Exception {

		Logst.e("swipRslt.getServiceCode()---" + swipRslt.getServiceCode());
		Logst.e("swipRslt.getValidDate()---" + swipRslt.getValidDate());
		Logst.e("swipRslt.getAccount()---******");
		Logst.e("swipRslt.getFirstTrackData()---******");
		Logst.e("swipRslt.getModuleType()---" + swipRslt.getModuleType());
		Logst.e("swipRslt.getRsltType().name()---" + swipRslt.getRsltType().name());
		Logst.e("swipRslt.getServiceCode()---" + swipRslt.getServiceCode());

		// The connection type decides whether the PIN is taken here. With no parameters, an error
		// is reported and no PIN is requested.
		DeviceConnParams connParams = this.deviceManager.getBluetoothTool().getController().getDeviceConnParams();

		if (connParams == null) {
			deviceManager.onError(0, "\u65E0\u6CD5\u83B7\u5F97\u8BBE\u5907\u8FDE\u63A5\u65B9\u5F0F!\u5BC6\u7801\u8F93\u5165\u505C\u6B62!");
			return;
		}

		// IM81 连接方式不在此输入密码
		if (DeviceConnType.IM81CONNECTOR_V100 == connParams.getConnectType()) {
			return;
		} else {
			// The amount shown comes from deviceManager.getAmount(), not from the amt passed to
			// startSwipTransfer.
			BigDecimal amt = new BigDecimal(deviceManager.getAmount());
			PinInputEvent event = this.inputPwd(swipRslt.getAccount().getAcctHashId(), amt, swipRslt, null);

			// Null is taken as a user cancel. Otherwise the encrypted PIN bytes are hex-encoded
			// and sent under code 16.
			if (event == null) {
				deviceManager.onError(0, "\u7528\u6237\u64A4\u9500\u64CD\u4F5C");
			} else {
				String entryPin = Utils.bytes2Hex(event.getEncrypPin());
				Bundle bdData = new Bundle();
				bdData.putString("KEY_PIN", entryPin);
				deviceManager.sendBrodcast(16, bdData);
			}
		}
	}

	@Override
	public void onGetCardType(CardType cardType) {
		Bundle bdGetCardType = new Bundle();
		// Sends the enum ordinal, so reordering the CardType constants changes the number
		// receivers get.
		bdGetCardType.putInt("KEY_CARD_TYPE", cardType.ordinal());
		deviceManager.sendBrodcast(17, bdGetCardType);
	}

	public void processData(SecondIssuanceRequest ssr) {
		// Relies on the controller saved by onRequestOnline.
		controller.secondIssuance(ssr);
	}
}
