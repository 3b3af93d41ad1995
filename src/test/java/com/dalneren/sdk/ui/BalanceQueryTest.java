package com.dalneren.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.dalneren.sdk.DalneRenManager;
import com.dalneren.sdk.R;
import com.dalneren.sdk.ui.activity.BalanceQueryResultAct;
import com.dalneren.sdk.ui.activity.DalneRenActionAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: balance query, card and PIN, then the result screen. */
@RunWith(RobolectricTestRunner.class)
public class BalanceQueryTest extends SdkScreens {

	@Test
	public void queryShowsBalanceBankAndMaskedCard() throws Exception {
		keysLoaded();
		card("card.type", "MAGNETIC");
		Activity caller = Robolectric.setupActivity(Activity.class);
		DalneRenManager.queryBalance(caller, TERMINAL, APP_KEY, "1.0", MERCHANT, SECRET, "0.0", "0.0", SN);
		DalneRenActionAct action = start(DalneRenActionAct.class, next(caller));
		BalanceQueryResultAct result = start(BalanceQueryResultAct.class, next(action));
		assertTrue(text(result, R.id.balance).matches("\\d+\\.\\d{2}元"));
		assertTrue(text(result, R.id.bank_name).length() > 0);
		String pan = cardValue("card.pan");
		String shown = text(result, R.id.card_no);
		assertTrue(shown, shown.startsWith(pan.substring(0, 4)) && shown.endsWith(pan.substring(pan.length() - 4)));
		assertTrue(shown, shown.contains("*"));
		result.findViewById(R.id.dalneren_success_complete).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
		assertTrue(shadowOf(result).getResultIntent().getStringExtra("RESULT").contains("balance"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
