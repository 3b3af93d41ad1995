/*
 * Drives the settle-account change, which sits behind a password dialog on the check-info screen.
 * Three wrong passwords finish that screen with result 99, log out and start Login. The right
 * password opens the change screen, where the bank and area are picked through list screens. The
 * test hands each list screen's result back to its starter itself. Saving shows the new masked
 * card in the merchant info. Because the gateway keeps state for the whole JVM, the @After method
 * puts the old account back by sending the request through NetworkTask.
 */
package com.dalneren.silupaymr.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalneren.sdk.utils.encrypt.des3.Des3Util;
import com.dalneren.silupaymr.entry.SettleInfoModifyReq;
import com.dalneren.silupaymr.entry.SettleInfoModifyRes;
import com.dalneren.silupaymr.module.user.Login;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.test.App;
import com.dalneren.silupaymr.util.CommonPreference;
import com.spaytone.mr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: change the settle account behind the password dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettleInfoTest {

	/**
	 * The new account number; its first four and last four digits appear in the masked value the
	 * merchant info shows after saving.
	 */
	private static final String CARD = "6217000010001234567";
	/**
	 * Set once the gateway acknowledged the save, so the restore runs only when the account really
	 * changed.
	 */
	private boolean saved;

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Settings → check info (the current account shown) → the password dialog. */
	private static Activity openPasswordDialog(Activity main) {
		main.findViewById(R.id.left_menu_ll05).performClick();
		App.waitFor("the settings", () -> main.findViewById(R.id.changecheckinfo) != null);
		main.findViewById(R.id.changecheckinfo).performClick();
		Activity check = App.next(main);
		// The current account arrives from the gateway, so the test waits for the bank name before
		// checking the masked number.
		App.waitFor("the settle info", () -> text(check, R.id.bank_name).equals("中国工商银行"));
		assertEquals("6222 *********** 5678", text(check, R.id.bank_no));
		check.findViewById(R.id.btn_modifi).performClick();
		App.waitFor("the dialog", () -> dialog(check) != null);
		return check;
	}

	private static Dialog dialog(Activity check) {
		// Returns null while the fragment is not yet added, which lets the waits poll on it.
		DialogFragment f = (DialogFragment) ((FragmentActivity) check).getSupportFragmentManager().findFragmentByTag("pwddialog");
		return f == null ? null : f.getDialog();
	}

	private static void confirm(Activity check, String pwd) {
		((EditText) dialog(check).findViewById(R.id.pwd)).setText(pwd);
		// The dialog is looked up again on each use instead of being held across calls.
		dialog(check).findViewById(R.id.ok).performClick();
	}

	/** Picks a row of a list screen and hands its result to the screen that started it. */
	private static Activity pick(Intent started, int row) {
		Activity list = App.start(started);
		ListView view = (ListView) list.findViewById(R.id.act_list);
		// The same row number is passed as both position and id.
		view.performItemClick(null, row, row);
		return list;
	}

	private static void handBack(Activity to, Intent started, Activity from) {
		// A pick must finish the list screen before its result is passed on.
		assertTrue(from.isFinishing());
		// Feeds the finished screen's result code and data to the starter through receiveResult,
		// matched to the intent that started it.
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void threeWrongPasswordsLogOut() {
		Activity check = openPasswordDialog(App.toMain());
		confirm(check, "abc124");
		// After the first wrong password, the dialog says two tries are left.
		assertEquals("密码输入错误，还可以输入2次", ((TextView) dialog(check).findViewById(R.id.alert)).getText().toString());
		confirm(check, "abc125");
		confirm(check, "abc126");
		assertTrue(check.isFinishing());
		// The third wrong password ends the screen with result code 99 and logs out.
		assertEquals(99, shadowOf(check).getResultCode());
		assertFalse(CommonPreference.getInstance().isLogin());
		assertEquals(Login.class.getName(), App.nextIntent(check).getComponent().getClassName());
	}

	@Test
	public void bankAndAreaPickedSavedAndShownInMerchantInfo() {
		Activity main = App.toMain();
		Activity check = openPasswordDialog(main);
		confirm(check, App.PASSWORD);
		Activity change = App.next(check);

		change.findViewById(R.id.ll_bankname).performClick();
		Intent toBanks = App.nextIntent(change);
		// Row 3 of the bank list yields the bank name shown next.
		handBack(change, toBanks, pick(toBanks, 3));
		assertEquals("中国建设银行", text(change, R.id.bankname));

		change.findViewById(R.id.ll_city).performClick();
		Intent toProvinces = App.nextIntent(change);
		Activity provinces = pick(toProvinces, 2);
		Intent toCities = App.nextIntent(provinces);
		Activity cities = pick(toCities, 1);
		// After province row 2 is picked, the cities screen is titled with that province.
		assertEquals("广东省", text(cities, R.id.public_title_tv));
		Intent toAreas = App.nextIntent(cities);
		Activity areas = pick(toAreas, 2);
		// Results are handed back from the innermost level outwards: area to cities, cities to
		// provinces, provinces to the change screen. Each level passes its part on, and the change
		// screen shows the three parts joined by hyphens.
		handBack(cities, toAreas, areas);
		handBack(provinces, toCities, cities);
		handBack(change, toProvinces, provinces);
		assertEquals("广东省-深圳市-南山区", text(change, R.id.area));

		((EditText) change.findViewById(R.id.subbankname)).setText("中国建设银行深圳南山支行");
		((EditText) change.findViewById(R.id.bankno)).setText(CARD);
		// The si view is clicked before saving; afterwards the merchant info reads the account
		// type as 对私, while the restore sends 对公.
		change.findViewById(R.id.si).performClick();
		change.findViewById(R.id.public_title_right_view).performClick();
		// The gateway's acknowledgement shows up as a COMMONDIALOG fragment on the change screen.
		App.waitFor("the gateway's ack", () -> ((FragmentActivity) change).getSupportFragmentManager().findFragmentByTag("COMMONDIALOG") != null);
		saved = true;

		main.findViewById(R.id.left_menu_ll04).performClick();
		// The main screen's merchant info fetches the account again, so the test waits until the
		// masked card matches CARD.
		App.waitFor("the merchant info", () -> main.findViewById(R.id.bankcardno) != null
				&& text(main, R.id.bankcardno).equals("6217 *********** 4567"));
		assertEquals("中国建设银行", text(main, R.id.bankname));
		assertEquals("对私", text(main, R.id.usertype));
	}

	/** The gateway lives as long as the JVM: give the seeded merchant its account back. */
	@After
	public void restore() {
		if (saved) {
			SettleInfoModifyReq r = new SettleInfoModifyReq();
			r.setMerchant_no(App.MERCHANT);
			r.setAct_type("对公");
			r.setBank_name("ICBC");
			r.setProvince("110000");
			r.setCity("110100");
			r.setBank_branch("中国工商银行北京朝阳支行");
			// The card number is sent encoded with Des3Util under the secret key held in
			// CommonPreference.
			r.setCard_no(Des3Util.encode(CommonPreference.getInstance().getSecretKey(), "6222020200012345678"));
			// The request goes straight through NetworkTask without any screen. The test waits for
			// FINISHED so the next test sees the seeded account.
			AsyncTask<?, ?, ?> task = new NetworkTask<SettleInfoModifyReq, Void, SettleInfoModifyRes>(SettleInfoModifyRes.class).execute(r);
			App.waitFor("the account back", () -> task.getStatus() == AsyncTask.Status.FINISHED);
		}
	}
}
