/*
 * Part of the stand-in for the POS gateway server (see Gateway.java): the services the SDK sends
 * (gaps/sdk.md §6): order, sign-in, pay, balance, reversal, electric sign, SMS notice, the key
 * download and the IC public keys and EMV parameters.
 */
package com.dalneren.gateway;

import static com.dalneren.gateway.Gateway.empty;
import static com.dalneren.gateway.Gateway.fail;
import static com.dalneren.gateway.Gateway.ok;

import com.dalneren.gateway.Gateway.Req;
import com.dalneren.gateway.Store.Card;
import com.dalneren.gateway.Store.Entry;
import com.dalneren.gateway.Store.Merchant;
import com.dalneren.gateway.Store.Terminal;
import com.dalneren.gateway.Store.Trade;
import com.dalneren.sdk.utils.Tlv;
import com.dalneren.sdk.utils.TlvUtil;
import com.dalneren.sdk.utils.encrypt.des3.Des3Util;
import com.dalneren.stubs.PosKeys;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

final class PosServices {

	private static final int IC_PAGE = 5;

	private PosServices() {
	}

	/** The answer to an SDK service, or null when the type is not one of them. */
	static Map<String, Object> serve(String type, Merchant m, Req r) {
		switch (type) {
		case "dalneren.pos.order.create":
			return orderCreate(m, r);
		case "dalneren.pos.terminal.signin":
			return signIn(m, r);
		case "dalneren.pos.order.pay":
			return pay(m, r);
		case "dalneren.pos.balance.query":
			return balance(m, r);
		case "dalneren.pos.purchase.reverse":
			return reverse(m, r);
		case "dalneren.pos.electric.sign":
			return electricSign(m, r);
		case "dalneren.pos.notice.sms":
			if (empty(r.get("mobile"))) {
				return fail("1015", "手机号不能为空");
			}
			Gateway.store.notices.add(m.merchant_no + " " + r.get("mobile") + " " + Store.now());
			// The notice is only logged and recorded in store.notices. Unlike the real service,
			// the stub sends no SMS.
			Gateway.log("短信通知 " + r.get("mobile"));
			return ok("短信已发送");
		case "dalneren.pos.ic.scriptnotice":
			for (Trade t : m.trades) {
				if (t.external_id != null && t.external_id.equals(r.get("external_id"))) {
					t.script_data = r.get("add_data");
					return ok("脚本通知成功");
				}
			}
			return fail("1010", "原交易不存在");
		case "dalneren.pos.publickey.download":
		case "dalneren.pos.primarykey.download":
		case "dalneren.pos.primarykey.notice":
		case "dalneren.pos.ic.downloadnotice":
			Terminal t = m.terminal(r.get("terminal_no"));
			return t == null ? fail("1004", "终端不存在") : keys(type, t, r);
		case "dalneren.pos.status.upload":
			return icList(r);
		case "dalneren.pos.ic.download":
			return icDetail(r);
		default:
			return null;
		}
	}

	private static Map<String, Object> orderCreate(Merchant m, Req r) {
		if (m.terminal(r.get("terminal_no")) == null) {
			return fail("1004", "终端不存在");
		}
		BigDecimal amount = Store.amount(r.nz("trx_amount"));
		if (amount == null) {
			return fail("1006", "交易金额不正确");
		}
		String id = Store.newId();
		String requestId = empty(r.get("request_id")) ? id : r.get("request_id");
		if (m.trade(requestId) != null) {
			return fail("1007", "订单号重复");
		}
		Trade t = new Trade();
		t.request_id = requestId;
		t.pay_request_id = "P" + id;
		t.external_id = "E" + id;
		t.terminal_no = r.get("terminal_no");
		t.order_category = empty(r.get("order_category")) ? "POS" : r.get("order_category");
		t.goods_name = r.get("goods_name");
		t.trx_amount = Store.money(amount);
		t.trx_time = Store.now();
		t.trx_status = "INIT";
		t.desc = "等待支付";
		m.trades.add(t);
		Map<String, Object> res = ok("下单成功");
		res.putAll(Gateway.map("merchant_no", m.merchant_no, "request_id", t.request_id, "pay_request_id",
				t.pay_request_id, "terminal_no", t.terminal_no, "external_id", t.external_id, "trx_amount", t.trx_amount));
		return res;
	}

