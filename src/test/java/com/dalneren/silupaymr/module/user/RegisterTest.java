/*
 * Drives the merchant registration screen from the login screen through its five ViewPager pages,
 * checking each page's validation toast before filling it in, then checks the application the
 * gateway stored. kept reads the gateway's private store by reflection, so the test can see the
 * verification codes it issued and the applications it keeps. The run first requests a code for a
 * second number and later types that wrong code, so the final submission is refused and nothing is
 * stored. It then steps back to the captcha page, types the right code, walks forward again and
 * checks the fields of the last stored application.
 */
package com.dalneren.silupaymr.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dalneren.gateway.Gateway;
import com.dalneren.silupaymr.test.App;
import com.spaytone.mr.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6: register a merchant in five steps; the gateway stores the application. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * MOBILE is the number the application is finally sent with; OTHER_MOBILE only gets a code
	 * whose later use must be refused.
	 */
	private static final String MOBILE = "13900000002";
	private static final String OTHER_MOBILE = "13900000003";

	/**
	 * Starts the gateway before any test in the class, so the codes and applications land in its
	 * store.
	 */
	@BeforeClass
	public static void gateway() {
		Gateway.start();
	}

	/** What the gateway replacement keeps in place of the SMS and the merchant office. */
	@SuppressWarnings("unchecked")
	private static <T> T kept(String name) throws Exception {
		// Reads Gateway's static store field, then the named field of that object. The cast is
		// unchecked, so a wrong type parameter fails only where the caller uses the value.
		Field store = Gateway.class.getDeclaredField("store");
		store.setAccessible(true);
		Object s = store.get(null);
		Field f = s.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(s);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Picks the merchant type on step 3 and goes on to step 4. */
	private static void pickType(Activity register, ViewPager pager, int index) {
		// The list appears asynchronously, so the test waits for it before clicking. Index 0 picks
		// the type that shows ll_person and index 2 the one that shows ll_qiye, as the assertions
		// below check.
		App.waitFor("the type list", () -> register.findViewById(android.R.id.list) != null);
		((ListView) register.findViewById(android.R.id.list)).performItemClick(null, index, index);
		register.findViewById(R.id.btn_register).performClick();
		// getCurrentItem is zero-based, so 3 is the fourth page.
		App.waitFor("step 4", () -> pager.getCurrentItem() == 3);
	}

	@Test
	public void fiveStepsThenTheGatewayStoresTheApplication() throws Exception {
		Activity login = App.toLogin();
		login.findViewById(R.id.register).performClick();
		Activity register = App.next(login);
		ViewPager pager = (ViewPager) register.findViewById(R.id.dalneren_action_viewpager);
		View next = register.findViewById(R.id.btn_register);

		// A first click with the mobile field empty must only show the empty-number toast.
		next.performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.mobile, OTHER_MOBILE);
		// With a number typed but the agreement unchecked, the pager must stay on page 0.
		next.performClick();
		assertEquals(0, pager.getCurrentItem());
		((CheckBox) register.findViewById(R.id.agreement_check)).setChecked(true);
		next.performClick();
		// Waits until the gateway has issued a code for OTHER_MOBILE. Back then returns to page 0,
		// so the number can be changed to MOBILE and a second code requested.
		App.waitFor("the other number's code", () -> Gateway.verifyCode(OTHER_MOBILE) != null);
		register.onBackPressed();
		type(register, R.id.mobile, MOBILE);
		next.performClick();
		assertEquals(1, pager.getCurrentItem());
		App.waitFor("the verify code", () -> Gateway.verifyCode(MOBILE) != null);

		// Types the other number's code on purpose. This page accepts it; the gateway refuses it
		// only at the final submission.
		type(register, R.id.captcha, Gateway.verifyCode(OTHER_MOBILE));
		type(register, R.id.agentid, "APPKEY0001");
		type(register, R.id.merchant_name, "新开小店");
		type(register, R.id.addrs, "深圳市南山区测试路2号");
		next.performClick();
		// The toast asks for the business scope, the one field on this page still empty.
		assertEquals("请输入您营业执照上的经营范围", ShadowToast.getTextOfLatestToast());
		type(register, R.id.bussness_scope, "日用百货");
		type(register, R.id.device_no, "20140822");
		next.performClick();

		// Picking index 2, going back, then picking 0 checks that switching type hides ll_qiye
		// again. The org_code "" assertion below shows that the organisation number typed
		// meanwhile is not sent.
		pickType(register, pager, 2);
		assertEquals(View.VISIBLE, register.findViewById(R.id.ll_qiye).getVisibility());
		type(register, R.id.orgnize_no, "99999999-9");
		register.onBackPressed();
		pickType(register, pager, 0);
		assertEquals(View.VISIBLE, register.findViewById(R.id.ll_person).getVisibility());
		assertEquals(View.GONE, register.findViewById(R.id.ll_qiye).getVisibility());
		type(register, R.id.name_p, "李四");
		type(register, R.id.id_card_no_p, "440301199001011234");
		next.performClick();

		// Also waits for ll_bankname, because page 5 is built asynchronously.
		App.waitFor("step 5", () -> pager.getCurrentItem() == 4 && register.findViewById(R.id.ll_bankname) != null);
		next.performClick();
		assertEquals("请选择开户行名称", ShadowToast.getTextOfLatestToast());
		// The bank list is started for a result. The test starts that activity itself, picks row 0
		// and hands its result intent back to register by hand, because Robolectric does not
		// deliver results between activities.
		register.findViewById(R.id.ll_bankname).performClick();
		Intent toBanks = App.nextIntent(register);
		Activity banks = App.start(toBanks);
		((ListView) banks.findViewById(R.id.act_list)).performItemClick(null, 0, 0);
		shadowOf(register).receiveResult(toBanks, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
		register.findViewById(R.id.ll_city).performClick();
		Intent toArea = App.nextIntent(register);
		// The area screen is never started; its result is built with the province, city and area
		// extras, and the codes reappear as province and city in the stored application.
		Intent area = new Intent().putExtra("PROV_CODE", "440000").putExtra("PROV_NAME", "广东省").putExtra("CITY_CODE", "440300")
				.putExtra("CITY_NAME", "深圳市").putExtra("AREA_CODE", "440305").putExtra("AREA_NAME", "南山区");
		shadowOf(register).receiveResult(toArea, Activity.RESULT_OK, area);
		type(register, R.id.subbankname, "中国工商银行深圳南山支行");
		type(register, R.id.bankno, "6222020200099998888");
		// Holds the store's live list, so its size after the refused send shows whether anything
		// was added.
		List<Map<String, String>> applications = kept("applications");
		int before = applications.size();
		next.performClick();
		// The refusal comes as the wrong-code toast. The unchanged size shows the refused
		// application was not stored.
		App.waitFor("the code's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, applications.size());

		// Three presses of back go from page index 4 to index 1, the captcha page; three presses
		// of next return to index 4 with the other fields still filled.
		for (int page = 4; page > 1; page--) {
			register.onBackPressed();
		}
		type(register, R.id.captcha, Gateway.verifyCode(MOBILE));
		for (int page = 1; page < 4; page++) {
			next.performClick();
		}
		App.waitFor("step 5", () -> pager.getCurrentItem() == 4);
		next.performClick();

		// The dialog tagged COMMONDIALOG appears only after the gateway has answered, so by then
		// the application is in the store.
		App.waitFor("the gateway's answer", () -> ((Register) register).getSupportFragmentManager().findFragmentByTag("COMMONDIALOG") != null);
		// The last element is the application this submission added.
		Map<String, String> sent = applications.get(applications.size() - 1);
		assertNotNull(sent);
		assertEquals(MOBILE, sent.get("mobile"));
		// PERSON follows from picking index 0 last; real_name comes from name_p.
		assertEquals("PERSON", sent.get("merchant_type"));
		assertEquals("李四", sent.get("real_name"));
		assertEquals("", sent.get("org_code"));
		assertEquals("ICBC", sent.get("bank_name"));
		assertEquals("440000", sent.get("province"));
		assertEquals("440300", sent.get("city"));
		assertEquals("对公", sent.get("act_type"));
		assertEquals("6222020200099998888", sent.get("card_no"));
		assertEquals("APPKEY0001", sent.get("app_key"));
	}
}
