/*
 * Turns trade request beans into lists of name/value pairs, with one static builder per request
 * type and no state shared between calls. Every builder runs in the same order. It appends the
 * plain fields first. Where a card number is sent, it replaces that number with Des3Util.encode
 * output keyed by the request's secreat_key and adds an is_encrypt pair of "1". It then runs
 * SignUtil.signNameValue over every pair collected so far and appends the result as the last pair,
 * named "sign". Each builder also writes that result into request.sign, so the caller's bean is
 * changed.
 */
package com.dalneren.sdk.utils.net;

import android.text.TextUtils;

import com.dalneren.sdk.bean.trade.BalanceQueryRequest;
import com.dalneren.sdk.bean.trade.CardBinQueryRequest;
import com.dalneren.sdk.bean.trade.CreateOrderRequest;
import com.dalneren.sdk.bean.trade.ElectricSignRequest;
import com.dalneren.sdk.bean.trade.IcDownloadNoticReq;
import com.dalneren.sdk.bean.trade.IcParamsDownloadRequest;
import com.dalneren.sdk.bean.trade.MasterKeyDownloadReq;
import com.dalneren.sdk.bean.trade.NoticeSmsRequest;
import com.dalneren.sdk.bean.trade.PBOCScriptAlertReq;
import com.dalneren.sdk.bean.trade.PayRequest;
import com.dalneren.sdk.bean.trade.PrimaryKeyNoticReq;
import com.dalneren.sdk.bean.trade.PublicKeyDownRequest;
import com.dalneren.sdk.bean.trade.PurchaseReverseRequest;
import com.dalneren.sdk.bean.trade.SignInRequest;
import com.dalneren.sdk.bean.trade.SignOutRequest;
import com.dalneren.sdk.utils.Logst;
import com.dalneren.sdk.utils.encrypt.SignUtil;
import com.dalneren.sdk.utils.encrypt.des3.Des3Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * All builders are static and stateless. Each call returns a new ArrayList that belongs to the
 * caller, so lists from different calls never share pairs.
 */
public class RequestList {

    /**
     * 创建订单
     *
     * @param request
     * @return
     */
    public static List<BasicNameValuePair> getCreateOrderRequestList(CreateOrderRequest request) {
        // A fresh list per call; nothing is cached or reused between requests, even for the same
        // bean.
        List<BasicNameValuePair> mList = new ArrayList<>();
        mList.add(new BasicNameValuePair("service_type", request.service_type));
        mList.add(new BasicNameValuePair("app_key", request.app_key));
        mList.add(new BasicNameValuePair("version", request.version));
        mList.add(new BasicNameValuePair("merchant_no", request.merchant_no));
        mList.add(new BasicNameValuePair("terminal_no", request.terminal_no));
        mList.add(new BasicNameValuePair("return_url", request.return_url));
        mList.add(new BasicNameValuePair("callback_url", request.callback_url));
        mList.add(new BasicNameValuePair("order_category", request.order_category));
        mList.add(new BasicNameValuePair("order_type", request.order_type));
        mList.add(new BasicNameValuePair("trx_amount", request.trx_amount));
        mList.add(new BasicNameValuePair("goods_name", request.goods_name));
        // request_id is the only field here that can be left out; TextUtils.isEmpty treats null
        // and "" the same. With request_id "" the list holds 15 pairs before signing and 16 with
        // sign; with a value such as "R1" it holds 16 and then 17. Every other field is added even
        // when its value is null.
        if (!TextUtils.isEmpty(request.request_id))
            mList.add(new BasicNameValuePair("request_id", request.request_id));
        mList.add(new BasicNameValuePair("imei", request.imei));
        mList.add(new BasicNameValuePair("gps", request.gps));
        mList.add(new BasicNameValuePair("phone_info", request.phone_info));
        mList.add(new BasicNameValuePair("request_ip", request.request_ip));

        // Signing must come after every data pair and before the sign pair. Any field appended
        // after this call is sent but not covered by the signature, and the value stored in
        // request.sign is the one sent below.
        request.sign = SignUtil.signNameValue(mList, request.secreat_key);
        mList.add(new BasicNameValuePair("sign", request.sign));

        Logst.e("CreateOrderRequest:" + request.toString());

        return mList;
    }

