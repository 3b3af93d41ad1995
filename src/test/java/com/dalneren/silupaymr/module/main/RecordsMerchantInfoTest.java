/*
 * Reads the merchant-info content for the Records.RICH merchant, served by the gateway started
 * once for the class. After the name arrives, the first test checks the masked ID and card
 * numbers, device type, settlement cycle, fee and limits. It also checks that the licence row
 * stays visible while the tax and bank-licence rows are hidden. The second test starts
 * MerchantInfo as its own activity and checks the full credit and debit limit sentences.
 */
package com.dalneren.silupaymr.module.main;

import static com.dalneren.silupaymr.module.funds.Records.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalneren.gateway.Gateway;
import com.dalneren.silupaymr.module.activity.MerchantInfo;
import com.dalneren.silupaymr.module.funds.Records;
import com.dalneren.silupaymr.test.App;
import com.spaytone.mr.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: the merchant's profile, settle account, fees and limits; an individual business hides four licence rows. */
@RunWith(RobolectricTestRunner.class)
public class RecordsMerchantInfoTest {

	@BeforeClass
	public static void gateway() {
		// Runs once before any test in the class, so every test talks to the same gateway.
		Gateway.start();
	}

	@Test
	public void profileAccountFeesAndLimits() {
		MainActivity main = Records.main(Records.RICH);
		View info = Records.row(main, R.id.left_menu_ll04, "商户信息");
		// The fields are filled from the gateway's reply after the row opens, so the test waits
		// for a non-empty name before reading the rest.
		App.waitFor("the merchant", () -> text(info, R.id.merchant_name).length() > 0);
		assertEquals("记录商户", text(info, R.id.merchant_name));
		assertEquals(Records.RICH, text(info, R.id.merchant_no));
		// The masked values keep the first four and last four digits and hide the middle behind
		// asterisks.
		assertEquals("1101 ********** 1234", text(info, R.id.idcard_no));
		assertEquals("联迪M35", text(info, R.id.device_type));
		assertEquals("6222 *********** 5678", text(info, R.id.bankcardno));
		assertEquals("T+1", text(info, R.id.checktime));
		assertEquals("0.38%", text(info, R.id.fee));
		assertEquals("单日≤3笔（同一张信用卡）", text(info, R.id.credit_day));
		assertEquals("单笔≤50000元", text(info, R.id.debit_trade));
		assertEquals(View.VISIBLE, info.findViewById(R.id.merchantlicence).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.ll_tax_no).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.ll_bank_licence).getVisibility());
	}

	@Test
	public void merchantInfoScreenShowsTheLimits() {
		// Called only to log in as RICH, because MerchantInfo is then started directly rather than
		// through the menu.
		Records.main(Records.RICH);
		Activity info = App.start(new Intent(RuntimeEnvironment.getApplication(), MerchantInfo.class));
		View root = info.getWindow().getDecorView();
		App.waitFor("the merchant", () -> text(root, R.id.merchant_name).length() > 0);
		assertEquals("每笔交易不超过20000元，每日交易不超过3笔，每月交易最大金额不超过500000元，每月每个设备最大交易金额不超过200000元。", text(root, R.id.credit_trade));
		assertEquals("每笔交易不超过50000元，每日交易不超过10笔，每月交易最大金额不超过1000000元，每月每个设备最大交易金额不超过500000元。", text(root, R.id.debit_trade));
	}
}
