/*
 * Opens the settings content from the main menu. The first test goes to the about screen, checks
 * its version label, and checks that the call row starts a dial intent. The second test taps the
 * version row and waits for the update check to answer with the up-to-date toast.
 */
package com.dalneren.silupaymr.module.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalneren.silupaymr.test.App;
import com.spaytone.mr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the about screen from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void showsTheVersionAndDials() {
		Activity main = App.toMain();
		main.findViewById(R.id.left_menu_ll05).performClick();
		// The settings content is built after the row click, so the about row may not exist yet.
		App.waitFor("the settings", () -> main.findViewById(R.id.about) != null);
		main.findViewById(R.id.about).performClick();
		Activity about = App.next(main);
		assertEquals("版本号:V1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

		about.findViewById(R.id.about_call).performClick();
		Intent call = App.nextIntent(about);
		// ACTION_DIAL only fills in the number in the dialer; it places no call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:010-55550100", call.getDataString());
	}

	@Test
	public void versionRowChecksForAnUpdate() {
		Activity main = App.toMain();
		main.findViewById(R.id.left_menu_ll05).performClick();
		App.waitFor("the settings", () -> main.findViewById(R.id.version_no) != null);
		main.findViewById(R.id.version_no).performClick();
		// The update check answers asynchronously, so the test polls the latest toast until the
		// up-to-date message appears.
		App.waitFor("the update check's answer", () -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}
}