    /**
     * 签到参数
     *
     * @param request
     * @return
     */
    public static List<BasicNameValuePair> getSigninRequestList(SignInRequest request) {
        // Sign-in sends only service identity (app key, merchant, terminal, version, service type)
        // plus the four device fields, so nine pairs are signed and sign becomes the tenth.
        List<BasicNameValuePair> mList = new ArrayList<>();
        mList.add(new BasicNameValuePair("app_key", request.app_key));
        mList.add(new BasicNameValuePair("merchant_no", request.merchant_no));
        mList.add(new BasicNameValuePair("service_type", request.service_type));
        mList.add(new BasicNameValuePair("terminal_no", request.terminal_no));
        mList.add(new BasicNameValuePair("version", request.version));
        mList.add(new BasicNameValuePair("imei", request.imei));
        mList.add(new BasicNameValuePair("gps", request.gps));
        mList.add(new BasicNameValuePair("phone_info", request.phone_info));
        mList.add(new BasicNameValuePair("request_ip", request.request_ip));
        request.sign = SignUtil.signNameValue(mList, request.secreat_key);
        mList.add(new BasicNameValuePair("sign", request.sign));

        Logst.e("SignInRequest:" + request.toString());
        return mList;
    }

    /**
     * 余额查询
     *
     * @param request
     * @return
     */
    public static List<BasicNameValuePair> getQueryRequestList(BalanceQueryRequest request) {
        // Balance query passes track data, card_pwd and mac through exactly as given on the bean;
        // card_no is the only field changed before sending.
        List<BasicNameValuePair> mList = new ArrayList<>();

        mList.add(new BasicNameValuePair("service_type", request.service_type));
        mList.add(new BasicNameValuePair("app_key", request.app_key));
        mList.add(new BasicNameValuePair("version", request.version));
        mList.add(new BasicNameValuePair("terminal_no", request.terminal_no));
        mList.add(new BasicNameValuePair("merchant_no", request.merchant_no));
        mList.add(new BasicNameValuePair("term_type", request.term_type));
        mList.add(new BasicNameValuePair("card_2_magnet", request.card_2_magnet));
        mList.add(new BasicNameValuePair("card_3_magnet", request.card_3_magnet));
        mList.add(new BasicNameValuePair("card_pwd", request.card_pwd));
        mList.add(new BasicNameValuePair("mac", request.mac));
        mList.add(new BasicNameValuePair("add_data", request.add_data));
        // card_no goes out as Des3Util.encode(secreat_key, card_no), so the same key both encodes
        // the card number and signs the list; the signature therefore covers the encoded value,
        // not the plain number.
        mList.add(new BasicNameValuePair("card_no", Des3Util.encode(request.secreat_key,
                request.card_no)));
        // The constant "1" goes with the encoded card_no above; if the encode call is removed,
        // this pair must be removed with it.
        mList.add(new BasicNameValuePair("is_encrypt", "1"));
        mList.add(new BasicNameValuePair("card_expire", request.card_expire));
        mList.add(new BasicNameValuePair("card_seq_id", request.card_seq_id));

        mList.add(new BasicNameValuePair("imei", request.imei));
        mList.add(new BasicNameValuePair("gps", request.gps));
        mList.add(new BasicNameValuePair("phone_info", request.phone_info));
        mList.add(new BasicNameValuePair("request_ip", request.request_ip));

        // The signed set includes is_encrypt and the encoded card_no, so editing either after this
        // line would make the list disagree with sign.
        request.sign = SignUtil.signNameValue(mList, request.secreat_key);
        mList.add(new BasicNameValuePair("sign", request.sign));

        // Only service type, merchant number and terminal number are logged here; no card fields
        // are part of this message.
        Logst.e("PayRequest:" + request.service_type + "," + request.merchant_no + ","
                + request.terminal_no);

        return mList;
    }