	private static Map<String, Object> signIn(Merchant m, Req r) {
		Terminal t = m.terminal(r.get("terminal_no"));
		if (t == null) {
			return fail("1004", "终端不存在");
		}
		if (t.tmk == null) {
			return fail("1005", "终端未灌装主密钥，请先下载密钥");
		}
		t.pik = Store.random(16);
		t.mak = Store.random(16);
		t.tdk = Store.random(16);
		Map<String, Object> res = ok("签到成功");
		res.put("work_key", PosKeys.hex(PosKeys.wrapWorkKey(t.tmk, t.pik)) + PosKeys.hex(PosKeys.wrapWorkKey(t.tmk, t.mak))
				+ PosKeys.hex(PosKeys.wrapWorkKey(t.tmk, t.tdk)));
		return res;
	}

	private static Map<String, Object> pay(Merchant m, Req r) {
		Trade t = m.trade(r.nz("request_id"));
		if (t == null || !r.nz("pay_request_id").equals(t.pay_request_id)) {
			return fail("1007", "订单不存在");
		}
		if (!"INIT".equals(t.trx_status) || !"POS".equals(t.order_category)) {
			return fail("1007", "订单状态不正确");
		}
		BigDecimal amount = Store.amount(r.nz("trx_amount"));
		if (amount == null || amount.compareTo(new BigDecimal(t.trx_amount)) != 0) {
			return fail("1006", "交易金额与订单不符");
		}
		Terminal term = m.terminal(r.get("terminal_no"));
		String pan = pan(m, r);
		Map<String, Object> refused = check(term, r, pan);
		Card card = pan == null ? null : Gateway.store.card(pan);
		// A PAN that is not among the store's cards gets no balance check and is recorded as a
		// debit card. A real issuer makes this decision for every card.
		if (refused == null && card != null && card.balance.compareTo(amount) < 0) {
			refused = fail("1012", "余额不足");
		}
		t.trx_time = Store.now();
		t.trx_serial_no = Store.digits(12);
		t.card_no = pan;
		t.card_type = card != null ? card.card_type : "DEBIT";
		t.bank_name = card != null ? card.bank_name : "银联卡";
		if (refused != null) {
			t.trx_status = "FAIL";
			t.desc = (String) refused.get("rsp_msg");
			return refused;
		}
		if (card != null) {
			card.balance = card.balance.subtract(amount);
		}
		t.auth_code = Store.digits(6);
		t.refer_code = Store.digits(12);
		t.trx_status = "SUCCESS";
		t.desc = "交易成功";
		m.succeeded(t);
		Map<String, Object> res = ok("交易成功");
		res.putAll(Gateway.map("card_no", Des3Util.encode(m.key_value, pan), "merchant_name", m.merchant_name,
				"merchant_no", m.merchant_no, "auth_code", t.auth_code, "refer_code", t.refer_code, "card_type",
				cardLabel(t.card_type), "bank_name", t.bank_name, "request_id", t.request_id, "trx_amount",
				t.trx_amount, "trx_time", t.trx_time, "trx_type", "消费", "trx_serial_no", t.trx_serial_no));
		// The issuer response is fixed except for its 8 random bytes of authentication data.
		// Unlike an issuer, nothing here checks the card's cryptogram sent in add_data before
		// answering.
		if (!empty(r.get("add_data"))) {
			// issuer response for the card: 8A response code "00", 91 issuer authentication data and a
			// 72 issuer script (script id 9F18, one command 86), whose result the client sends back
			res.put("add_data", "8A023030910A" + PosKeys.hex(Store.random(8)) + "3030"
					+ "720E9F18040000000186058424000000");
		}
		return res;
	}

