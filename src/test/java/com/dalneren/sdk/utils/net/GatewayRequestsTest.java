/*
 * Sends each SDK request to a local gateway, using the same request builders and network task the
 * screens use, and checks the replies. Helpers rebuild the terminal's key chain: the RSA public
 * key wraps a random transfer key, which opens the master key, which in turn opens the work keys
 * from sign-in. The PIN block and MAC for a swiped card are then made with those keys. Most
 * follow-up tests first create and pay an order, then run their call on that order. The last test
 * checks that a bad sign, an unknown merchant and a bad MAC are each refused.
 */
package com.dalneren.sdk.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dalneren.gateway.Gateway;
import com.dalneren.sdk.bean.common.BaseRequest;
import com.dalneren.sdk.bean.common.BaseResult;
import com.dalneren.sdk.bean.common.IcPubKeySet;
import com.dalneren.sdk.bean.common.PbocParams;
import com.dalneren.sdk.bean.trade.BalanceQueryRequest;
import com.dalneren.sdk.bean.trade.BalanceQueryResult;
import com.dalneren.sdk.bean.trade.CreateOrderRequest;
import com.dalneren.sdk.bean.trade.CreateOrderResult;
import com.dalneren.sdk.bean.trade.ElectricSignRequest;
import com.dalneren.sdk.bean.trade.ElectricSignResult;
import com.dalneren.sdk.bean.trade.IcDownloadNoticReq;
import com.dalneren.sdk.bean.trade.IcDownloadNoticRsp;
import com.dalneren.sdk.bean.trade.IcParamsDownloadRequest;
import com.dalneren.sdk.bean.trade.IcParamsDowloadRsp;
import com.dalneren.sdk.bean.trade.MasterKeyDowloadRep;
import com.dalneren.sdk.bean.trade.MasterKeyDownloadReq;
import com.dalneren.sdk.bean.trade.NoticeSmsRequest;
import com.dalneren.sdk.bean.trade.NoticeSmsResult;
import com.dalneren.sdk.bean.trade.PBOCScriptAlertReq;
import com.dalneren.sdk.bean.trade.PBOCScriptAlertRsp;
import com.dalneren.sdk.bean.trade.PayRequest;
import com.dalneren.sdk.bean.trade.PayResult;
import com.dalneren.sdk.bean.trade.PrimaryKeyNoticReq;
import com.dalneren.sdk.bean.trade.PublicKeyDownRequest;
import com.dalneren.sdk.bean.trade.PublicKeyDownResponse;
import com.dalneren.sdk.bean.trade.PurchaseReverseRequest;
import com.dalneren.sdk.bean.trade.PurchaseReverseResult;
import com.dalneren.sdk.bean.trade.SignInRequest;
import com.dalneren.sdk.bean.trade.SignInResult;
import com.dalneren.sdk.utils.Base64;
import com.dalneren.sdk.utils.ICUtils;
import com.dalneren.sdk.utils.encrypt.des3.Des3Util;
import com.dalneren.sdk.device.utils.DeviceUtils;
import com.dalneren.stubs.PosKeys;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each SDK request, built by RequestList and sent through NetAsyncTask as the screens send it, against the gateway replacement. */
@RunWith(RobolectricTestRunner.class)
public class GatewayRequestsTest {

	private static final String MERCHANT = "888000000000001";
	private static final String APP_KEY = "APPKEY0001";
	private static final String KEY = "abcdefghijklmnopqrstuvwx";
	/**
	 * Two terminal numbers: the first carries orders and pays, the second the key download and IC
	 * parameter tests.
	 */
	private static final String LANDI = "10000001";
	private static final String NEWLAND = "10000002";
	private static final String PAN = "6222021234567890123";
	private static final String TRACK2 = PAN + "D4912101";
	private static final String PIN = "123456";

	private static String url;
	/**
	 * Holds the PIN block from the last paidOrder, because the reversal must carry the same
	 * card_pwd as the pay.
	 */
	private static String lastPinBlock;

	@BeforeClass
	public static void startGateway() {
		// Gateway.start returns the URL every request here is sent to.
		url = Gateway.start();
	}

	/**
	 * Fills the fields every request shares, so each test sets only its service fields; returns r
	 * for chaining.
	 */
	private static <T extends BaseRequest> T fill(T r) {
		r.app_key = APP_KEY;
		r.version = "1.0";
		r.secreat_key = KEY;
		r.imei = "860000000000001";
		r.gps = "{latitude:22.54,longitude:113.95}";
		r.phone_info = "Robolectric Android 15";
		r.request_ip = "127.0.0.1";
		return r;
	}