    /**
     * 支付请求
     *
     * @param request
     * @return
     */
    public static List<BasicNameValuePair> getPayRequestList(PayRequest request) {
        // The payment builder uses the balance-query field set plus request_id, pay_request_id,
        // trx_amount and session_key.
        List<BasicNameValuePair> mList = new ArrayList<>();

        mList.add(new BasicNameValuePair("service_type", request.service_type));
        mList.add(new BasicNameValuePair("app_key", request.app_key));
        mList.add(new BasicNameValuePair("version", request.version));
        mList.add(new BasicNameValuePair("terminal_no", request.terminal_no));
        mList.add(new BasicNameValuePair("merchant_no", request.merchant_no));
        mList.add(new BasicNameValuePair("term_type", request.term_type));
        // Unlike order creation, request_id is always added here, even when it is null or empty.
        mList.add(new BasicNameValuePair("request_id", request.request_id));
        mList.add(new BasicNameValuePair("pay_request_id", request.pay_request_id));
        mList.add(new BasicNameValuePair("trx_amount", request.trx_amount));
        mList.add(new BasicNameValuePair("card_2_magnet", request.card_2_magnet));
        mList.add(new BasicNameValuePair("card_3_magnet", request.card_3_magnet));
        mList.add(new BasicNameValuePair("card_pwd", request.card_pwd));
        mList.add(new BasicNameValuePair("mac", request.mac));
        mList.add(new BasicNameValuePair("add_data", request.add_data));
        // Same card_no encoding and flag as the balance query, keyed by the request's secreat_key.
        mList.add(new BasicNameValuePair("card_no", Des3Util.encode(request.secreat_key,
                request.card_no)));
        mList.add(new BasicNameValuePair("is_encrypt", "1"));
        mList.add(new BasicNameValuePair("card_expire", request.card_expire));
        mList.add(new BasicNameValuePair("card_seq_id", request.card_seq_id));

        // session_key is sent as a plain field, with no encode step, and is part of the signed
        // set.
        mList.add(new BasicNameValuePair("session_key", request.session_key));

        mList.add(new BasicNameValuePair("imei", request.imei));
        mList.add(new BasicNameValuePair("gps", request.gps));
        mList.add(new BasicNameValuePair("phone_info", request.phone_info));
        mList.add(new BasicNameValuePair("request_ip", request.request_ip));

        // The signature covers the 23 pairs above (14 plain card and order fields, card_no,
        // is_encrypt, card_expire, card_seq_id, session_key and four device fields); sign is the
        // 24th.
        request.sign = SignUtil.signNameValue(mList, request.secreat_key);
        mList.add(new BasicNameValuePair("sign", request.sign));

        // The log message carries the service type, request id and amount only.
        Logst.e("PayRequest:" + request.service_type + "," + request.request_id + ","
                + request.trx_amount);

        return mList;
    }

    /**
     * 电子签名
     *
     * @param request
     * @return
     */
    public static List<BasicNameValuePair> getElectricSignRequestList(ElectricSignRequest request) {
        // The electronic signature request has no terminal_no. The picture data is the last field
        // added before signing, so it is covered by sign like the rest.
        List<BasicNameValuePair> mList = new ArrayList<>();

        mList.add(new BasicNameValuePair("app_key", request.app_key));
        mList.add(new BasicNameValuePair("merchant_no", request.merchant_no));
        mList.add(new BasicNameValuePair("request_id", request.request_id));
        mList.add(new BasicNameValuePair("service_type", request.service_type));
        mList.add(new BasicNameValuePair("version", request.version));
        mList.add(new BasicNameValuePair("imei", request.imei));
        mList.add(new BasicNameValuePair("gps", request.gps));
        mList.add(new BasicNameValuePair("phone_info", request.phone_info));
        mList.add(new BasicNameValuePair("request_ip", request.request_ip));
        // Must stay above the signing call; moved below it, electric_pic would be sent but not
        // covered by sign.
        mList.add(new BasicNameValuePair("electric_pic", request.electric_pic));

        request.sign = SignUtil.signNameValue(mList, request.secreat_key);
        mList.add(new BasicNameValuePair("sign", request.sign));
        Logst.e("ElectricSignRequest:" + request.toString());
        return mList;
    }