	private static Map<String, Object> balance(Merchant m, Req r) {
		String pan = pan(m, r);
		Map<String, Object> refused = check(m.terminal(r.get("terminal_no")), r, pan);
		if (refused != null) {
			return refused;
		}
		Card card = Gateway.store.card(pan);
		Map<String, Object> res = ok("查询成功");
		res.putAll(Gateway.map("card_no", Des3Util.encode(m.key_value, pan), "balance",
				card != null ? Store.money(card.balance) : "0.00", "bank_name", card != null ? card.bank_name : "银联卡",
				"bank_abbr", card != null ? card.bank_abbr : "UNIONPAY"));
		return res;
	}

	private static Map<String, Object> reverse(Merchant m, Req r) {
		Trade t = m.trade(r.nz("request_id"));
		if (t == null) {
			return fail("1010", "原交易不存在");
		}
		if ("SUCCESS".equals(t.trx_status)) {
			m.entries.add(new Entry("PURCHASE_REVERSE_OUT", t.trx_amount, Store.now()));
			m.entries.add(new Entry("PURCHASE_REVERSE_IN", m.fee(t.trx_amount), Store.now()));
			Card card = t.card_no == null ? null : Gateway.store.card(t.card_no);
			if (card != null) {
				card.balance = card.balance.add(new BigDecimal(t.trx_amount));
			}
		}
		if ("SUCCESS".equals(t.trx_status) || "INIT".equals(t.trx_status)) {
			t.trx_status = "CANCEL";
			t.desc = "交易已冲正";
		}
		return ok("冲正成功");
	}

	private static Map<String, Object> electricSign(Merchant m, Req r) {
		Trade t = m.trade(r.nz("request_id"));
		if (t == null) {
			return fail("1010", "原交易不存在");
		}
		if (empty(r.get("electric_pic"))) {
			return fail("1015", "签名图片不能为空");
		}
		t.electric_pic = r.get("electric_pic");
		return ok("签名上传成功");
	}

	/** The PAN: card_no under the merchant key, or else track 2 up to its separator. */
	private static String pan(Merchant m, Req r) {
		String pan = Des3Util.decode(m.key_value, r.get("card_no"));
		if (empty(pan)) {
			String track = r.nz("card_2_magnet").toUpperCase();
			int sep = track.indexOf('D') >= 0 ? track.indexOf('D') : track.indexOf('=');
			pan = sep > 0 ? track.substring(0, sep) : null;
		}
		return empty(pan) ? null : pan;
	}

	/**
	 * The terminal's MAC over the data the client MACs (card_2_magnet + card_3_magnet + card_pwd,
	 * upper case, padded with "0" to even length), then the PIN from the PIN block against the card's.
	 */
	private static Map<String, Object> check(Terminal t, Req r, String pan) {
		if (t == null) {
			return fail("1004", "终端不存在");
		}
		if (t.pik == null) {
			return fail("1005", "终端未签到");
		}
		if (pan == null) {
			return fail("1015", "卡号不正确");
		}
		String pwd = r.nz("card_pwd");
		String data = (r.nz("card_2_magnet") + r.nz("card_3_magnet") + pwd).toUpperCase();
		try {
			String mac = PosKeys.hex(PosKeys.mac(t.mak, PosKeys.hex(data.length() % 2 == 0 ? data : data + "0")));
			if (!mac.equalsIgnoreCase(r.nz("mac"))) {
				return fail("1009", "MAC校验失败");
			}
		} catch (RuntimeException e) {
			return fail("1009", "MAC校验失败");
		}
		Card card = Gateway.store.card(pan);
		if (pwd.isEmpty()) {
			return card != null && card.pin != null ? fail("1008", "请输入密码") : null;
		}
		String pin = null;
		try {
			pin = PosKeys.pinFromBlock(t.pik, PosKeys.hex(pwd), pan);
		} catch (RuntimeException e) {
			// an unreadable PIN block: refused below
		}
		return pin == null || card != null && card.pin != null && !card.pin.equals(pin) ? fail("1008", "密码错误") : null;
	}

	static String cardLabel(String cardType) {
		return "CREDIT".equals(cardType) ? "贷记卡" : "借记卡";
	}

