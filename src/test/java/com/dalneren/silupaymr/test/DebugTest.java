/*
 * Marks the application debuggable, opens the main screen, and checks that six clicks on merinfo
 * reveal the hidden debug row, which opens DebugActivity. Saving the host and merchant there must
 * change the current host, and a fresh launch after logout must show that merchant on the login
 * screen. The @After hook clears the debuggable flag again, so later tests run as a release build.
 */
package com.dalneren.silupaymr.test;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.EditText;

import com.dalneren.gateway.Gateway;
import com.dalneren.silupaymr.util.CommonPreference;
import com.spaytone.mr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: the debug row of a debug build sets the gateway and the merchant the login shows. */
@RunWith(RobolectricTestRunner.class)
public class DebugTest {

	@After
	public void releaseBuild() {
		// Clears only the debuggable bit and leaves the other flags as they were.
		RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
	}

	@Test
	public void debugRowSetsGatewayAndLoginMerchant() {
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		Activity main = App.toMain();
		View debug = main.findViewById(R.id.debug);
		assertEquals(View.GONE, debug.getVisibility());
		// The debug row is GONE before the clicks and must be VISIBLE after the sixth.
		for (int i = 0; i < 6; i++) {
			main.findViewById(R.id.merinfo).performClick();
		}
		assertEquals(View.VISIBLE, debug.getVisibility());
		debug.performClick();
		Activity settings = App.next(main);
		assertEquals(DebugActivity.class, settings.getClass());
		// The host that Gateway.start returns is typed into the debug screen and must come back
		// from getCurrentHost.
		String host = Gateway.start();
		((EditText) settings.findViewById(R.id.debug_host)).setText(host);
		((EditText) settings.findViewById(R.id.debug_merchant)).setText(App.MERCHANT);
		settings.findViewById(R.id.debug_save).performClick();
		assertEquals(host, CommonPreference.getInstance().getCurrentHost());

		// After logout, a new launch leads straight to login, whose userno field must already hold
		// the merchant saved on the debug screen.
		CommonPreference.getInstance().logout();
		Activity login = App.next(App.launch());
		assertEquals(App.MERCHANT, ((EditText) login.findViewById(R.id.userno)).getText().toString());
	}
}
