/*
 * Drives a card collection from the main screen's keypad under Robolectric. The first test types
 * an amount and picks the first device in the picker. Before any key is loaded, that tap starts
 * the SDK key-load screen with the device's terminal. The test then notifies the agent's
 * key-download observers about that device, and the stored device list marks it. After that, the
 * same tap starts the SDK pay screen with the typed amount. The second test checks that a zero
 * amount is refused with a toast before the device picker opens.
 */
package com.dalneren.silupaymr.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalneren.sdk.bean.common.PaymentTransBean;
import com.dalneren.sdk.observer.DalnerenAgent;
import com.dalneren.sdk.ui.activity.DalneRenActionAct;
import com.dalneren.sdk.ui.activity.DalnerenLoadKey;
import com.dalneren.silupaymr.test.App;
import com.dalneren.silupaymr.util.CommonPreference;
import com.spaytone.mr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: collect by card from the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class CollectByCardTest {

	/**
	 * Clicks each view id in the given order, so a key sequence reads like taps on the keypad.
	 */
	static void keys(Activity main, int... ids) {
		for (int id : ids) {
			main.findViewById(id).performClick();
		}
	}

	static String amount(Activity main) {
		return ((TextView) main.findViewById(R.id.amount)).getText().toString();
	}

	@Test
	public void amountGoesToTheCardPayAfterTheKeyLoad() {
		Activity main = App.toMain();
		// Keys 1, 2, dot and 5 enter 12.5, which the pay bean later carries with two decimals as
		// "12.50".
		keys(main, R.id.key_1, R.id.key_2, R.id.dot, R.id.key_5, R.id.swipcard);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent load = App.nextIntent(main);
		assertEquals(DalnerenLoadKey.class.getName(), load.getComponent().getClassName());
		assertEquals("10000001", load.getBundleExtra("PARAM").getString("TERMINALNO"));
		// what the key load tells its observers once the keys are in
		DalnerenAgent.getDalnerenAgent().notifyKeyDownloadSuccessObservers("20140821:10000001");
		// The login stores this list with a last field of 0 for both devices. After the
		// notification, only the first device's last field reads 1, and that is the device whose
		// serial and terminal were announced.
		assertEquals("20140821:10000001:101:1#948849:10000002:103:0", CommonPreference.getInstance().getTermType());

		main.findViewById(R.id.swipcard).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pay = App.nextIntent(main);
		assertEquals(DalneRenActionAct.class.getName(), pay.getComponent().getClassName());
		PaymentTransBean data = (PaymentTransBean) pay.getSerializableExtra("DATA");
		assertEquals("12.50", data.getOrderResult().getTrx_amount());
		assertEquals("10000001", data.getTerminal_no());
		assertEquals("20140821", data.getSn_no());
		assertEquals(App.MERCHANT, data.getMerchant_no());

		// A result code of 254 handed back from the pay screen resets the amount display to "0".
		shadowOf(main).receiveResult(pay, 254, null);
		assertEquals("0", amount(main));
	}

	@Test
	public void amountZeroIsRefused() {
		Activity main = App.toMain();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		keys(main, R.id.key_0, R.id.swipcard);
		assertEquals("请输入有效金额", ShadowToast.getTextOfLatestToast());
		// The latest alert dialog is still the one from before the taps, so no device picker was
		// opened for a zero amount.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}
}