	private static BaseResult send(Class<? extends BaseResult> c, List<BasicNameValuePair> list, String method) throws Exception {
		// TaskRecorder records the task's callbacks; anything other than start followed by
		// success, such as a failure callback, fails here.
		TaskRecorder r = TaskRecorder.send(url, c, list, method);
		assertEquals("[start, success]", r.calls.toString());
		assertNotNull(r.result);
		return r.result;
	}

	private static BaseResult ok(Class<? extends BaseResult> c, List<BasicNameValuePair> list, String method) throws Exception {
		BaseResult result = send(c, list, method);
		// rsp_msg is the assertion message, so a refused call shows the gateway's reason.
		assertEquals(result.getRsp_msg(), "0000", result.getRsp_code());
		return result;
	}

	private static void refused(BaseResult result) {
		assertNotEquals("0000", result.getRsp_code());
		// A refusal needs a code other than 0000 and a message that is not empty.
		assertFalse(result.getRsp_msg() == null || result.getRsp_msg().isEmpty());
	}

	/** RSA key, transfer key, master key and its notice, as DalnerenLoadKey runs them; returns the TMK. */
	private static byte[] loadKeys(String terminal) throws Exception {
		PublicKeyDownRequest pk = fill(new PublicKeyDownRequest());
		pk.setBatch_no("000001");
		pk.setMerchant_no(MERCHANT);
		pk.setTerminal_no(terminal);
		// The public key download is sent as GET, while the other key steps pass null for the
		// method.
		String rsa = ((PublicKeyDownResponse) ok(PublicKeyDownResponse.class, RequestList.getPublickeyRequestList(pk), "GET")).getRsa_key();
		// Each load uses a new random 16-byte transfer key.
		byte[] tk = new byte[16];
		new SecureRandom().nextBytes(tk);
		MasterKeyDownloadReq mk = fill(new MasterKeyDownloadReq());
		mk.setBatch_no("000001");
		mk.setMerchant_no(MERCHANT);
		mk.setTerminal_no(terminal);
		// The transfer key travels wrapped with the gateway's RSA key, together with its check
		// value.
		mk.setSession_key(PosKeys.hex(PosKeys.rsaEncrypt(PosKeys.hex(rsa), tk)));
		mk.setSession_key_cv(PosKeys.hex(PosKeys.kcv(tk)));
		String primary = ((MasterKeyDowloadRep) ok(MasterKeyDowloadRep.class, RequestList.getMasterKeyList(mk), null)).getPrimary_key();
		// The master key comes as 32 hex characters; below it is decrypted with the transfer key
		// into the TMK.
		assertEquals(32, primary.length());
		PrimaryKeyNoticReq notice = fill(new PrimaryKeyNoticReq());
		notice.setBatch_no("000001");
		notice.setMerchant_no(MERCHANT);
		notice.setTerminal_no(terminal);
		// Only the code of the notice reply is checked; the reply is read as MasterKeyDowloadRep.
		ok(MasterKeyDowloadRep.class, RequestList.getMasterKeyNotic(notice), null);
		return PosKeys.decrypt(tk, PosKeys.hex(primary));
	}

	/** Sign-in as DalneRenActionAct sends it; returns {PIK, MAK} opened with the TMK. */
	private static byte[][] signIn(String terminal, byte[] tmk) throws Exception {
		SignInRequest s = fill(new SignInRequest());
		s.service_type = "dalneren.pos.terminal.signin";
		s.merchant_no = MERCHANT;
		s.terminal_no = terminal;
		String wk = ((SignInResult) ok(SignInResult.class, RequestList.getSigninRequestList(s), null)).getWork_key();
		// The work key comes as 120 hex characters, which DeviceUtils splits into three keys.
		assertEquals(120, wk.length());
		// split as the screen splits it: {TDK, PIK, MAK}; kept here as {PIK, MAK, TDK}
		String[] split = DeviceUtils.parseWorkKey(wk);
		byte[][] keys = new byte[3][];
		for (int i = 0; i < 3; i++) {
			// This rotates the screen's {TDK, PIK, MAK} order: i=0 takes split[1], i=1 takes
			// split[2] and i=2 takes split[0].
			keys[i] = PosKeys.unwrapWorkKey(tmk, PosKeys.hex(split[(i + 1) % 3]));
			assertNotNull("work key " + i, keys[i]);
		}
		return keys;
	}

