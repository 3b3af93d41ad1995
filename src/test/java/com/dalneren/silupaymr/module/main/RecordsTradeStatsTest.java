/*
 * Walks the trade-management screen for the Records.RICH merchant. It checks the success and
 * failure totals, then the status pie counting all six trades this month, then the category pie
 * counting only the three successful ones. The trade list opens as TradeDetailList, and three of
 * its rows are opened as detail screens. The first is a debit-card trade with the card-type row
 * shown. The second is a scan-pay trade with an account label and the card-type row hidden. The
 * third is a refused scan pay shown in the failure colour.
 */
package com.dalneren.silupaymr.module.main;

import static com.dalneren.silupaymr.module.funds.Records.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalneren.gateway.Gateway;
import com.dalneren.silupaymr.module.funds.Records;
import com.dalneren.silupaymr.module.funds.TradeDetailList;
import com.dalneren.silupaymr.test.App;
import com.spaytone.mr.R;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: trade statistics, both pies, the trade list and one trade's detail. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTradeStatsTest {

	@BeforeClass
	public static void gateway() {
		Gateway.start();
	}

	@Test
	public void statisticsListAndDetails() {
		MainActivity main = Records.main(Records.RICH);
		View stats = Records.row(main, R.id.left_menu_ll02, "交易管理");
		// Calendar.MONTH counts from 0, so 1 is added to match the month in the pie titles.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// Of the six trades, the successful ones total 180.0 and the failed ones 60.0.
		assertEquals("180.0元", text(stats, R.id.amount_success));
		assertEquals("60.0元", text(stats, R.id.amount_fail));
		// The pie's count view appears only after the chart is drawn, so the test waits for it to
		// exist.
		App.waitFor("the status pie", () -> stats.findViewById(R.id.count) != null);
		assertEquals(month + "月交易数据统计6笔", text(stats, R.id.count));
		stats.findViewById(R.id.fenbu).performClick();
		// Tapping fenbu switches to the category pie, whose title the test polls for by its
		// prefix.
		App.waitFor("the category pie", () -> text(stats, R.id.count).startsWith(month + "月成功交易数据分布"));
		// The category pie counts only successful trades, here 3 of the 6.
		assertEquals(month + "月成功交易数据分布：3笔", text(stats, R.id.count));

		stats.findViewById(R.id.trade_detail).performClick();
		TradeDetailList trades = (TradeDetailList) App.next(main);
		ListView list = trades.findViewById(R.id.list);
		// The adapter is set only once the trades have arrived.
		App.waitFor("the trades", () -> list.getAdapter() != null);
		// today's six trades under today's header, the newest first
		assertEquals("交易失败", text(list, 3, R.id.trade_state));
		assertEquals("支付中", text(list, 2, R.id.trade_state));

		// The clicked view may be null because only the position matters to the list's click
		// handling. Position 6 is the oldest trade, a debit-card trade.
		list.performItemClick(null, 6, 0);
		Activity card = App.next(trades);
		assertEquals("6222 *********** 0123", text(card.getWindow().getDecorView(), R.id.cardno));
		assertEquals("借记卡", text(card.getWindow().getDecorView(), R.id.card_type));
		assertEquals("交易成功", text(card.getWindow().getDecorView(), R.id.tradestate2));
		assertEquals(View.VISIBLE, card.findViewById(R.id.kazhong).getVisibility());

		list.performItemClick(null, 5, 0);
		Activity wechat = App.next(trades);
		assertEquals("微信用户(5678)", text(wechat.getWindow().getDecorView(), R.id.cardno));
		assertEquals("支付账号", text(wechat.getWindow().getDecorView(), R.id.yhkh));
		assertEquals("微信支付", text(wechat.getWindow().getDecorView(), R.id.bankname));
		assertEquals(View.GONE, wechat.findViewById(R.id.kazhong).getVisibility());

		// a refused scan pay reads as the list shows it, in the failure colour
		list.performItemClick(null, 3, 0);
		Activity refused = App.next(trades);
		assertEquals("交易失败", text(refused.getWindow().getDecorView(), R.id.tradestate2));
		// The state text uses the opaque colour 0xffdc5454, with an alpha of ff, for a failure.
		assertEquals(0xffdc5454, ((TextView) refused.findViewById(R.id.tradestate)).getCurrentTextColor());
	}
}
