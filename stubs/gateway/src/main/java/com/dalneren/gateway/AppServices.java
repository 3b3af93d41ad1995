/*
 * Part of the stand-in for the POS gateway server (see Gateway.java): the merchant services the
 * app sends (gaps/app.md §6): login, register and its verify code, merchant, account and trade
 * queries, fund, frozen and settle histories, password and settle-info changes, scan pay.
 * Scan pay: the trade starts INIT; the first trade-detail query settles it, FAIL when the payer's
 * auth_code starts with "0", else SUCCESS.
 */
package com.dalneren.gateway;

import static com.dalneren.gateway.Gateway.empty;
import static com.dalneren.gateway.Gateway.fail;
import static com.dalneren.gateway.Gateway.map;
import static com.dalneren.gateway.Gateway.ok;

import com.dalneren.gateway.Gateway.Req;
import com.dalneren.gateway.Store.Entry;
import com.dalneren.gateway.Store.Frozen;
import com.dalneren.gateway.Store.Merchant;
import com.dalneren.gateway.Store.Settle;
import com.dalneren.gateway.Store.Trade;
import com.dalneren.sdk.utils.encrypt.des3.Des3Util;
import com.dalneren.silupaymr.module.funds.adapter.Trx_Type;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class AppServices {

	static final String LOGIN = "dalneren.pos.merchant.login";
	static final String REGISTER = "dalneren.pos.merchant.register";
	static final String VERIFY_CODE = "dalneren.pos.verifycode.send";
	/** The fixed key the login screen encodes the password with. */
	private static final String LOGIN_PWD_KEY = "REPLACE_WITH_24_BYTE_KEY";

	private AppServices() {
	}

	/** Services signed with the app's default key, before a merchant is known. */
	static Map<String, Object> beforeLogin(String type, Req r) {
		Store store = Gateway.store;
		if (LOGIN.equals(type)) {
			Merchant m = store.merchant(r.get("merchant_no"));
			if (m == null || !m.password.equals(Des3Util.decode(LOGIN_PWD_KEY, r.get("login_pwd")))) {
				return fail("1003", "商户号或密码错误");
			}
			Map<String, Object> res = ok("登录成功");
			res.putAll(map("merchant_no", m.merchant_no, "merchant_name", m.merchant_name, "app_key", m.app_key,
					"key_value", m.key_value, "term_type", m.deviceList(), "terminal_more", m.deviceList()));
			return res;
		}
		if (VERIFY_CODE.equals(type)) {
			if (empty(r.get("mobile"))) {
				return fail("1015", "手机号不能为空");
			}
			String code = Store.digits(6);
			store.codes.put(r.get("mobile"), code);
			// The code only reaches this log line and Gateway.verifyCode. Unlike a real gateway,
			// which texts it to the phone, this stub sends no SMS.
			Gateway.log("验证码短信 " + r.get("mobile") + "：" + code);
			return ok("验证码已发送");
		}
		if (empty(r.get("verify_code")) || !store.codes.remove(r.get("mobile"), r.get("verify_code"))) {
			return fail("1013", "验证码错误");
		}
		// The application is only kept in memory. Although the answer says it awaits review,
		// nothing in the stub ever reviews it or turns it into a merchant.
		store.applications.add(r.all());
		Gateway.log("注册申请 " + r.get("merchant_name"));
		return ok("注册申请已提交，请等待审核");
	}

	/** The answer to an app service, or null when the type is not one of them. */
	static Map<String, Object> serve(String type, Merchant m, Req r) {
		switch (type) {
		case "dalneren.pos.merchant.query":
			return merchant(m);
		case "dalneren.pos.account.query":
			return account(m);
		case "dalneren.pos.trxstat.query":
			return trxStat(m);
		case "dalneren.pos.trxrecord.query":
			return trxRecord(m, r);
		case "dalneren.pos.trxdetail.query":
			return trxDetail(m, r);
		case "dalneren.pos.acthistory.query":
			return actHistory(m, r);
		case "dalneren.pos.frozenhistory.query":
			List<Object> frozen = new ArrayList<>();
			for (Frozen f : Store.page(Store.newestFirst(m.frozen, f -> f.trx_time), r.get("current_page"))) {
				frozen.add(map("frozen_amount", f.frozen_amount, "frozen_serial_no", f.frozen_serial_no, "frozen_desc",
						f.frozen_desc, "trx_time", f.trx_time));
			}
			return with("merchant_no", m.merchant_no, "frozen_history", frozen);
		case "dalneren.pos.settlehistory.query":
			return settleHistory(m, r);
		case "dalneren.pos.password.modify":
			return password(m, r);
		case "dalneren.pos.settleinfo.modify":
			return settleInfo(m, r);
		case "dalneren.pos.scan.pay":
			return scanPay(m, r);
		default:
			return null;
		}
	}

	private static Map<String, Object> with(Object... kv) {
		Map<String, Object> res = ok("查询成功");
		res.putAll(map(kv));
		return res;
	}

	private static Map<String, Object> merchant(Merchant m) {
		Map<String, Object> res = with("merchant_no", m.merchant_no, "merchant_name", m.merchant_name, "merchant_type",
				m.merchant_type, "real_name", m.real_name, "cred_no", Des3Util.encode(m.key_value, m.cred_no), "biz_scope",
				m.biz_scope, "addr", m.addr, "post_code", m.post_code, "phone", m.phone, "mobile", m.mobile, "email",
				m.email, "term_type", m.terminals.get(0).term_type, "terminal_no", m.terminals.get(0).terminal_no,
				"bank_name", m.bank_name, "act_type", m.act_type, "bank_branch", m.bank_branch, "card_no",
				Des3Util.encode(m.key_value, m.card_no), "settle_cycle", m.settle_cycle, "min_settle_amt",
				m.min_settle_amt, "biz_license_no", m.biz_license_no, "tax_reg_card_no", m.tax_reg_card_no, "org_code",
				m.org_code, "account_permit_no", m.account_permit_no, "finacial_reg_cert", m.finacial_reg_cert);
		List<Object> channel = new ArrayList<>();
		channel.add(map("channel_name", m.channel_name, "rate", m.rate, "trx_limit", m.trx_limit));
		res.put("channel", channel);
		return res;
	}

	private static BigDecimal sales(Merchant m, String timePrefix) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Trade t : m.trades) {
			if ("SUCCESS".equals(t.trx_status) && t.trx_time.startsWith(timePrefix)) {
				sum = sum.add(new BigDecimal(t.trx_amount));
			}
		}
		return sum;
	}

	private static Map<String, Object> account(Merchant m) {
		Map<String, String> months = new LinkedHashMap<>();
		for (int i = 5; i >= 0; i--) {
			YearMonth month = YearMonth.now().minusMonths(i);
			months.put(month.format(DateTimeFormatter.ofPattern("yyyyMM")), Store.money(sales(m, month.toString())));
		}
		return with("merchant_no", m.merchant_no, "balance", Store.money(m.balance()), "frozen_amount",
				Store.money(m.frozenAmount()), "month_sale_amount", months);
	}

	/** This month's trades by status, and its successful ones by category. */
	private static Map<String, Object> trxStat(Merchant m) {
		String month = YearMonth.now().toString();
		int all = 0, suc = 0, init = 0, failed = 0, cancel = 0, pos = 0, wechat = 0, alipay = 0;
		BigDecimal sucAmount = BigDecimal.ZERO, cancelAmount = BigDecimal.ZERO;
		for (Trade t : m.trades) {
			if (!t.trx_time.startsWith(month)) {
				continue;
			}
			all++;
			switch (t.trx_status) {
			case "SUCCESS":
				suc++;
				sucAmount = sucAmount.add(new BigDecimal(t.trx_amount));
				pos += "POS".equals(t.order_category) ? 1 : 0;
				wechat += "WECHAT".equals(t.order_category) ? 1 : 0;
				alipay += "ALIPAY".equals(t.order_category) ? 1 : 0;
				break;
			case "INIT":
				init++;
				break;
			case "FAIL":
				failed++;
				break;
			default:
				cancel++;
				cancelAmount = cancelAmount.add(new BigDecimal(t.trx_amount));
				break;
			}
		}
		return with("merchant_no", m.merchant_no, "trx_count", "" + all, "suc_trx_count", "" + suc, "init_trx_count",
				"" + init, "fail_trx_count", "" + failed, "cancel_count", "" + cancel, "suc_trx_amount",
				Store.money(sucAmount), "cancel_amount", Store.money(cancelAmount), "pos_count", "" + pos, "wechat_count",
				"" + wechat, "alipay_count", "" + alipay);
	}

	private static Map<String, Object> trxRecord(Merchant m, Req r) {
		String status = r.get("trx_status"), category = r.get("order_category");
		String today = LocalDate.now().toString(), since = Store.daysAgo(30).substring(0, 10);
		List<Trade> found = new ArrayList<>();
		BigDecimal dayAmount = BigDecimal.ZERO, monthAmount = BigDecimal.ZERO;
		int dayCount = 0, monthCount = 0;
		for (Trade t : Store.newestFirst(m.trades, t -> t.trx_time)) {
			if (!empty(category) && !category.equals(t.order_category)) {
				continue;
			}
			if (empty(status) || status.equals(t.trx_status)) {
				found.add(t);
			}
			if ("SUCCESS".equals(t.trx_status) && t.trx_time.compareTo(since) >= 0) {
				monthCount++;
				monthAmount = monthAmount.add(new BigDecimal(t.trx_amount));
				if (t.trx_time.startsWith(today)) {
					dayCount++;
					dayAmount = dayAmount.add(new BigDecimal(t.trx_amount));
				}
			}
		}
		List<Object> records = new ArrayList<>();
		for (Trade t : Store.page(found, r.get("current_page"))) {
			records.add(map("request_id", t.request_id, "card_no", Des3Util.encode(m.key_value, t.card_no == null ? ""
					: t.card_no), "card_type", t.card_type, "trx_amount", t.trx_amount, "trx_time", t.trx_time,
					"trx_status", t.trx_status, "order_category", t.order_category, "account_name",
					t.account_name == null ? "" : t.account_name));
		}
		return with("merchant_no", m.merchant_no, "trx_record", records, "stat", map("day", map("amount",
				Store.money(dayAmount), "count", "" + dayCount), "month", map("amount", Store.money(monthAmount), "count",
				"" + monthCount)));
	}

	private static Map<String, Object> trxDetail(Merchant m, Req r) {
		Trade t = m.trade(r.nz("request_id"));
		if (t == null) {
			return fail("1010", "交易不存在");
		}
		if ("INIT".equals(t.trx_status) && t.pay_code != null) {
			// The stub settles the scan-pay trade itself on this first detail query, picking the
			// outcome from the auth code alone: a "0" prefix fails and anything else succeeds. A
			// real gateway gets the outcome from the wallet side. Later queries see the stored
			// status unchanged.
			boolean refused = t.pay_code.startsWith("0");
			t.trx_status = refused ? "FAIL" : "SUCCESS";
			t.desc = refused ? "付款码无效" : "交易成功";
			if (!refused) {
				m.succeeded(t);
			}
		}
		return with("request_id", t.request_id, "merchant_no", m.merchant_no, "trx_amount", t.trx_amount, "trx_time",
				t.trx_time, "card_no", Des3Util.encode(m.key_value, t.card_no == null ? "" : t.card_no), "card_type",
				t.card_type == null ? null : PosServices.cardLabel(t.card_type), "bank_name", t.bank_name, "trx_type",
				"消费", "trx_status", t.trx_status, "desc", t.desc, "trx_serial_no", t.trx_serial_no);
	}

	private static Map<String, Object> actHistory(Merchant m, Req r) {
		List<Object> list = new ArrayList<>();
		for (Entry e : Store.page(Store.newestFirst(m.entries, e -> e.trx_time), r.get("current_page"))) {
			list.add(map("trx_amount", e.trx_amount, "act_history_type", e.act_history_type, "trx_time", e.trx_time));
		}
		Map<String, BigDecimal[]> months = new TreeMap<>();
		for (Entry e : m.entries) {
			BigDecimal[] sums = months.computeIfAbsent(e.trx_time.substring(0, 7).replace("-", ""),
					k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
			String io = Trx_Type.getTrxType(e.act_history_type);
			int i = "收入".equals(io) ? 0 : "支出".equals(io) ? 1 : -1;
			if (i >= 0) {
				sums[i] = sums[i].add(new BigDecimal(e.trx_amount));
			}
		}
		List<Object> stat = new ArrayList<>();
		months.forEach((month, sums) -> stat.add(map("stat_time", month, "income", Store.money(sums[0]), "cost",
				Store.money(sums[1]))));
		return with("merchant_no", m.merchant_no, "act_history", list, "act_history_stat", stat);
	}

	private static Map<String, Object> settleHistory(Merchant m, Req r) {
		List<Object> list = new ArrayList<>();
		for (Settle s : Store.page(Store.newestFirst(m.settles, s -> s.settle_time), r.get("current_page"))) {
			list.add(map("settle_amount", s.settle_amount, "settle_status", s.settle_status, "settle_time",
					s.settle_time));
		}
		Map<String, BigDecimal> amounts = new TreeMap<>();
		Map<String, Integer> counts = new TreeMap<>();
		for (Settle s : m.settles) {
			String month = s.settle_time.substring(0, 7);
			amounts.merge(month, new BigDecimal(s.settle_amount), BigDecimal::add);
			counts.merge(month, 1, Integer::sum);
		}
		List<Object> stat = new ArrayList<>();
		amounts.forEach((month, sum) -> stat.add(map("settle_time", month, "total_settle_amount", Store.money(sum),
				"total_settle_count", "" + counts.get(month))));
		return with("merchant_no", m.merchant_no, "settle_history", list, "settle_history_stat", stat);
	}

	private static Map<String, Object> password(Merchant m, Req r) {
		String old = Des3Util.decode(m.key_value, r.get("old_pwd"));
		String pwd = Des3Util.decode(m.key_value, r.get("new_pwd"));
		if (!m.password.equals(old)) {
			return fail("1011", "原密码错误");
		}
		if (empty(pwd) || !pwd.equals(Des3Util.decode(m.key_value, r.get("confirm_new_pwd")))) {
			return fail("1015", "两次输入的新密码不一致");
		}
		m.password = pwd;
		return ok("密码修改成功");
	}

	private static Map<String, Object> settleInfo(Merchant m, Req r) {
		String card = Des3Util.decode(m.key_value, r.get("card_no"));
		if (empty(card) || empty(r.get("bank_name")) || empty(r.get("bank_branch"))) {
			return fail("1015", "结算信息不完整");
		}
		m.act_type = r.get("act_type");
		m.bank_name = Gateway.store.banks.getOrDefault(r.get("bank_name"), r.get("bank_name"));
		m.province = r.get("province");
		m.city = r.get("city");
		m.bank_branch = r.get("bank_branch");
		m.card_no = card;
		return ok("结算信息修改成功");
	}

	private static Map<String, Object> scanPay(Merchant m, Req r) {
		BigDecimal amount = Store.amount(r.nz("trx_amount"));
		String category = r.nz("order_category");
		if (amount == null) {
			return fail("1006", "交易金额不正确");
		}
		if (!category.equals("ALIPAY") && !category.equals("WECHAT") || empty(r.get("auth_code"))) {
			return fail("1015", "支付方式或付款码不正确");
		}
		Trade t = new Trade();
		t.request_id = Store.newId();
		t.order_category = category;
		t.goods_name = r.get("goods_name");
		t.trx_amount = Store.money(amount);
		t.trx_time = Store.now();
		t.trx_status = "INIT";
		t.pay_code = r.get("auth_code");
		String code = t.pay_code;
		t.account_name = (category.equals("ALIPAY") ? "支付宝用户" : "微信用户") + "(" + code.substring(Math.max(0,
				code.length() - 4)) + ")";
		t.bank_name = category.equals("ALIPAY") ? "支付宝支付" : "微信支付";
		t.trx_serial_no = Store.digits(12);
		t.desc = "支付处理中";
		m.trades.add(t);
		Map<String, Object> res = ok("支付处理中");
		res.put("request_id", t.request_id);
		return res;
	}
}