	/**
	 * The result is returned without a check, so callers can assert either success or refusal.
	 */
	private static CreateOrderResult createOrder(String merchant, String amount) throws Exception {
		CreateOrderRequest o = fill(new CreateOrderRequest());
		o.service_type = "dalneren.pos.order.create";
		o.merchant_no = merchant;
		o.terminal_no = LANDI;
		o.goods_name = "测试商品";
		o.return_url = "";
		o.callback_url = "";
		o.order_category = "POS";
		o.order_type = "SALE";
		o.trx_amount = amount;
		return (CreateOrderResult) send(CreateOrderResult.class, RequestList.getCreateOrderRequestList(o), null);
	}

	/** Magnetic-card fields as DalneRenActionAct fills them (expiry and sequence stay null for a swipe). */
	private static String[] cardPinAndMac(byte[][] keys) {
		// The PIN block is made from the PIK (keys[0]), the fixed PIN and the PAN.
		String pinBlock = PosKeys.hex(PosKeys.pinBlock(keys[0], PIN, PAN));
		// The MAC input is track 2 followed by the PIN block, in upper case and padded with "0" to
		// whole bytes, so an odd length of 33 becomes 34.
		String macData = (TRACK2 + pinBlock).toUpperCase();
		if (macData.length() % 2 != 0) {
			macData += "0";
		}
		// The MAC is made with the MAK (keys[1]) and sent as lower-case hex.
		return new String[] { pinBlock, PosKeys.hex(PosKeys.mac(keys[1], PosKeys.hex(macData))).toLowerCase() };
	}

	private static BaseResult pay(CreateOrderResult order, String[] pinMac) throws Exception {
		PayRequest p = fill(new PayRequest());
		p.service_type = "dalneren.pos.order.pay";
		p.terminal_no = order.getTerminal_no();
		p.merchant_no = MERCHANT;
		p.term_type = "LANDY";
		// request_id and pay_request_id come from the order, which ties the pay to it.
		p.request_id = order.getRequest_id();
		p.pay_request_id = order.getPay_request_id();
		p.trx_amount = order.getTrx_amount();
		p.card_no = PAN;
		// These fields are left empty or null, as the action screen sends them for a swipe.
		p.session_key = "";
		p.card_expire = null;
		p.card_seq_id = null;
		p.card_2_magnet = TRACK2;
		p.card_3_magnet = "";
		p.add_data = "";
		p.card_pwd = pinMac[0];
		p.mac = pinMac[1];
		// The pay is sent as GET, like the public key download.
		return send(PayResult.class, RequestList.getPayRequestList(p), "GET");
	}

	private static CreateOrderResult paidOrder() throws Exception {
		// Every call runs a full key load and sign-in, so each test that uses it starts with new
		// keys.
		String[] pinMac = cardPinAndMac(signIn(LANDI, loadKeys(LANDI)));
		lastPinBlock = pinMac[0];
		CreateOrderResult order = createOrder(MERCHANT, "8.80");
		assertEquals("0000", order.getRsp_code());
		assertEquals("0000", pay(order, pinMac).getRsp_code());
		return order;
	}

	@Test
	public void orderCreate() throws Exception {
		CreateOrderResult order = createOrder(MERCHANT, "12.30");
		assertEquals(order.getRsp_msg(), "0000", order.getRsp_code());
		assertEquals(MERCHANT, order.getMerchant_no());
		assertEquals(LANDI, order.getTerminal_no());
		// Amounts are compared with BigDecimal.compareTo, so "12.3" and "12.30" count as equal.
		assertEquals(0, new BigDecimal("12.30").compareTo(new BigDecimal(order.getTrx_amount())));
		assertFalse(order.getRequest_id().isEmpty());
		assertFalse(order.getPay_request_id().isEmpty());
		assertFalse(order.getExternal_id().isEmpty());
	}

	@Test
	public void keyDownloadAndSignIn() throws Exception {
		byte[] tmk = loadKeys(NEWLAND);
		assertEquals(16, tmk.length);
		signIn(NEWLAND, tmk);
	}

	@Test
	public void magneticPay() throws Exception {
		String[] pinMac = cardPinAndMac(signIn(LANDI, loadKeys(LANDI)));
		CreateOrderResult order = createOrder(MERCHANT, "25.00");
		PayResult result = (PayResult) pay(order, pinMac);
		assertEquals(result.getRsp_msg(), "0000", result.getRsp_code());
		// The card number comes back triple-DES encoded with KEY, and decoding it gives the PAN.
		assertEquals(PAN, Des3Util.decode(KEY, result.getCard_no()));
		assertEquals("测试商户", result.getMerchant_name());
		assertEquals(MERCHANT, result.getMerchant_no());
		assertEquals(order.getRequest_id(), result.getRequest_id());
		assertEquals(0, new BigDecimal("25.00").compareTo(new BigDecimal(result.getTrx_amount())));
		// Fields the result screens display must all be present and not empty.
		for (String shown : new String[] { result.getAuth_code(), result.getRefer_code(), result.getTrx_time(), result.getTrx_type() }) {
			assertFalse(shown == null || shown.isEmpty());
		}
	}

