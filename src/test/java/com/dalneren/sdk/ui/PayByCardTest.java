/*
 * Drives a card payment through the SDK screens end to end under Robolectric. setData starts the
 * action screen, which leads on to the signature, slip, success and SMS screens. Each finished
 * screen's result is then handed back up the chain until the action screen finishes with the
 * PayResult JSON. Keys are loaded before each test through keysLoaded, and the simulated card is
 * set with card() before the pay starts. A separate test checks that each bad input is refused
 * with a toast and starts no screen.
 */
package com.dalneren.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalneren.sdk.DalneRenManager;
import com.dalneren.sdk.R;
import com.dalneren.sdk.bean.trade.PayResult;
import com.dalneren.sdk.ui.activity.BalanceQueryResultAct;
import com.dalneren.sdk.ui.activity.DalneRenActionAct;
import com.dalneren.sdk.ui.activity.DalneRenESignAct;
import com.dalneren.sdk.ui.activity.DalneRenSignAct;
import com.dalneren.sdk.ui.activity.DalneRenSuccessAct;
import com.dalneren.sdk.ui.activity.SendMsgActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: pay by card, from setData to the result the caller gets. */
@RunWith(RobolectricTestRunner.class)
public class PayByCardTest extends SdkScreens {
	/**
	 * A fresh plain activity per test is the SDK's caller, so next(caller) only sees Intents
	 * started in that test.
	 */
	private Activity caller;

	@Before
	public void setUp() throws Exception {
		// The key load runs only while SdkScreens' static keysDone flag is unset, so later tests
		// in the same JVM reuse the loaded keys.
		keysLoaded();
		caller = Robolectric.setupActivity(Activity.class);
	}

	private void pay(String amount, String terminal, String key) {
		// Arguments are positional: the amount first, the terminal fourth and the key after the
		// merchant, so the bad-input cases can blank each one alone.
		DalneRenManager.setData(caller, amount, "", "", terminal, "移动pos支付", APP_KEY, "1.0", MERCHANT, key, "0.0",
				"0.0", null, SN);
	}

	/** Card, PIN, MAC, pay, signature, slip, success: the PayResult JSON as the caller gets it. */
	private PayResult payThrough(String cardType) throws Exception {
		card("card.type", cardType);
		pay("12.30", TERMINAL, SECRET);
		Intent toAction = next(caller);
		DalneRenActionAct action = start(DalneRenActionAct.class, toAction);
		Intent toSign = next(action);
		DalneRenSignAct sign = start(DalneRenSignAct.class, toSign);
		TextView commit = sign.findViewById(R.id.dalneren_sign_commit_btn);
		// The commit button stays disabled until a stroke lands on the signature view, so clicking
		// it before stroke() would not move on.
		assertFalse(commit.isEnabled());
		stroke(sign.findViewById(R.id.dalneren_sign_signview));
		assertTrue(commit.isEnabled());
		commit.performClick();
		Intent toSlip = next(sign);
		DalneRenESignAct slip = start(DalneRenESignAct.class, toSlip);
		// The slip shows the amount as entered followed by the unit: "12.30" gives "12.30元".
		assertEquals("12.30元", ((TextView) slip.findViewById(R.id.dalneren_esign_amount)).getText().toString());
		slip.findViewById(R.id.dalneren_next_btn).performClick();
		Intent toSuccess = next(slip);
		DalneRenSuccessAct success = start(DalneRenSuccessAct.class, toSuccess);
		// Opening the SMS form from the success screen only checks that it starts; its result
		// plays no part in the pay result.
		success.findViewById(R.id.send_msg).performClick();
		start(SendMsgActivity.class, next(success));
		success.findViewById(R.id.dalneren_success_complete).performClick();
		// Results go back child to parent in reverse start order, and the action screen is checked
		// as finished only after the signature screen's result reaches it.
		returnTo(slip, toSuccess, success);
		returnTo(sign, toSlip, slip);
		returnTo(action, toSign, sign);
		assertTrue(action.isFinishing());
		// On this path the test expects result code 254, not RESULT_OK.
		assertEquals(254, shadowOf(action).getResultCode());
		// The caller gets the PayResult as JSON under the RESULT extra, parsed here with Gson as a
		// caller would.
		PayResult result = new Gson().fromJson(shadowOf(action).getResultIntent().getStringExtra("RESULT"), PayResult.class);
		assertEquals("0000", result.getRsp_code());
		// trx_amount is a string, so it is compared as a double within 0.001, and both "12.3" and
		// "12.30" pass.
		assertEquals(12.30, Double.parseDouble(result.getTrx_amount()), 0.001);
		return result;
	}

	@Test
	public void magneticCardPaysAndReturnsTheResult() throws Exception {
		PayResult result = payThrough("MAGNETIC");
		assertEquals(cardValue("card.pan"), result.getCard_no());
		assertNull(result.getAdd_data());
	}

	@Test
	public void icCardPaysThroughTheEmvOnlineStep() throws Exception {
		PayResult result = payThrough("IC");
		assertEquals(cardValue("card.pan"), result.getCard_no());
		// An IC pay carries add_data from the EMV online step, while the magnetic pay above leaves
		// it null.
		assertTrue(result.getAdd_data().startsWith("8A02"));
	}

	/** An IC balance query ends without the EMV stop; a magnetic pay on the same reader follows it. */
	@Test
	public void magneticCardPaysAfterAnIcBalanceQuery() throws Exception {
		card("card.type", "IC");
		// The balance query runs on the IC card and ends on its result screen; payThrough then
		// sets the card to magnetic for the pay that follows.
		DalneRenManager.queryBalance(caller, TERMINAL, APP_KEY, "1.0", MERCHANT, SECRET, "0.0", "0.0", SN);
		start(BalanceQueryResultAct.class, next(start(DalneRenActionAct.class, next(caller))));
		assertEquals(cardValue("card.pan"), payThrough("MAGNETIC").getCard_no());
	}

	@Test
	public void badInputIsRefusedWithItsToast() throws Exception {
		// Each row holds the amount, terminal, key and expected toast, with only one bad field per
		// row so each toast maps to one check.
		String[][] cases = { { "", TERMINAL, SECRET, "金额不能为空" }, { "1.234", TERMINAL, SECRET, "请输入有效交易金额" },
				{ "1,5", TERMINAL, SECRET, "请输入有效交易金额" },
				{ "0", TERMINAL, SECRET, "交易金额不能为0" }, { "1", "", SECRET, "终端编号不能为空" }, { "1", TERMINAL, "", "秘钥不能为空" } };
		for (String[] c : cases) {
			pay(c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
		// The sleep and an idle waitFor give any late screen start time to land before the check
		// that none was started.
		Thread.sleep(300);
		waitFor("nothing", () -> true);
		assertNull(shadowOf(caller).getNextStartedActivity());
	}
}