    /**
     * Builds the reversal of a purchase using the same card_no encoding as payment. It has no mac,
     * session_key or pay_request_id, and the amount comes from a differently named bean field.
     */
    public static List<BasicNameValuePair> getPurchaseReverseRequestList(
            PurchaseReverseRequest request) {

        List<BasicNameValuePair> mList = new ArrayList<>();

        mList.add(new BasicNameValuePair("service_type", request.service_type));
        mList.add(new BasicNameValuePair("app_key", request.app_key));
        mList.add(new BasicNameValuePair("version", request.version));
        mList.add(new BasicNameValuePair("terminal_no", request.terminal_no));
        mList.add(new BasicNameValuePair("term_type", request.term_type));
        mList.add(new BasicNameValuePair("request_id", request.request_id));
        // The bean field is amount but the pair name is trx_amount, the same name the pay builder
        // uses.
        mList.add(new BasicNameValuePair("trx_amount", request.amount));
        mList.add(new BasicNameValuePair("merchant_no", request.merchant_no));

        mList.add(new BasicNameValuePair("imei", request.imei));
        mList.add(new BasicNameValuePair("gps", request.gps));
        mList.add(new BasicNameValuePair("request_ip", request.request_ip));

        mList.add(new BasicNameValuePair("phone_info", request.phone_info));
        mList.add(new BasicNameValuePair("add_data", request.add_data));
        mList.add(new BasicNameValuePair("card_expire", request.card_expire));
        mList.add(new BasicNameValuePair("card_seq_id", request.card_seq_id));
        mList.add(new BasicNameValuePair("card_no", Des3Util.encode(request.secreat_key,
                request.card_no)));
        mList.add(new BasicNameValuePair("card_2_magnet", request.card_2_magnet));
        mList.add(new BasicNameValuePair("card_3_magnet", request.card_3_magnet));
        mList.add(new BasicNameValuePair("card_pwd", request.card_pwd));
        // Here is_encrypt comes after the track and PIN fields rather than right after card_no. It
        // is still inside the signed set: 20 pairs are signed and sign is the 21st.
        mList.add(new BasicNameValuePair("is_encrypt", "1"));

        request.sign = SignUtil.signNameValue(mList, request.secreat_key);
        mList.add(new BasicNameValuePair("sign", request.sign));

        // The log uses request.amount, the value sent above as trx_amount.
        Logst.e("PurchaseReverseRequest:" + request.service_type + "," + request.request_id + ","
                + request.amount);
        return mList;
    }

    /**
     * 签退
     *
     * @param request
     * @return
     */
    public static List<BasicNameValuePair> getSignOutRequestList(SignOutRequest request) {
        // Sign-out sends the same nine fields as sign-in, only in a different order, and signs
        // them the same way.
        List<BasicNameValuePair> mList = new ArrayList<>();

        mList.add(new BasicNameValuePair("service_type", request.service_type));
        mList.add(new BasicNameValuePair("app_key", request.app_key));

        mList.add(new BasicNameValuePair("version", request.version));
        mList.add(new BasicNameValuePair("terminal_no", request.terminal_no));
        mList.add(new BasicNameValuePair("merchant_no", request.merchant_no));

        mList.add(new BasicNameValuePair("imei", request.imei));
        mList.add(new BasicNameValuePair("gps", request.gps));
        mList.add(new BasicNameValuePair("phone_info", request.phone_info));
        mList.add(new BasicNameValuePair("request_ip", request.request_ip));

        request.sign = SignUtil.signNameValue(mList, request.secreat_key);
        mList.add(new BasicNameValuePair("sign", request.sign));

        Logst.e("SignOutRequest:" + request.toString());
        return mList;
    }

