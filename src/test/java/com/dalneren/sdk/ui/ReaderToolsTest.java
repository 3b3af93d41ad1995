/*
 * Exercises two reader tool screens: renaming the reader's two standby lines, and computing a MAC
 * on the reader. Both click a CircularProgressButton, wait while it reads 50, then expect 100 and
 * a success line on screen.
 */
package com.dalneren.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dalneren.sdk.DalneRenManager;
import com.dalneren.sdk.R;
import com.dalneren.sdk.ui.activity.DalnerenTestAct;
import com.dalneren.sdk.ui.activity.ModifyDeviceNameAct;
import com.dd.CircularProgressButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5 and 7: renaming the reader's standby lines and the reader's MAC test. */
@RunWith(RobolectricTestRunner.class)
public class ReaderToolsTest extends SdkScreens {

	@Test
	public void renameSetsTheStandbyLines() throws Exception {
		Activity caller = Robolectric.setupActivity(Activity.class);
		// setName starts the rename screen for the reader with this serial number.
		DalneRenManager.setName(caller, SN);
		ModifyDeviceNameAct rename = start(ModifyDeviceNameAct.class, next(caller));
		((TextView) rename.findViewById(R.id.editText1)).setText("欢迎光临");
		((TextView) rename.findViewById(R.id.editText2)).setText("测试商户");
		CircularProgressButton button = rename.findViewById(R.id.circularButton2);
		button.performClick();
		// The button holds 50 while the job runs; any other value means the job ended, and 100
		// means it succeeded.
		waitFor("the rename", () -> button.getProgress() != 50);
		assertEquals(100, button.getProgress());
		assertEquals("修改成功", ((TextView) rename.findViewById(R.id.statelog)).getText().toString());
	}

	@Test
	public void readerTestShowsTheMacOfItsSampleData() throws Exception {
		// The reader needs work keys for the MAC, so a sign-in comes first.
		signedIn();
		// A reader named just M35 is passed over on the way to the right one.
		card("devices", "M35,M35-" + SN);
		Activity caller = Robolectric.setupActivity(Activity.class);
		DalneRenManager.forTest(caller);
		DalnerenTestAct test = start(DalnerenTestAct.class, next(caller));
		((TextView) test.findViewById(R.id.sn)).setText(SN);
		CircularProgressButton button = test.findViewById(R.id.circularButton2);
		button.performClick();
		waitFor("the MAC", () -> button.getProgress() != 50);
		assertEquals(100, button.getProgress());
		String history = ((TextView) test.findViewById(R.id.tv_load)).getText().toString();
		// The log must hold a line ending in the result as 16 hex digits; (?s) lets .* span the
		// other log lines.
		assertTrue(history, history.matches("(?s).*:mac计算结果：[0-9A-Fa-f]{16}\n.*"));
	}
}
