/*
 * Tests the SMS receipt form on its own. setData with five arguments starts the form directly. An
 * invalid mobile gets a toast and keeps the form open, while a valid one is sent and the form
 * finishes with RESULT_OK. A second test recreates the activity first, to check that the form
 * still sends after a configuration change.
 */
package com.dalneren.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.dalneren.sdk.DalneRenManager;
import com.dalneren.sdk.R;
import com.dalneren.sdk.Environment;
import com.dalneren.sdk.ui.activity.SendMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the SMS form: a bad mobile number is refused, a good one is sent. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiptTest extends SdkScreens {

	@Test
	public void goodMobileIsSentBadOneRefused() throws Exception {
		Activity caller = Robolectric.setupActivity(Activity.class);
		// This setData overload starts SendMsgActivity without any pay, using the WORK
		// environment.
		DalneRenManager.setData(caller, APP_KEY, "1.0", MERCHANT, SECRET, Environment.WORK);
		SendMsgActivity sms = start(SendMsgActivity.class, next(caller));
		TextView mobile = sms.findViewById(R.id.mobile);
		mobile.setText("12345678901");
		// The refused number leaves the same activity open, so the next try reuses it.
		sms.findViewById(R.id.dalneren_msg_send).performClick();
		assertEquals("请输入正确的手机号~", toast());
		mobile.setText("13800138000");
		sms.findViewById(R.id.dalneren_msg_send).performClick();
		// The form finishes once the reply arrives, and waitFor runs the looper until it does.
		waitFor("the SMS reply", sms::isFinishing);
		assertEquals("发送成功~", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
	}

	@Test
	public void recreatedFormStillSends() throws Exception {
		Activity caller = Robolectric.setupActivity(Activity.class);
		DalneRenManager.setData(caller, APP_KEY, "1.0", MERCHANT, SECRET, Environment.WORK);
		// recreate() rebuilds the activity, as on a configuration change, before any input is
		// typed.
		SendMsgActivity sms = Robolectric.buildActivity(SendMsgActivity.class, next(caller)).setup().recreate().get();
		((TextView) sms.findViewById(R.id.mobile)).setText("13800138000");
		sms.findViewById(R.id.dalneren_msg_send).performClick();
		waitFor("the SMS reply", sms::isFinishing);
		assertEquals("发送成功~", toast());
	}
}
