/*
 * Part of the stand-in for the POS gateway server (see Gateway.java): what it keeps in memory,
 * seeded from stubs/gateway/seed.json. Merchants with their terminals, trades, account entries,
 * settles and frozen records; test cards; the IC public keys and EMV parameters.
 */
package com.dalneren.gateway;

import com.dalneren.silupaymr.module.funds.adapter.Trx_Type;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class Store {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final SecureRandom RANDOM = new SecureRandom();
	private static long seq;

	Map<String, String> banks;
	List<Card> cards;
	List<Merchant> merchants;
	List<String> ic_keys;
	List<String> ic_aids;
	transient Map<String, String> codes = new HashMap<>();
	transient List<Map<String, String>> applications = new ArrayList<>();
	transient List<String> notices = new ArrayList<>();

	static final class Card {
		String pan, pin, bank_name, bank_abbr, card_type;
		BigDecimal balance;
	}

	static final class Terminal {
		String sn, terminal_no, term_type, load_status;
		transient KeyPair rsa;
		transient byte[] pendingTmk, tmk, pik, mak, tdk;
	}

	static final class Trade {
		String request_id, pay_request_id, external_id, terminal_no, order_category, goods_name, trx_amount,
				trx_time, trx_status, card_no, card_type, bank_name, account_name, trx_serial_no, auth_code,
				refer_code, desc, pay_code, electric_pic, script_data;
		int days_ago;
	}

	static final class Entry {
		String act_history_type, trx_amount, trx_time;

		Entry(String type, String amount, String time) {
			act_history_type = type;
			trx_amount = amount;
			trx_time = time;
		}
	}

	static final class Settle {
		String settle_amount, fee, settle_status, settle_time;
		int days_ago;
	}

	static final class Frozen {
		String frozen_amount, frozen_serial_no, frozen_desc, trx_time;
		int days_ago;
	}

	static final class Merchant {
		String merchant_no, password, merchant_name, app_key, key_value, merchant_type, real_name, cred_no,
				biz_scope, addr, post_code, phone, mobile, email, bank_name, act_type, bank_branch, card_no,
				province, city, settle_cycle, min_settle_amt, biz_license_no, tax_reg_card_no, org_code,
				account_permit_no, finacial_reg_cert, channel_name, rate;
		List<Map<String, String>> trx_limit;
		List<Terminal> terminals;
		List<Trade> trades = new ArrayList<>();
		List<Settle> settles = new ArrayList<>();
		List<Frozen> frozen = new ArrayList<>();
		transient List<Entry> entries = new ArrayList<>();

		Terminal terminal(String no) {
			for (Terminal t : terminals) {
				if (t.terminal_no.equals(no)) {
					return t;
				}
			}
			return null;
		}

		Trade trade(String requestId) {
			for (Trade t : trades) {
				if (t.request_id.equals(requestId)) {
					return t;
				}
			}
			return null;
		}

		String fee(String amount) {
			return money(new BigDecimal(amount).multiply(new BigDecimal(rate)));
		}

		/** A trade turned SUCCESS: its sale and the sale's fee go to the account. */
		void succeeded(Trade t) {
			entries.add(new Entry("SALES", t.trx_amount, t.trx_time));
			entries.add(new Entry("SALES_FEE", fee(t.trx_amount), t.trx_time));
		}

		/** income (settles aside) - expense - settled - frozen. */
		BigDecimal balance() {
			BigDecimal sum = BigDecimal.ZERO;
			for (Entry e : entries) {
				String io = Trx_Type.getTrxType(e.act_history_type);
				if ("支出".equals(io)) {
					sum = sum.subtract(new BigDecimal(e.trx_amount));
				} else if ("收入".equals(io) && !"SETTLE".equals(e.act_history_type)) {
					sum = sum.add(new BigDecimal(e.trx_amount));
				}
			}
			for (Settle s : settles) {
				if (!"FAIL".equals(s.settle_status)) {
					sum = sum.subtract(new BigDecimal(s.settle_amount));
				}
			}
			return sum.subtract(frozenAmount());
		}

		BigDecimal frozenAmount() {
			BigDecimal sum = BigDecimal.ZERO;
			for (Frozen f : frozen) {
				sum = sum.add(new BigDecimal(f.frozen_amount));
			}
			return sum;
		}

		/** The device list: sn:terminalNo:termType:loadStatus#... */
		String deviceList() {
			StringBuilder sb = new StringBuilder();
			for (Terminal t : terminals) {
				sb.append(sb.length() == 0 ? "" : "#").append(t.sn).append(':').append(t.terminal_no).append(':')
						.append(t.term_type).append(':').append(t.load_status);
			}
			return sb.toString();
		}
	}

	static Store load(String path) throws IOException {
		Store s = Gateway.GSON.fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8),
				Store.class);
		for (Merchant m : s.merchants) {
			for (Trade t : m.trades) {
				t.trx_time = daysAgo(t.days_ago);
				t.trx_amount = money(new BigDecimal(t.trx_amount));
				t.trx_serial_no = digits(12);
				t.desc = "SUCCESS".equals(t.trx_status) ? "交易成功" : "交易失败";
				if ("SUCCESS".equals(t.trx_status)) {
					m.succeeded(t);
				}
			}
			for (Settle st : m.settles) {
				st.settle_time = daysAgo(st.days_ago);
				m.entries.add(new Entry("SETTLE", st.settle_amount, st.settle_time));
				m.entries.add(new Entry("SETTLE_FEE", st.fee, st.settle_time));
			}
			for (Frozen f : m.frozen) {
				f.trx_time = daysAgo(f.days_ago);
			}
		}
		return s;
	}

	Merchant merchant(String no) {
		for (Merchant m : merchants) {
			if (m.merchant_no.equals(no)) {
				return m;
			}
		}
		return null;
	}

	Card card(String pan) {
		for (Card c : cards) {
			if (c.pan.equals(pan)) {
				return c;
			}
		}
		return null;
	}

	static String daysAgo(int days) {
		return LocalDate.now().minusDays(days) + " 10:00:00";
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** A new id: time of day plus a running number, unique in this process. */
	static synchronized String newId() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++seq % 10000);
	}

	static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	static byte[] random(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	static String money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** A positive amount in yuan, or null. */
	static BigDecimal amount(String s) {
		try {
			BigDecimal v = new BigDecimal(s.trim());
			return v.signum() > 0 && v.scale() <= 2 ? v : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Newest first; of two at the same time the later added first. */
	static <T> List<T> newestFirst(List<T> all, Function<T, String> time) {
		List<T> copy = new ArrayList<>(all);
		Collections.reverse(copy);
		copy.sort(Comparator.comparing(time).reversed());
		return copy;
	}

	/** Page n (1-based; null, "" and "0" mean 1) of fifteen. */
	static <T> List<T> page(List<T> all, String page) {
		int n = 1;
		try {
			n = Math.max(1, Integer.parseInt(page));
		} catch (RuntimeException e) {
			// no page: the first
		}
		int from = Math.min(all.size(), (n - 1) * 15);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + 15)));
	}
}