	@Test
	public void balanceQuery() throws Exception {
		String[] pinMac = cardPinAndMac(signIn(LANDI, loadKeys(LANDI)));
		BalanceQueryRequest q = fill(new BalanceQueryRequest());
		q.service_type = "dalneren.pos.balance.query";
		q.terminal_no = LANDI;
		q.merchant_no = MERCHANT;
		q.term_type = "LANDY";
		q.card_no = PAN;
		q.card_expire = null;
		q.card_seq_id = null;
		q.card_2_magnet = TRACK2;
		q.card_3_magnet = "";
		q.add_data = "";
		q.card_pwd = pinMac[0];
		q.mac = pinMac[1];
		BalanceQueryResult result = (BalanceQueryResult) ok(BalanceQueryResult.class, RequestList.getQueryRequestList(q), null);
		assertEquals(PAN, Des3Util.decode(KEY, result.getCard_no()));
		// Parsing the balance as a BigDecimal checks that it is a number, since it throws
		// otherwise.
		new BigDecimal(result.getBalance());
		assertFalse(result.getBank_name().isEmpty());
		assertNotNull(result.getBank_abbr());
	}

	@Test
	public void reversal() throws Exception {
		CreateOrderResult order = paidOrder();
		PurchaseReverseRequest r = fill(new PurchaseReverseRequest());
		r.service_type = "dalneren.pos.purchase.reverse";
		r.terminal_no = order.getTerminal_no();
		r.term_type = "LANDY";
		r.request_id = order.getRequest_id();
		r.amount = order.getTrx_amount();
		r.merchant_no = MERCHANT;
		// The reversal names the paid order by request_id and amount, and carries the same card
		// data and PIN block as the pay.
		r.add_data = "0";
		r.card_no = PAN;
		r.card_pwd = lastPinBlock;
		r.card_2_magnet = TRACK2;
		r.card_3_magnet = "";
		ok(PurchaseReverseResult.class, RequestList.getPurchaseReverseRequestList(r), null);
	}