    /**
     * Notice request for the primary key. Terminal, merchant and batch numbers come from getters,
     * while service_type, app_key, version and secreat_key are read as fields. There are no device
     * fields, so six pairs are signed.
     */
    public static List<BasicNameValuePair> getMasterKeyNotic(PrimaryKeyNoticReq request) {
        List<BasicNameValuePair> mList = new ArrayList<>();
        mList.add(new BasicNameValuePair("service_type", request.service_type));
        mList.add(new BasicNameValuePair("app_key", request.app_key));
        mList.add(new BasicNameValuePair("version", request.version));
        mList.add(new BasicNameValuePair("terminal_no", request.getTerminal_no()));
        mList.add(new BasicNameValuePair("merchant_no", request.getMerchant_no()));
        mList.add(new BasicNameValuePair("batch_no", request.getBatch_no()));
        request.sign = SignUtil.signNameValue(mList, request.secreat_key);
        mList.add(new BasicNameValuePair("sign", request.sign));
        Logst.e("SignOutRequest:" + request.sign);
        return mList;
    }

    /**
     * 主密钥下载
     *
     * @param request
     * @return
     */
    public static List<BasicNameValuePair> getMasterKeyList(MasterKeyDownloadReq request) {
        // Master key download uses the six notice fields plus session_key and session_key_cv, so
        // eight pairs are signed before sign is appended.
        List<BasicNameValuePair> mList = new ArrayList<>();

        mList.add(new BasicNameValuePair("service_type", request.service_type));
        mList.add(new BasicNameValuePair("app_key", request.app_key));
        mList.add(new BasicNameValuePair("version", request.version));
        mList.add(new BasicNameValuePair("terminal_no", request.getTerminal_no()));
        mList.add(new BasicNameValuePair("merchant_no", request.getMerchant_no()));
        mList.add(new BasicNameValuePair("batch_no", request.getBatch_no()));
        // Both session values are sent exactly as the getters return them; only the signature
        // protects them, with no encode step.
        mList.add(new BasicNameValuePair("session_key", request.getSession_key()));
        mList.add(new BasicNameValuePair("session_key_cv", request.getSession_key_cv()));
        request.sign = SignUtil.signNameValue(mList, request.secreat_key);
        mList.add(new BasicNameValuePair("sign", request.sign));
        Logst.e("SignOutRequest:" + request.sign);
        return mList;
    }

    /**
     * IC parameter download sends add_data and trx_type in place of batch_no, signing seven pairs.
     */
    public static List<BasicNameValuePair> getIcDownloadList(IcParamsDownloadRequest request) {
        List<BasicNameValuePair> mList = new ArrayList<>();
        mList.add(new BasicNameValuePair("service_type", request.service_type));
        mList.add(new BasicNameValuePair("app_key", request.app_key));
        mList.add(new BasicNameValuePair("version", request.version));
        mList.add(new BasicNameValuePair("terminal_no", request.getTerminal_no()));
        mList.add(new BasicNameValuePair("merchant_no", request.getMerchant_no()));
        mList.add(new BasicNameValuePair("add_data", request.getAdd_data()));
        mList.add(new BasicNameValuePair("trx_type", request.getTrx_type()));
        request.sign = SignUtil.signNameValue(mList, request.secreat_key);
        mList.add(new BasicNameValuePair("sign", request.sign));
        Logst.e("Sign:" + request.sign);
        return mList;
    }

    /**
     * The IC download notice is the parameter download without add_data, so six pairs are signed.
     */
    public static List<BasicNameValuePair> getIcDownloadNotifyList(IcDownloadNoticReq request) {
        List<BasicNameValuePair> mList = new ArrayList<>();
        mList.add(new BasicNameValuePair("service_type", request.service_type));
        mList.add(new BasicNameValuePair("app_key", request.app_key));
        mList.add(new BasicNameValuePair("version", request.version));
        mList.add(new BasicNameValuePair("terminal_no", request.getTerminal_no()));
        mList.add(new BasicNameValuePair("merchant_no", request.getMerchant_no()));
        mList.add(new BasicNameValuePair("trx_type", request.getTrx_type()));
        request.sign = SignUtil.signNameValue(mList, request.secreat_key);
        mList.add(new BasicNameValuePair("sign", request.sign));
        Logst.e("Sign:" + request.sign);
        return mList;
    }

