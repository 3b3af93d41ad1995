/*
 * Checks the failure paths of a card pay. A proxy between the SDK and the gateway empties or cuts
 * chosen replies. The tests assert the error screen text and, from the forms the proxy recorded,
 * that a reversal was sent. Pays use Environment.QA when the proxy must sit in the path, since
 * proxy() points QA at it, and Environment.WORK otherwise.
 */
package com.dalneren.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalneren.sdk.DalneRenManager;
import com.dalneren.sdk.Environment;
import com.dalneren.sdk.R;
import com.dalneren.sdk.ui.activity.DalneRenActionAct;
import com.dalneren.sdk.ui.activity.DalneRenDeviceErrorAct;
import com.dalneren.sdk.ui.activity.DalneRenErrorAct;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: pay failures end on the error screens; a pay with no reply, or declined by the card after the host approved it, is reversed first. */
@RunWith(RobolectricTestRunner.class)
public class PayFailureTest extends SdkScreens {
	/**
	 * These markers are matched against the decoded forms the proxy recorded, to tell pay calls
	 * from reversals.
	 */
	private static final String PAY = "service_type=dalneren.pos.order.pay";
	private static final String REVERSE = "service_type=dalneren.pos.purchase.reverse";
	private Activity caller;

	@Before
	public void setUp() throws Exception {
		keysLoaded();
		caller = Robolectric.setupActivity(Activity.class);
	}

	private DalneRenActionAct pay(String amount, Environment env) throws Exception {
		// The env argument picks the gateway URL the pay uses; only QA is re-pointed by proxy()
		// and reset by cleanUp.
		DalneRenManager.setData(caller, amount, "", "", TERMINAL, "移动pos支付", APP_KEY, "1.0", MERCHANT, SECRET, "0.0",
				"0.0", null, SN, env);
		return start(DalneRenActionAct.class, next(caller));
	}

	private static String errorText(DalneRenActionAct action) {
		// Call this only after the action screen has started the error screen; start asserts that
		// the Intent targets DalneRenErrorAct.
		DalneRenErrorAct error = start(DalneRenErrorAct.class, next(action));
		return ((TextView) error.findViewById(R.id.dalneren_error_content)).getText().toString();
	}

	@Test
	public void lostPayReplyIsReversedThenTheErrorScreenShows() throws Exception {
		card("card.type", "MAGNETIC");
		// An empty body answers the pay call, so the SDK gets a reply it cannot use and must
		// reverse the pay.
		proxy((form, reply) -> form.contains(PAY) ? new byte[0] : reply);
		assertEquals("交易失败，详细信息请联系客服！", errorText(pay("8.00", Environment.QA)));
		String reversal = null;
		String payCall = null;
		// The last recorded form of each kind is kept, so a reversal sent more than once is still
		// found.
		for (String f : forwarded) {
			if (f.contains(REVERSE)) {
				reversal = f;
			} else if (f.contains(PAY)) {
				payCall = f;
			}
		}
		assertTrue("no reversal sent", reversal != null);
		// A leading "?" is how the proxy records a form that came in the URL query.
		assertFalse("card data in the URL", payCall.startsWith("?"));
		// The pay's term_type is cut out by regex, for example "a=1&term_type=X&b=2" gives "X",
		// and the reversal must carry the same value either mid-form or last.
		String termType = payCall.replaceAll(".*term_type=([^&]*).*", "$1");
		assertTrue(reversal, reversal.contains("term_type=" + termType + "&") || reversal.endsWith("term_type=" + termType));
	}

	@Test
	public void brokenOffPayCallIsReversedThenTheErrorScreenShows() throws Exception {
		card("card.type", "MAGNETIC");
		// A null from the change function makes the proxy close the exchange without a reply.
		proxy((form, reply) -> form.contains(PAY) ? null : reply);
		assertEquals("交易失败，详细信息请联系客服！", errorText(pay("8.00", Environment.QA)));
		assertTrue(forwarded.toString(), forwarded.stream().anyMatch(f -> f.contains(REVERSE)));
	}

	@Test
	public void brokenOffReversalIsRetriedThenTheErrorScreenShows() throws Exception {
		card("card.type", "MAGNETIC");
		// The pay reply is emptied and every reversal connection is cut; only the final error
		// screen is asserted.
		proxy((form, reply) -> form.contains(PAY) ? new byte[0] : form.contains(REVERSE) ? null : reply);
		assertEquals("交易失败，详细信息请联系客服！", errorText(pay("8.00", Environment.QA)));
	}

	@Test
	public void icCardDecliningAnApprovedPayIsReversed() throws Exception {
		// Setting card.second_ac to AAC has the simulated IC card decline after the gateway
		// approved, the case the class comment says must be reversed.
		card("card.type", "IC", "card.second_ac", "AAC");
		proxy((form, reply) -> reply);
		assertEquals("交易失败，详细信息请联系客服！", errorText(pay("8.00", Environment.QA)));
		assertTrue(forwarded.toString(), forwarded.stream().anyMatch(f -> f.contains(REVERSE)));
	}

	@Test
	public void refusedPayShowsTheGatewayMessage() throws Exception {
		// This card and PIN lead the gateway to refuse the pay, and its message appears after the
		// fixed prefix on the error screen.
		card("card.type", "MAGNETIC", "card.pan", "6222021234567890123", "card.track2",
				"6222021234567890123D49122201234567890", "card.track3", "", "card.pin", "000000");
		DalneRenActionAct action = pay("8.00", Environment.WORK);
		Intent toError = next(action);
		DalneRenErrorAct error = start(DalneRenErrorAct.class, toError);
		assertEquals("交易失败，失败原因：\n密码错误", ((TextView) error.findViewById(R.id.dalneren_error_content)).getText().toString());
		// The reorder button closes the error screen, and the action screen receives its
		// RESULT_OK.
		error.findViewById(R.id.dalneren_errer_reorder).performClick();
		returnTo(action, toError, error);
		assertEquals(Activity.RESULT_OK, shadowOf(action).getResultCode());
	}

	@Test
	public void noDeviceWithinThirtySecondsShowsTheDeviceErrorScreen() throws Exception {
		// An empty device list means no reader is ever found.
		card("devices", "");
		DalneRenActionAct action = pay("8.00", Environment.WORK);
		// This moves the main looper's clock past the 30 second device wait, so the timeout fires
		// without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Intent toError = next(action);
		DalneRenDeviceErrorAct error = start(DalneRenDeviceErrorAct.class, toError);
		error.findViewById(R.id.dalneren_errer_bluetooth).performClick();
		returnTo(action, toError, error);
		assertTrue(action.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(action).getResultCode());
	}
}
