/*
 * Logs in against the gateway. A good login shows the merchant's name and number in the menu and
 * stores the device list that the device dialog uses. Three refusals are checked, and none of them
 * leaves a login stored. An empty password is refused locally at once, a wrong password is refused
 * by the gateway, and an unreachable host gives a network-failure toast. The host is set back to
 * the gateway's afterwards.
 */
package com.dalneren.silupaymr.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.dalneren.gateway.Gateway;
import com.dalneren.silupaymr.module.main.MainActivity;
import com.dalneren.silupaymr.test.App;
import com.dalneren.silupaymr.util.CommonPreference;
import com.spaytone.mr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: login against the gateway. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void goodLoginShowsTheMerchantInTheMenu() {
		Activity main = App.toMain();
		assertEquals(MainActivity.class, main.getClass());
		assertEquals("测试商户", ((TextView) main.findViewById(R.id.merchantname)).getText().toString());
		// The menu shows the merchant number after a fixed label.
		assertEquals("商户号: " + App.MERCHANT, ((TextView) main.findViewById(R.id.merchanno)).getText().toString());
		// the login's device list, for the device dialog
		assertEquals("20140821:10000001:101:0#948849:10000002:103:0", CommonPreference.getInstance().getTermType());
	}

	@Test
	public void refusedLoginsSayWhy() {
		Activity login = App.toLogin();
		App.login(login, App.MERCHANT, "");
		// The empty-field check runs before any request, so the toast is there at once with no
		// wait.
		assertEquals("商户号和密码不能为空", ShadowToast.getTextOfLatestToast());

		App.login(login, App.MERCHANT, "abc124");
		// The gateway's refusal arrives asynchronously, so the test polls the latest toast for it.
		App.waitFor("the gateway's answer", () -> "商户号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(CommonPreference.getInstance().isLogin());

		// The host now points at a port where the connection fails, so the same good credentials
		// end in the network-failure toast.
		CommonPreference.getInstance().setCurrentHost("http://127.0.0.1:1/pos/gateway.do");
		App.login(login, App.MERCHANT, App.PASSWORD);
		App.waitFor("the failure", () -> "网络链接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(CommonPreference.getInstance().isLogin());
		// the settings outlive a test here (the SDK keeps its preferences in a static singleton)
		CommonPreference.getInstance().setCurrentHost(Gateway.start());
	}
}
