/*
 * Tests scan pay in two ways. The first types 12 on the main keypad, presses the alipay button,
 * and feeds the capture screen a camera preview frame holding a QR code. It checks the pay
 * Intent's extras, waits for PayResultActivity to show the success text, then passes result code
 * 254 back through the scan and main screens by hand and checks that the amount is cleared. The
 * second logs in through CommonPreference directly, starts PayResultActivity with an auth code
 * whose poll ends in failure, and checks for RESULT_OK on back.
 */
package com.dalneren.silupaymr.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalneren.gateway.Gateway;
import com.dalneren.silupaymr.module.activity.PayResultActivity;
import com.dalneren.silupaymr.test.App;
import com.dalneren.silupaymr.util.CommonPreference;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.spaytone.mr.R;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: scan pay from the keyboard's alipay button to the cleared keyboard. */
@RunWith(RobolectricTestRunner.class)
public class ScanPayTest {

	@BeforeClass
	public static void gateway() {
		Gateway.start();
	}

	/** A 640x480 NV21 preview frame (the shadow camera's size) showing the pay code as a QR code. */
	static byte[] frame(String code) throws Exception {
		// NV21 is a full luma plane of 640*480 bytes followed by interleaved chroma at a quarter
		// of the resolution, 640*480/2 bytes, so 307200 + 153600 = 460800 bytes in all.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// The whole luma plane starts white.
		Arrays.fill(nv21, (byte) 255);
		// Chroma bytes of 128 carry no colour, so the decoder sees a grey-scale image.
		Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// The 300x300 code is centred: (640 - 300) / 2 = 170 and (480 - 300) / 2 = 90.
				// Dark modules become 0 and light ones 255, written into the luma plane only.
				nv21[(y + 90) * 640 + x + 170] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		return nv21;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aScannedCodeIsPaidAndTheKeyboardCleared() throws Exception {
		Activity main = App.toMain();
		// key_1 then key_2 makes the amount "12", as the AMOUNT extra checks below.
		main.findViewById(R.id.key_1).performClick();
		main.findViewById(R.id.key_2).performClick();
		main.findViewById(R.id.alipay).performClick();
		Intent toScan = App.nextIntent(main);

		// The camera permission is granted before the capture screen is created.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity scan = (CaptureActivity) App.start(toScan);
		// The shadow of the capture screen's camera field calls the preview callback with the
		// frame. Decoding it starts the pay screen, whose Intent is read next.
		shadowOf(scan.camera).invokePreviewCallback(frame("286543210987654321"));
		Intent toPay = App.nextIntent(scan);
		assertEquals("286543210987654321", toPay.getStringExtra("AUTH_CODE"));
		assertEquals("ALIPAY", toPay.getStringExtra("TYPE"));
		assertEquals("12", toPay.getStringExtra("AMOUNT"));
		assertEquals(App.MERCHANT, toPay.getStringExtra("MERCHANTNO"));

		Activity pay = App.start(toPay);
		App.waitFor("the poll", () -> text(pay, R.id.pay_result_tv).equals("支付成功"));
		pay.findViewById(R.id.pay_result_ok).performClick();
		// pay_result_ok sets the result code 254. Because results are not delivered, it is passed
		// on by hand: scan must finish with the same code, and main, on receiving it, resets the
		// amount to "0".
		assertEquals(254, shadowOf(pay).getResultCode());
		shadowOf(scan).receiveResult(toPay, 254, null);
		assertTrue(scan.isFinishing());
		assertEquals(254, shadowOf(scan).getResultCode());
		shadowOf(main).receiveResult(toScan, 254, null);
		assertEquals("0", text(main, R.id.amount));
	}

	@Test
	public void aRefusedCodeShowsTheFailure() {
		// Logs in without the screens, so this test needs no main screen; the arguments are used
		// as they stand.
		CommonPreference.getInstance().login("测试商户", App.MERCHANT, "", "APPKEY0001", "", "abcdefghijklmnopqrstuvwx", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class);
		intent.putExtra("TYPE", "WECHAT");
		intent.putExtra("AMOUNT", "5");
		intent.putExtra("MERCHANTNO", App.MERCHANT);
		intent.putExtra("GOODSNAME", "微信支付");
		intent.putExtra("AUTH_CODE", "0100000000000001");
		Activity pay = App.start(intent);
		// For this auth code the poll must end on the failure text.
		App.waitFor("the poll", () -> text(pay, R.id.pay_result_tv).equals("支付失败"));
		pay.onBackPressed();
		// Leaving the failure screen by back must give RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
	}
}
