/*
 * Checks where the splash screen leads. On the first launch it goes to the guide, and on later
 * launches to Login. Once CommonPreference holds a login, it goes to MainActivity. The second test
 * puts a non-numeric version_code into the online parameters and checks that login still reaches
 * the main screen. The parameters are reloaded in a finally block so the edit does not leak into
 * other tests.
 */
package com.dalneren.silupaymr.module.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dalneren.silupaymr.module.user.Login;
import com.dalneren.silupaymr.test.App;
import com.dalneren.silupaymr.util.CommonPreference;
import com.spaytone.mr.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Job 1: the splash leads to the guide on the first launch, to the login later, to the main screen when logged in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashLeadsToGuideThenLoginThenMain() {
		Activity guide = App.next(App.launch());
		assertEquals(GuideActivity.class, guide.getClass());
		guide.findViewById(R.id.guide_start).performClick();
		assertEquals(Login.class.getName(), App.nextIntent(guide).getComponent().getClassName());

		// A second launch in the same test goes straight to Login and skips the guide.
		assertEquals(Login.class.getName(), App.nextIntent(App.launch()).getComponent().getClassName());

		// Writing the login directly into CommonPreference, with no gateway call, is enough for
		// the splash to route to MainActivity.
		CommonPreference.getInstance().login("测试商户", App.MERCHANT, "20140821:10000001:101:0", "APPKEY0001", "", "abcdefghijklmnopqrstuvwx", "");
		assertEquals(MainActivity.class.getName(), App.nextIntent(App.launch()).getComponent().getClassName());
	}

	@Test
	public void versionCodeOtherThanANumberLeavesLoginAndMainAlone() {
		Activity guide = App.next(App.launch());
		// The online parameters are reached through reflection as a static Properties field, so
		// the edit changes what later reads of version_code see.
		Properties online = ReflectionHelpers.getStaticField(MobclickAgent.class, "params");
		online.setProperty("version_code", "1.0.1");
		try {
			guide.findViewById(R.id.guide_start).performClick();
			Activity login = App.next(guide);
			App.login(login, App.MERCHANT, App.PASSWORD);
			assertEquals(MainActivity.class, App.next(login).getClass());
		} finally {
			// Reloading the online config undoes the edited version_code even when an assertion
			// above fails.
			MobclickAgent.updateOnlineConfig(RuntimeEnvironment.getApplication());
		}
	}
}
