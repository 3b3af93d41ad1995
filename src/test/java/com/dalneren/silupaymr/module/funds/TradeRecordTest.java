/*
 * Tests the collect records screen opened from the collect screen's title icon. The first test
 * uses the RICH merchant. It checks today's summary header, the rows below it and the 30-day
 * header, pages to the end, and checks that a refresh returns to the first page. It also checks
 * the WeChat filter in the title popup. The second test reaches the main screen through App.toMain
 * and checks a card trade that has no card type.
 */
package com.dalneren.silupaymr.module.funds;

import static com.dalneren.silupaymr.module.funds.Records.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalneren.gateway.Gateway;
import com.dalneren.silupaymr.entry.TrxRecord;
import com.dalneren.silupaymr.module.funds.adapter.Item;
import com.dalneren.silupaymr.module.main.MainActivity;
import com.dalneren.silupaymr.test.App;
import com.spaytone.mr.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the collect records behind the collect screen's title icon. */
@RunWith(RobolectricTestRunner.class)
public class TradeRecordTest {

	@BeforeClass
	public static void gateway() {
		Gateway.start();
	}

	/**
	 * Unlike Records.records, this counts only record rows whose status is SUCCESS, so headers and
	 * any other status are skipped.
	 */
	static int records(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Item item = (Item) list.getAdapter().getItem(i);
			n += item.getType() == Item.ITEM && "SUCCESS".equals(((TrxRecord) item.getText()).getTrx_status()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void sumsListFilterRefreshAndNextPage() {
		MainActivity main = Records.main(Records.RICH);
		Records.shown(main).findViewById(R.id.public_title_right_view).performClick();
		TradeRecord screen = (TradeRecord) App.next(main);
		ListView list = screen.findViewById(R.id.list);
		App.waitFor("the records", () -> list.getAdapter() != null);
		// Row 0 is the summary header, not a trade.
		assertEquals("今日汇总", text(list, 0, R.id.text1));
		assertEquals("实收 180.00元（共计3笔）", text(list, 0, R.id.text2));
		// today's successful trades, newest first, then the 30 days' header
		assertEquals("尾号0123", text(list, 3, R.id.card_no));
		// The leading spaces are part of the text the row shows.
		assertEquals("    借记卡", text(list, 3, R.id.card_type));
		assertEquals("+100.00元", text(list, 3, R.id.trade_amount));
		assertEquals("收款成功", text(list, 3, R.id.trade_state));
		assertEquals("微信用户(5678)", text(list, 2, R.id.card_no));
		assertEquals("最近30天", text(list, 4, R.id.text1));
		// RICH's older trades are 40 to 55 days old, outside the 30 days, so this sum equals
		// today's: 180.00 over 3 trades.
		assertEquals("实收 180.00元（共计3笔）", text(list, 4, R.id.text2));

		Records.nextPages(list);
		// All pages together hold 19 successful records.
		assertEquals(19, records(list));

		ListAdapter paged = list.getAdapter();
		screen.onRefresh();
		App.waitFor("the refresh", () -> list.getAdapter() != paged);
		assertEquals("今日汇总", text(list, 0, R.id.text1));
		// A refresh brings back only the first page, so fewer than 19 remain.
		assertTrue(records(list) < 19);

		screen.findViewById(R.id.public_title_right_view).performClick();
		// The filter popup is taken from the application shadow as the latest PopupWindow shown.
		PopupWindow choose = shadowOf(screen.getApplication()).getLatestPopupWindow();
		choose.getContentView().findViewById(R.id.popup_wechat).performClick();
		// The WeChat filter leaves one header and one record, so the count is 2.
		App.waitFor("the WeChat records", () -> list.getAdapter().getCount() == 2);
		assertEquals("实收 50.00元（共计1笔）", text(list, 0, R.id.text2));
		assertEquals("+50.00元", text(list, 1, R.id.trade_amount));
	}

	@Test
	public void cardTradeWithNoCardType() {
		MainActivity main = (MainActivity) App.toMain();
		Records.shown(main).findViewById(R.id.public_title_right_view).performClick();
		// App.next gives the collect records screen opened by the title icon.
		ListView list = App.next(main).findViewById(R.id.list);
		App.waitFor("the records", () -> list.getAdapter() != null);
		// the gateway gives no card type for the oldest card trade
		assertEquals("尾号1234", text(list, 4, R.id.card_no));
		assertEquals("", text(list, 4, R.id.card_type));
	}
}