    /**
     * Public key download sends the same six fields, in the same order, as the primary key notice.
     */
    public static List<BasicNameValuePair> getPublickeyRequestList(PublicKeyDownRequest request) {
        List<BasicNameValuePair> mList = new ArrayList<>();
        mList.add(new BasicNameValuePair("service_type", request.service_type));
        mList.add(new BasicNameValuePair("app_key", request.app_key));
        mList.add(new BasicNameValuePair("version", request.version));
        mList.add(new BasicNameValuePair("terminal_no", request.getTerminal_no()));
        mList.add(new BasicNameValuePair("merchant_no", request.getMerchant_no()));
        mList.add(new BasicNameValuePair("batch_no", request.getBatch_no()));
        request.sign = SignUtil.signNameValue(mList, request.secreat_key);
        mList.add(new BasicNameValuePair("sign", request.sign));
        Logst.e("SignOutRequest:" + request.sign);
        return mList;
    }

    /**
     * The script request sends add_data and external_id after the identity fields. Unlike most
     * builders here, it writes no log line.
     */
    public static List<BasicNameValuePair> getScreiptList(PBOCScriptAlertReq request) {
        List<BasicNameValuePair> mList = new ArrayList<>();
        mList.add(new BasicNameValuePair("service_type", request.service_type));
        mList.add(new BasicNameValuePair("app_key", request.app_key));
        mList.add(new BasicNameValuePair("version", request.version));
        mList.add(new BasicNameValuePair("terminal_no", request.getTerminal_no()));
        mList.add(new BasicNameValuePair("merchant_no", request.getMerchant_no()));
        mList.add(new BasicNameValuePair("add_data", request.getAdd_data()));
        mList.add(new BasicNameValuePair("external_id", request.getExternal_id()));
        request.sign = SignUtil.signNameValue(mList, request.secreat_key);
        mList.add(new BasicNameValuePair("sign", request.sign));
        return mList;
    }

    /**
     * Card BIN query sends only identity fields and the encoded card number. card_no is encoded
     * with secreat_key and flagged with is_encrypt "1", so seven pairs are signed and sign is the
     * eighth.
     */
    public static List<BasicNameValuePair> getCardBinQueryList(CardBinQueryRequest request) {
        List<BasicNameValuePair> mList = new ArrayList<>();
        mList.add(new BasicNameValuePair("service_type", request.service_type));
        mList.add(new BasicNameValuePair("app_key", request.app_key));
        mList.add(new BasicNameValuePair("version", request.version));
        mList.add(new BasicNameValuePair("terminal_no", request.getTerminal_no()));
        mList.add(new BasicNameValuePair("merchant_no", request.getMerchant_no()));
        mList.add(new BasicNameValuePair("card_no", Des3Util.encode(request.secreat_key,
                request.getCard_no())));
        mList.add(new BasicNameValuePair("is_encrypt", "1"));
        request.sign = SignUtil.signNameValue(mList, request.secreat_key);
        mList.add(new BasicNameValuePair("sign", request.sign));
        return mList;
    }

    /**
     * The SMS notice has no terminal_no. mobile is sent as given, five pairs are signed, and
     * nothing is logged.
     */
    public static List<BasicNameValuePair> getNoticeSmsList(NoticeSmsRequest request) {
        List<BasicNameValuePair> mList = new ArrayList<>();
        mList.add(new BasicNameValuePair("service_type", request.service_type));
        mList.add(new BasicNameValuePair("app_key", request.app_key));
        mList.add(new BasicNameValuePair("version", request.version));
        mList.add(new BasicNameValuePair("merchant_no", request.merchant_no));
        mList.add(new BasicNameValuePair("mobile", request.mobile));
        request.sign = SignUtil.signNameValue(mList, request.secreat_key);
        mList.add(new BasicNameValuePair("sign", request.sign));
        return mList;
    }

}
