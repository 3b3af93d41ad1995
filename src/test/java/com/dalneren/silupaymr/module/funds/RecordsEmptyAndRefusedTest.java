/*
 * Opens the record, funds and merchant screens twice. The first test uses the EMPTY merchant and
 * checks each screen's empty-state text, the zero amounts and that the licence block is gone. The
 * second uses RICH, then stores a bad key so the gateway refuses every request. Each screen must
 * then show the gateway's 签名验证失败 as a tip.
 */
package com.dalneren.silupaymr.module.funds;

import static com.dalneren.silupaymr.module.funds.Records.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dalneren.gateway.Gateway;
import com.dalneren.silupaymr.module.main.MainActivity;
import com.dalneren.silupaymr.test.App;
import com.spaytone.mr.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The record, funds and merchant screens of jobs 1 to 4 with nothing to show, then refused by the gateway. */
@RunWith(RobolectricTestRunner.class)
public class RecordsEmptyAndRefusedTest {

	@BeforeClass
	public static void gateway() {
		Gateway.start();
	}

	@Test
	public void emptyListsShowTheirEmptyTexts() {
		MainActivity main = Records.main(Records.EMPTY);
		// The first content screen after login carries the title icon that opens the collect
		// records.
		Records.shown(main).findViewById(R.id.public_title_right_view).performClick();
		Records.assertEmpty(App.next(main), "暂无记录");

		View stats = Records.row(main, R.id.left_menu_ll02, "交易管理");
		assertEquals("0.0元", text(stats, R.id.amount_success));
		stats.findViewById(R.id.trade_detail).performClick();
		// The trade detail screen shows the same empty text as the collect records.
		Records.assertEmpty(App.next(main), "暂无记录");

		View funds = Records.row(main, R.id.left_menu_ll03, "资金管理");
		App.waitFor("the account", () -> text(funds, R.id.amount_tv).endsWith("元"));
		assertEquals("0.00元", text(funds, R.id.amount_tv));
		funds.findViewById(R.id.fund_history).performClick();
		Records.assertEmpty(App.next(main), "暂无记录");
		funds.findViewById(R.id.freeze_history).performClick();
		Records.assertEmpty(App.next(main), "暂无冻结记录");
		funds.findViewById(R.id.withdraw_history).performClick();
		Records.assertEmpty(App.next(main), "暂无提现记录");

		// a natural person has no licences at all
		View info = Records.row(main, R.id.left_menu_ll04, "商户信息");
		App.waitFor("the merchant", () -> text(info, R.id.merchant_name).length() > 0);
		// GONE rather than INVISIBLE, so the block takes no space.
		assertEquals(View.GONE, info.findViewById(R.id.merchantlicence).getVisibility());
	}

	@Test
	public void refusalsShowTheGatewaysMessage() {
		MainActivity main = Records.main(Records.RICH);
		// Opened while the key still works, so this view can be reused for the trade detail link
		// later.
		View stats = Records.row(main, R.id.left_menu_ll02, "交易管理");
		Records.badKey();
		// Clears any earlier toast so the tip below comes from the funds screen's own load.
		ShadowToast.reset();
		View funds = Records.row(main, R.id.left_menu_ll03, "资金管理");
		assertEquals("签名验证失败", Records.tip());
		for (int link : new int[] {R.id.fund_history, R.id.freeze_history, R.id.withdraw_history}) {
			funds.findViewById(link).performClick();
			// App.next returns the history screen just started; its load under the bad key
			// produces the tip.
			App.next(main);
			assertEquals("签名验证失败", Records.tip());
		}
		Records.row(main, R.id.left_menu_ll04, "商户信息");
		assertEquals("签名验证失败", Records.tip());
		Records.row(main, R.id.left_menu_ll02, "交易管理");
		// Discards any toast from reopening the stats row, so the next tip belongs to the trade
		// detail screen.
		ShadowToast.reset();
		stats.findViewById(R.id.trade_detail).performClick();
		App.next(main);
		assertEquals("签名验证失败", Records.tip());
		// Returning to the collect row reaches its title icon, which opens the collect records.
		Records.row(main, R.id.left_menu_ll01, "收款").findViewById(R.id.public_title_right_view).performClick();
		App.next(main);
		assertEquals("签名验证失败", Records.tip());
	}
}
