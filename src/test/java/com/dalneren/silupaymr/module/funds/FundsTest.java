/*
 * Tests the funds screen and its three histories for the seeded RICH merchant, against the Gateway
 * started once per class. It checks the balance, the frozen amount and one month of the diagram.
 * It then opens the fund, frozen and settle histories in turn and pages each to its end with
 * Records.nextPages. A refresh must reload the first page so that paging reaches the same totals
 * again, and a refused refresh must not disturb paging.
 */
package com.dalneren.silupaymr.module.funds;

import static com.dalneren.silupaymr.module.funds.Records.records;
import static com.dalneren.silupaymr.module.funds.Records.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalneren.gateway.Gateway;
import com.dalneren.silupaymr.module.main.MainActivity;
import com.dalneren.silupaymr.test.App;
import com.dalneren.silupaymr.util.CommonPreference;
import com.dalneren.silupaymr.view.FundsDiagram;
import com.spaytone.mr.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 3: the funds screen and its fund, frozen and settle histories. */
@RunWith(RobolectricTestRunner.class)
public class FundsTest {

	@BeforeClass
	public static void gateway() {
		Gateway.start();
	}

	@Test
	public void balanceDiagramAndHistories() {
		MainActivity main = Records.main(Records.RICH);
		View funds = Records.row(main, R.id.left_menu_ll03, "资金管理");
		App.waitFor("the account", () -> text(funds, R.id.amount_tv).endsWith("元"));
		assertEquals("21.68元", text(funds, R.id.amount_tv));
		assertEquals("80.00元", text(funds, R.id.freezen_amount_tv));
		// The diagram's monthly values are read by reflection; index 5 is the sixth value.
		List<Float> months = ReflectionHelpers.getField(funds.findViewById(R.id.fundsView), "fundsList");
		assertEquals(180f, months.get(5), 0.001f);

		funds.findViewById(R.id.fund_history).performClick();
		FundHistory fund = (FundHistory) App.next(main);
		ListView list = fund.findViewById(R.id.list);
		App.waitFor("the account history", () -> list.getAdapter() != null);
		assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), text(list, 0, R.id.mounth));
		assertEquals("380.00", text(list, 0, R.id.income));
		assertEquals("10.68", text(list, 0, R.id.out));
		// The first page's record count, to compare with what a refresh brings back.
		int first = records(list);
		Records.nextPages(list);
		// All pages together hold 72 records for RICH.
		assertEquals(72, records(list));
		ListAdapter paged = list.getAdapter();
		fund.onRefresh();
		// A refresh installs a new adapter, so a change in adapter identity marks the reload as
		// done.
		App.waitFor("the refresh", () -> list.getAdapter() != paged);
		assertEquals(first, records(list));

		funds.findViewById(R.id.freeze_history).performClick();
		FrozenRecord frozen = (FrozenRecord) App.next(main);
		ListView frozenList = frozen.findViewById(R.id.listview);
		App.waitFor("the frozen records", () -> frozenList.getAdapter() != null);
		// The frozen count label is compared with the raw row count, since this list is counted by
		// getCount and not by Records.records.
		assertEquals(frozenList.getAdapter().getCount() + "笔", text(frozen.getWindow().getDecorView(), R.id.frozen));
		assertEquals("5.00元", text(frozenList, 0, R.id.frozen_amount));
		Records.nextPages(frozenList);
		assertEquals(16, frozenList.getAdapter().getCount());
		// a refresh lets the next pages load again
		ListAdapter frozenPaged = frozenList.getAdapter();
		frozen.onRefresh();
		App.waitFor("the refresh", () -> frozenList.getAdapter() != frozenPaged);
		Records.nextPages(frozenList);
		// Paging after the refresh again stops at 16 rows, so no page is lost or loaded twice.
		assertEquals(16, frozenList.getAdapter().getCount());

		funds.findViewById(R.id.withdraw_history).performClick();
		SettleHistory settles = (SettleHistory) App.next(main);
		ListView settleList = settles.findViewById(R.id.list);
		App.waitFor("the settles", () -> settleList.getAdapter() != null);
		assertEquals("本月", text(settleList, 0, R.id.text1));
		assertEquals("实收 200.00元（共计10笔）", text(settleList, 0, R.id.text2));
		// a refused refresh leaves the next page the second one
		CommonPreference p = CommonPreference.getInstance();
		// Kept so that signing can be restored after the refusal below.
		String key = p.getSecretKey();
		Records.badKey();
		settles.onRefresh();
		assertEquals("签名验证失败", Records.tip());
		// Only the secret key changes back; the other login fields are read back unchanged.
		p.login(p.getMerchantName(), p.getMerchantNo(), p.getTerminalInfo(), p.getAppKey(), p.getPassword(), key, "");
		Records.nextPages(settleList);
		// Paging after the refused refresh still reaches all 17 settle records.
		assertEquals(17, records(settleList));
		ListAdapter firstPage = settleList.getAdapter();
		settles.onRefresh();
		App.waitFor("the refresh", () -> settleList.getAdapter() != firstPage);
		// after a refresh the next page is the second one
		Records.nextPages(settleList);
		// Again 17 records, so paging from the refreshed first page skips and repeats nothing.
		assertEquals(17, records(settleList));
	}
}