	@Test
	public void electricSign() throws Exception {
		CreateOrderResult order = paidOrder();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A small blank PNG serves as the signature picture, sent Base64-encoded.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 60, png);
		ElectricSignRequest e = fill(new ElectricSignRequest());
		e.service_type = "dalneren.pos.electric.sign";
		e.merchant_no = MERCHANT;
		e.request_id = order.getRequest_id();
		e.electric_pic = new String(Base64.encode(png.toByteArray()));
		ok(ElectricSignResult.class, RequestList.getElectricSignRequestList(e), null);
	}

	@Test
	public void smsNotice() throws Exception {
		// This request is built without fill(), so only these fields are set.
		NoticeSmsRequest n = new NoticeSmsRequest();
		n.app_key = APP_KEY;
		n.mobile = "13800138000";
		n.merchant_no = MERCHANT;
		n.service_type = "dalneren.pos.notice.sms";
		n.version = "1.0";
		n.secreat_key = KEY;
		ok(NoticeSmsResult.class, RequestList.getNoticeSmsList(n), null);
	}

	@Test
	public void scriptNotice() throws Exception {
		CreateOrderResult order = paidOrder();
		PBOCScriptAlertReq s = fill(new PBOCScriptAlertReq());
		s.setAdd_data("DF3105200000000000");
		// The script notice is tied to the paid order through its external_id, merchant and
		// terminal.
		s.setExternal_id(order.getExternal_id());
		s.setMerchant_no(order.getMerchant_no());
		s.setTerminal_no(order.getTerminal_no());
		ok(PBOCScriptAlertRsp.class, RequestList.getScreiptList(s), null);
	}

	private static IcParamsDowloadRsp icDownload(String serviceType, String addData, String trxType) throws Exception {
		IcParamsDownloadRequest r = fill(new IcParamsDownloadRequest());
		// A null serviceType keeps the request's default, which the detail queries use; list pages
		// set it explicitly.
		if (serviceType != null) {
			r.service_type = serviceType;
		}
		r.setTrx_type(trxType);
		r.setMerchant_no(MERCHANT);
		r.setTerminal_no(NEWLAND);
		r.setAdd_data(addData);
		return (IcParamsDowloadRsp) ok(IcParamsDowloadRsp.class, RequestList.getIcDownloadList(r), null);
	}

	/** Pages of the list ("32" = more follow), as DalnerenLoadKey asks for them. */
	private static List<String> icList(String trxType) throws Exception {
		List<String> pages = new ArrayList<String>();
		int count = 0;
		String page;
		do {
			// The query asks for the page after count entries, and count grows by the number of
			// entries on each page read.
			page = icDownload("dalneren.pos.status.upload", ICUtils.getICPublicKeyTagSetQurey(count), trxType).getAdd_data();
			assertTrue(page, page.startsWith("31") || page.startsWith("32"));
			pages.add(page);
			// Key pages and AID pages are parsed differently, so the count uses the parser that
			// matches trxType.
			count += "ICPUBLICKEY".equals(trxType) ? ICUtils.getKeyTagSet(page).size() : ICUtils.getPbocTagSet(page).size();
		} while (page.startsWith("32"));
		return pages;
	}

	private static void icNotice(String trxType) throws Exception {
		IcDownloadNoticReq n = fill(new IcDownloadNoticReq());
		n.setMerchant_no(MERCHANT);
		n.setTerminal_no(NEWLAND);
		n.setTrx_type(trxType);
		ok(IcDownloadNoticRsp.class, RequestList.getIcDownloadNotifyList(n), null);
	}

	@Test
	public void icKeysAndParamsListDetailNotice() throws Exception {
		List<IcPubKeySet> keys = new ArrayList<IcPubKeySet>();
		for (String page : icList("ICPUBLICKEY")) {
			keys.addAll(ICUtils.getKeyTagSet(page));
		}
		assertFalse(keys.isEmpty());
		for (int i = 0; i < keys.size(); i++) {
			// Each list entry is fetched in detail using the fields getKeyDes picks out of it.
			String detail = icDownload(null, ICUtils.getKeyDes(keys, i), "ICPUBLICKEY").getAdd_data();
			assertTrue(ICUtils.checkParamTLV(detail));
			IcPubKeySet key = ICUtils.getKeyParam(detail);
			// The index is compared ignoring case, because the list and detail replies may differ
			// in hex case.
			assertTrue(keys.get(i).getIndex().getValue().equalsIgnoreCase(key.getIndex().getValue()));
			assertNotNull(key.getKeyMod());
			assertNotNull(key.getKeyIndex());
		}
		// The key-set notice goes after all key details and before the AID set starts.
		icNotice("ICPUBLICKEY");
		List<PbocParams> aids = new ArrayList<PbocParams>();
		for (String page : icList("ICPARAM")) {
			aids.addAll(ICUtils.getPbocTagSet(page));
		}
		assertFalse(aids.isEmpty());
		for (int i = 0; i < aids.size(); i++) {
			String detail = icDownload(null, ICUtils.getAidString(aids, i), "ICPARAM").getAdd_data();
			assertTrue(ICUtils.checkParamTLV(detail));
			PbocParams p = ICUtils.getPobcParam(detail);
			assertTrue(aids.get(i).getAid().getValue().equalsIgnoreCase(p.getAid().getValue()));
			// The ASI value must parse as a decimal number.
			Integer.parseInt(p.getAsi().getValue(), 10);
		}
		icNotice("ICPARAM");
	}

	@Test
	public void badSignUnknownMerchantAndBadMacAreRefused() throws Exception {
		PublicKeyDownRequest pk = fill(new PublicKeyDownRequest());
		pk.setBatch_no("000001");
		pk.setMerchant_no(MERCHANT);
		pk.setTerminal_no(LANDI);
		List<BasicNameValuePair> list = RequestList.getPublickeyRequestList(pk);
		// The test relies on the sign pair being the last in the list, so replacing that entry
		// swaps only the signature.
		list.set(list.size() - 1, new BasicNameValuePair("sign", "0123456789abcdef0123456789abcdef"));
		BaseResult badSign = send(PublicKeyDownResponse.class, list, "GET");
		refused(badSign);
		// the key screens parse a refused code as a number
		Integer.parseInt(badSign.getRsp_code());
		// A merchant number the gateway does not know must be refused at order create.
		refused(createOrder("888000000000999", "1.00"));
		String[] pinMac = cardPinAndMac(signIn(LANDI, loadKeys(LANDI)));
		// Changes the first hex digit of the MAC to 1 or 0, so "0a…" becomes "1a…" and the MAC is
		// wrong by one digit.
		pinMac[1] = pinMac[1].startsWith("0") ? "1" + pinMac[1].substring(1) : "0" + pinMac[1].substring(1);
		refused(pay(createOrder(MERCHANT, "3.00"), pinMac));
	}
}
