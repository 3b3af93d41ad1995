/*
 * Checks the device rows of the settings content. Each row opens a device picker, and the chosen
 * item decides which SDK screen starts and with which serial and terminal. The handleLoadResult
 * call marks the first device's keys as loaded. So for that device the balance query starts
 * directly, a key load is refused with a toast, and renaming is allowed. The second device still
 * gets a key-load screen and refuses renaming.
 */
package com.dalneren.silupaymr.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.dalneren.sdk.bean.common.QueryBalanceBean;
import com.dalneren.sdk.ui.activity.DalneRenActionAct;
import com.dalneren.sdk.ui.activity.DalnerenLoadKey;
import com.dalneren.sdk.ui.activity.ModifyDeviceNameAct;
import com.dalneren.silupaymr.module.main.MainActivity;
import com.dalneren.silupaymr.test.App;
import com.spaytone.mr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the settings' device rows, for the Landi reader (keys loaded) and the Newland one (not). */
@RunWith(RobolectricTestRunner.class)
public class DeviceRowsTest {

	/** Taps the row, picks the device (0 Landi, 1 Newland) and returns the SDK screen started, if any. */
	private static Intent row(MainActivity main, int id, int device) {
		main.findViewById(id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(device);
		// Returns null when the row started no activity and only showed a toast, which several
		// assertions rely on.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void eachRowStartsItsSdkScreenWithTheDevice() {
		MainActivity main = (MainActivity) App.toMain();
		// Passes the same serial:terminal string that the agent's observers receive, so device 0
		// counts as keyed without going through the key-load screen.
		main.handleLoadResult("20140821:10000001");
		main.findViewById(R.id.left_menu_ll05).performClick();
		App.waitFor("the settings", () -> main.findViewById(R.id.querybalance) != null);

		Intent balance = row(main, R.id.querybalance, 0);
		assertEquals(DalneRenActionAct.class.getName(), balance.getComponent().getClassName());
		QueryBalanceBean data = (QueryBalanceBean) balance.getSerializableExtra("DATA");
		assertEquals("10000001", data.getTerminal_no());
		assertEquals("20140821", data.getSn_no());
		assertEquals(App.MERCHANT, data.getMerchant_no());

		// Device 0 is already keyed, so no screen starts and a toast says so.
		assertNull(row(main, R.id.loadkey, 0));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("已经下载过"));

		Bundle key = row(main, R.id.loadmasterkey, 1).getBundleExtra("PARAM");
		assertEquals("948849", key.getString("SN"));
		assertEquals("10000002", key.getString("TERMINALNO"));
		// The master-key load passes PBOC as false; the IC-parameter load below uses the same load
		// screen with PBOC true.
		assertFalse(key.getBoolean("PBOC"));

		Intent ic = row(main, R.id.loadicparams, 0);
		assertEquals(DalnerenLoadKey.class.getName(), ic.getComponent().getClassName());
		assertTrue(ic.getBundleExtra("PARAM").getBoolean("PBOC"));
		assertEquals("20140821", ic.getBundleExtra("PARAM").getString("SN"));

		Intent rename = row(main, R.id.modifyname, 0);
		assertEquals(ModifyDeviceNameAct.class.getName(), rename.getComponent().getClassName());
		// Looks for the serial anywhere in the extras' string form, so the test does not depend on
		// the extra's key.
		assertTrue(rename.getExtras().toString().contains("20140821"));
		// Device 1 cannot be renamed, so no screen starts and only a toast appears.
		assertNull(row(main, R.id.modifyname, 1));
		assertEquals("您的设备不支持该操作~", ShadowToast.getTextOfLatestToast());
	}
}
