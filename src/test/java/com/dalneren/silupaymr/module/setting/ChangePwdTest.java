/*
 * Exercises the change-password screen against the gateway. Three local rules each refuse with a
 * toast: too short, confirmation mismatch, and a new password equal to the old. A valid change
 * finishes the screen. After a logout, the old password is refused at login, the new one is
 * accepted, and the stored password matches the one saved at the change. Because the gateway keeps
 * state for the whole JVM, the @After method changes the password back whenever a change went
 * through.
 */
package com.dalneren.silupaymr.module.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalneren.silupaymr.module.main.MainActivity;
import com.dalneren.silupaymr.module.user.Login;
import com.dalneren.silupaymr.test.App;
import com.dalneren.silupaymr.util.CommonPreference;
import com.spaytone.mr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 2: change the password at the gateway; the next login needs the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest {

	/**
	 * Set as soon as the gateway accepted a change, so restore runs only when there is something
	 * to undo.
	 */
	private boolean changed;

	/**
	 * Fills all three fields anew on each call and submits through the title bar's right view.
	 */
	static void change(Activity screen, String old, String pwd, String confirm) {
		((EditText) screen.findViewById(R.id.old_pwd)).setText(old);
		((EditText) screen.findViewById(R.id.new_pwd)).setText(pwd);
		((EditText) screen.findViewById(R.id.comfirm_pwd)).setText(confirm);
		screen.findViewById(R.id.public_title_right_view).performClick();
	}

	static Activity openChangePwd() {
		Activity main = App.toMain();
		main.findViewById(R.id.left_menu_ll05).performClick();
		App.waitFor("the settings", () -> main.findViewById(R.id.changepwd) != null);
		main.findViewById(R.id.changepwd).performClick();
		return App.next(main);
	}

	@Test
	public void eachRuleRefusesAndAGoodChangeHoldsForTheNextLogin() {
		Activity screen = openChangePwd();
		// "abc" breaks the 6 to 16 letters-and-digits rule before any request is sent.
		change(screen, App.PASSWORD, "abc", "abc");
		assertEquals("密码必须为6-16位数字和字母组合", ShadowToast.getTextOfLatestToast());
		// "abc456" passes the length rule, but the confirmation differs by its last digit.
		change(screen, App.PASSWORD, "abc456", "abc457");
		assertEquals("两次输入密码不同", ShadowToast.getTextOfLatestToast());
		change(screen, App.PASSWORD, App.PASSWORD, App.PASSWORD);
		assertEquals("新密码不能与旧密码相同", ShadowToast.getTextOfLatestToast());

		change(screen, App.PASSWORD, "abc456", "abc456");
		App.waitFor("the change", screen::isFinishing);
		// Set before the toast is asserted, so even a failing assertion still triggers the
		// restore.
		changed = true;
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Captured before the logout so it can be compared with what the next login stores.
		String stored = CommonPreference.getInstance().getPassword();

		CommonPreference.getInstance().logout(); // as the menu's logout does
		Activity login = App.start(new Intent(screen, Login.class));
		App.login(login, App.MERCHANT, App.PASSWORD);
		// The gateway now refuses the old password, and its answer arrives asynchronously.
		App.waitFor("the refusal", () -> "商户号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		App.login(login, App.MERCHANT, "abc456");
		assertEquals(MainActivity.class.getName(), App.nextIntent(login).getComponent().getClassName());
		// the copy ChangePwd stored is the one the login stores (the password dialog checks it)
		assertEquals(stored, CommonPreference.getInstance().getPassword());
	}

	/** The gateway lives as long as the JVM: give the seeded merchant its password back. */
	@After
	public void restore() {
		if (changed) {
			Activity screen = App.start(new Intent(RuntimeEnvironment.getApplication(), ChangePwd.class));
			// Changes "abc456" back to the seeded password through a freshly started ChangePwd
			// screen.
			change(screen, "abc456", App.PASSWORD, App.PASSWORD);
			App.waitFor("the change back", screen::isFinishing);
		}
	}
}