	/**
	 * Key download: an RSA pair per terminal; the TMK under the reader's transfer key; the notice
	 * makes that TMK the terminal's and marks its keys loaded.
	 */
	private static Map<String, Object> keys(String type, Terminal t, Req r) {
		switch (type) {
		case "dalneren.pos.publickey.download":
			if (t.rsa == null) {
				try {
					KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
					g.initialize(1024);
					t.rsa = g.generateKeyPair();
				} catch (NoSuchAlgorithmException e) {
					throw new IllegalStateException(e);
				}
			}
			Map<String, Object> res = ok("获取公钥成功");
			res.put("rsa_key", PosKeys.hex(t.rsa.getPublic().getEncoded()));
			return res;
		case "dalneren.pos.primarykey.download":
			if (t.rsa == null) {
				return fail("1005", "请先下载公钥");
			}
			byte[] tk;
			try {
				tk = PosKeys.rsaDecrypt(t.rsa.getPrivate(), PosKeys.hex(r.nz("session_key")));
			} catch (RuntimeException e) {
				return fail("1017", "传输密钥不正确");
			}
			if (tk.length != 16 || !empty(r.get("session_key_cv"))
					&& !PosKeys.hex(PosKeys.kcv(tk)).equalsIgnoreCase(r.get("session_key_cv"))) {
				return fail("1017", "传输密钥校验失败");
			}
			t.pendingTmk = Store.random(16);
			res = ok("主密钥下载成功");
			res.put("primary_key", PosKeys.hex(PosKeys.encrypt(tk, t.pendingTmk)));
			return res;
		case "dalneren.pos.primarykey.notice":
			if (t.pendingTmk == null) {
				return fail("1005", "主密钥未下载");
			}
			t.tmk = t.pendingTmk;
			t.pendingTmk = null;
			t.pik = t.mak = t.tdk = null;
			t.load_status = "1";
			return ok("通知成功");
		default:
			Gateway.store.notices.add(t.terminal_no + " " + r.get("trx_type") + " " + Store.now());
			return ok("通知成功");
		}
	}

	private static List<String> icData(Req r) {
		return "ICPARAM".equals(r.get("trx_type")) ? Gateway.store.ic_aids : Gateway.store.ic_keys;
	}

	/** A list page: status '0' none, '1' last page, '2' more follow; then 9F06 (+9F22, DF05 for keys) per entry. */
	private static Map<String, Object> icList(Req r) {
		List<String> all = icData(r);
		int from;
		try {
			from = Integer.parseInt(new String(PosKeys.hex(r.nz("add_data")), StandardCharsets.US_ASCII).substring(1));
		} catch (RuntimeException e) {
			return fail("1015", "查询数据不正确");
		}
		int to = Math.min(all.size(), from + IC_PAGE);
		StringBuilder sb = new StringBuilder(from >= all.size() ? "30" : to == all.size() ? "31" : "32");
		boolean keys = all == Gateway.store.ic_keys;
		for (String entry : all.subList(Math.min(from, all.size()), to)) {
			Map<String, Tlv> tags = TlvUtil.builderTlvMap(entry);
			sb.append(tags.get("9F06").toHex());
			if (keys) {
				sb.append(tags.get("9F22").toHex()).append(tags.get("DF05").toHex());
			}
		}
		Map<String, Object> res = ok("查询成功");
		res.put("add_data", sb.toString());
		return res;
	}

	/** One key (asked by 9F06 + 9F22) or one AID (by 9F06): "31" + its full TLV. */
	private static Map<String, Object> icDetail(Req r) {
		Map<String, Tlv> ask;
		try {
			ask = TlvUtil.builderTlvMap(r.nz("add_data"));
		} catch (RuntimeException e) {
			return fail("1015", "查询数据不正确");
		}
		for (String entry : icData(r)) {
			Map<String, Tlv> tags = TlvUtil.builderTlvMap(entry);
			if (same(ask, tags, "9F06") && (!ask.containsKey("9F22") || same(ask, tags, "9F22"))) {
				Map<String, Object> res = ok("查询成功");
				res.put("add_data", "31" + entry);
				return res;
			}
		}
		return fail("1016", "无此参数");
	}

	private static boolean same(Map<String, Tlv> a, Map<String, Tlv> b, String tag) {
		return a.containsKey(tag) && b.containsKey(tag) && a.get(tag).getValue().equalsIgnoreCase(b.get(tag).getValue());
	}
}
