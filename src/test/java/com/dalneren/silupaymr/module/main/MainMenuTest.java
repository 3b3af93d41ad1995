/*
 * Drives the main screen's sliding menu. Each row swaps which child of the content container is
 * shown, and the test detects the swap by reading that child's title. The logout row asks through
 * a dialog fragment tagged COMMONDIALOG, and its negative button clears the login and returns to
 * Login. The device row first starts a key load for the chosen device, then, once the agent has
 * announced that device, starts a balance query. Destroying MainActivity must remove it from the
 * agent's static observer list.
 */
package com.dalneren.silupaymr.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalneren.sdk.bean.common.QueryBalanceBean;
import com.dalneren.sdk.observer.DalnerenAgent;
import com.dalneren.sdk.ui.activity.DalneRenActionAct;
import com.dalneren.sdk.ui.activity.DalnerenLoadKey;
import com.dalneren.silupaymr.module.user.Login;
import com.dalneren.silupaymr.test.App;
import com.dalneren.silupaymr.util.CommonPreference;
import com.spaytone.mr.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 3 and 5: the menu's rows, the logout, and the device row. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** The title of the content screen in view. */
	static String shownTitle(Activity main) {
		// Returns the title of the first shown child, or null when none is shown yet, so the waits
		// keep polling.
		ViewGroup content = main.findViewById(R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).isShown()) {
				return ((TextView) content.getChildAt(i).findViewById(R.id.public_title_tv)).getText().toString();
			}
		}
		return null;
	}

	static void row(Activity main, int row, String title) {
		main.findViewById(row).performClick();
		// The title can change after the click returns, so the helper polls instead of asserting
		// at once.
		App.waitFor(title, () -> title.equals(shownTitle(main)));
	}

	@Test
	public void rowsOpenTheirScreensAndLogoutAsks() {
		MainActivity main = (MainActivity) App.toMain();
		assertEquals("收款", shownTitle(main));
		main.findViewById(R.id.public_title_left_view).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		row(main, R.id.left_menu_ll03, "资金管理");
		// Picking a row also closes the menu.
		assertFalse(main.getSlidingMenu().isMenuShowing());
		row(main, R.id.left_menu_ll04, "商户信息");
		row(main, R.id.left_menu_ll05, "设置");
		row(main, R.id.left_menu_ll02, "交易管理");
		// Opening the trade-management screen leaves a suc_count entry in the main activity's
		// bundle.
		assertTrue(main.bundle.containsKey("suc_count"));
		row(main, R.id.left_menu_ll01, "收款");

		main.findViewById(R.id.left_menu_ll06).performClick();
		App.waitFor("the question", () -> main.getSupportFragmentManager().findFragmentByTag("COMMONDIALOG") != null);
		DialogFragment ask = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("COMMONDIALOG");
		assertEquals("您确定要退出当前账户吗？", ((TextView) ask.getDialog().findViewById(R.id.common_message)).getText().toString());
		// On this dialog the negative button confirms the logout. It leads to Login, finishes the
		// main screen and clears the stored login.
		ask.getDialog().findViewById(R.id.common_negative).performClick();
		assertEquals(Login.class.getName(), App.nextIntent(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(CommonPreference.getInstance().isLogin());
	}

	@Test
	public void deviceRowLoadsTheKeyThenQueriesTheBalance() {
		Activity main = App.toMain();
		main.findViewById(R.id.left_menu_ll07).performClick();
		// Item 1 is the second device in the login's device list, with serial 948849 and terminal
		// 10000002.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent load = App.nextIntent(main);
		assertEquals(DalnerenLoadKey.class.getName(), load.getComponent().getClassName());
		assertEquals("948849", load.getBundleExtra("PARAM").getString("SN"));
		// what the key load tells its observers once the keys are in
		DalnerenAgent.getDalnerenAgent().notifyKeyDownloadSuccessObservers("948849:10000002");

		// After the notification for "948849:10000002", the same row and device skip the key load.
		// They start the balance query instead, carrying that serial and terminal.
		main.findViewById(R.id.left_menu_ll07).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent query = App.nextIntent(main);
		assertEquals(DalneRenActionAct.class.getName(), query.getComponent().getClassName());
		QueryBalanceBean data = (QueryBalanceBean) query.getSerializableExtra("DATA");
		assertEquals("10000002", data.getTerminal_no());
		assertEquals("948849", data.getSn_no());
	}

	@Test
	public void destroyedMainNoLongerHearsKeyLoads() {
		Activity login = App.toLogin();
		App.login(login, App.MERCHANT, App.PASSWORD);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, App.nextIntent(login)).setup();
		main.destroy();
		// The list is static, so a destroyed activity left in it would stay reachable and keep
		// being notified. The test reads the list by reflection to prove that destroy unregisters
		// it.
		List<?> observers = ReflectionHelpers.getStaticField(DalnerenAgent.class, "keyDownloadSuccessObservers");
		assertFalse(observers.contains(main.get()));
	}
}
