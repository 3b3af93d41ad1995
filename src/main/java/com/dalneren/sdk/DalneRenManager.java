/*
 * Static entry points that the host app calls to drive the SDK; each one builds an Intent or a
 * request from its arguments and starts an SDK activity from the calling Activity. All
 * key-download calls end in the full loadPbocParam, which packs the parameters into a Bundle for
 * DalnerenLoadKey. Payment validates its inputs, creates an order on the gateway through
 * NetAsyncTask, and only on success opens DalneRenActionAct with the order attached; balance
 * queries open the same activity directly. switchDevice broadcasts the reader type to the receiver
 * in DalneRenApp, and results come back to the caller's onActivityResult under request code 239
 * for balance and 255 for payment.
 */
package com.dalneren.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalneren.sdk.bean.common.BaseResult;
import com.dalneren.sdk.bean.common.PaymentTransBean;
import com.dalneren.sdk.bean.common.QueryBalanceBean;
import com.dalneren.sdk.bean.trade.CreateOrderRequest;
import com.dalneren.sdk.bean.trade.CreateOrderResult;
import com.dalneren.sdk.ui.activity.ModifyDeviceNameAct;
import com.dalneren.sdk.ui.activity.SendMsgActivity;
import com.dalneren.sdk.ui.activity.DalneRenActionAct;
import com.dalneren.sdk.ui.activity.DalnerenLoadKey;
import com.dalneren.sdk.ui.activity.DalnerenTestAct;
import com.dalneren.sdk.utils.Logst;
import com.dalneren.sdk.utils.SystemInfo;
import com.dalneren.sdk.utils.TipsUtils;
import com.dalneren.sdk.utils.net.AsyncTaskListener;
import com.dalneren.sdk.utils.net.NetAsyncTask;
import com.dalneren.sdk.utils.net.RequestList;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * The class keeps no fields. Overloads without an Environment argument default to WORK and
 * delegate to the overloads that take one.
 */
public class DalneRenManager {
    //sn换名称
    public static void setName(final Activity context, final String sn) {
        Intent setNameIntent = new Intent(context, ModifyDeviceNameAct.class);
        // The serial number travels in the SN extra, and ModifyDeviceNameAct must read the same
        // key.
        setNameIntent.putExtra("SN", sn);
        context.startActivity(setNameIntent);
    }

    //打开测试页面
    public static void forTest(final Activity context) {
        context.startActivity(new Intent(context, DalnerenTestAct.class));
    }

    /**
     * 下载磁条卡主密钥，请使用该接口
     *
     * @param context     Activity
     * @param merchanno   商户号
     * @param terminal_no 终端号
     * @param key         请求密钥
     * @param sn          终端名称
     * @param appKey      appkey
     */
    public static void loadMasterKey(final Activity context, String merchanno, String terminal_no, String key, String sn, String appKey) {
        // Delegates with Environment.WORK; the seven-argument overload then calls loadPbocParam
        // with isIC false and version 1.0.
        loadMasterKey(context, Environment.WORK, merchanno, terminal_no, key, sn, appKey);
    }

    /**
     * 下载符合银联标准的主密钥,IC卡必须调用，磁条卡也可以调用
     */
    public static void loadPbocParam(final Activity context, String merchantNo, String terminalNo, String sercretKey, String sn, String appKey) {
        // Delegates the same way as loadMasterKey except that isIC is true, which is the only
        // value that differs in the bundle DalnerenLoadKey receives.
        loadPbocParam(context, Environment.WORK, merchantNo, terminalNo, sercretKey, sn, appKey, true, "1.0");
    }

    /**
     * Every key download ends here. The parameters go into one Bundle under the PARAM extra with
     * the keys HOSTNAME, MERCHANTNO, TERMINALNO, KEY, SN, VERSION, PBOC and APPKEY, so the
     * receiving activity must read them by the same names. The environment travels as its display
     * name, which Environment.getUrl or getEnvironment can turn back into an endpoint.
     */
    public static void loadPbocParam(final Activity context, Environment host, String merchant_no, String terminal_no, String secreat_key, String sn, String app_key, boolean isIC, String version) {

        Logst.e("*************************下载ic卡公钥及pboc参数***********************");
        Logst.e("merchant_no--->" + merchant_no);
        Logst.e("terminal_no--->" + terminal_no);
        Logst.e("app_key--->" + app_key);
        Logst.e("version--->" + version);
        // Only a placeholder is logged for the key, while the other parameters are printed in
        // full.
        Logst.e("secreat_key---> [hidden]");
        Logst.e("snNo--->" + sn);
        Logst.e("isIC--->" + isIC);
        Logst.e("*************************下载ic卡公钥及pboc参数***********************");

        Intent intent = new Intent(context, DalnerenLoadKey.class);
        Bundle bundle = new Bundle();
        bundle.putString("HOSTNAME", host.getEnvName());
        bundle.putString("MERCHANTNO", merchant_no);
        bundle.putString("TERMINALNO", terminal_no);
        bundle.putString("KEY", secreat_key);
        bundle.putString("SN", sn);
        bundle.putString("VERSION", version);
        bundle.putBoolean("PBOC", isIC);
        bundle.putString("APPKEY", app_key);
        intent.putExtra("PARAM", bundle);
        context.startActivity(intent);
    }

    /**
     * @param context     Activity
     * @param host        环境模式
     * @param merchantno  商户号
     * @param terminal_no 终端号
     * @param sercretKey  签名密钥
     * @param sn          机器唯一编号，用于获取机具的设备标示码
     * @param appKey      APP_KEY用户请求来源，必须与签名密钥对应
     * @description 终端注册，密钥加载
     */
    public static void loadMasterKey(final Activity context, Environment host, String merchantno, String terminal_no, String sercretKey, String sn, String appKey) {
        // This registration path differs from the six-argument loadPbocParam only in passing isIC
        // false.
        loadPbocParam(context, host, merchantno, terminal_no, sercretKey, sn, appKey, false, "1.0");
    }

    /**
     * @description 切换设备类型
     */
    public static void switchDevice(final Context context, int deviceType) {
        // The action string must match the IntentFilter in DalneRenApp.onCreate. There, values 1
        // and 2 swap the reader manager and any other value is only saved. Nothing is returned
        // here, because the switch happens later, when the broadcast is delivered.
        Intent switchIntent = new Intent();
        switchIntent.setAction("com.dalneren.SWITCHDEVICE");
        switchIntent.putExtra("DEVICE_TYPE", deviceType);
        context.sendBroadcast(switchIntent);
    }

    public static void setData(final Activity context, String amount, String callback_url,
                               String return_url,
                               String terminal_no,
                               String goods_name,
                               String app_key, String version, String merchant_no, String secreat_key,
                               String latitude, String longitude, String request_id, String snNo) {
        // Fills in WORK as the environment and forwards every argument unchanged.
        setData(context, amount, callback_url, return_url, terminal_no, goods_name, app_key, version, merchant_no, secreat_key, latitude, longitude, request_id, snNo, Environment.WORK);
    }

    /**
     * @param context      Activity
     * @param terminal_no  机具编号
     * @param app_key      用于请求来源，必须与签名密钥对应
     * @param version      接口版本号
     * @param merchant_no  商户号
     * @param secreat_key  签名密钥
     * @param latitude     纬度
     * @param longitude    经度
     * @param snNo         机器唯一编号，用于获取机具的设备标示码
     * @description 查询余额
     */
    public static void queryBalance(final Activity context, String terminal_no, String app_key,
                                    String version, String merchant_no, String secreat_key, String latitude, String longitude, String snNo) {
        // Fills in WORK and forwards to the overload that takes the environment.
        queryBalance(context, terminal_no, app_key, version, merchant_no, secreat_key, latitude, longitude, snNo, Environment.WORK);
    }

    /**
     * @param context      Activity
     * @param terminal_no  机具编号
     * @param app_key      用于请求来源，必须与签名密钥对应
     * @param version      接口版本号
     * @param merchant_no  商户号
     * @param secreat_key  签名密钥
     * @param latitude     纬度
     * @param longitude    经度
     * @param snNo         机器唯一编号，用于获取机具的设备标示码
     * @param host         环境
     * @description 查询余额
     */
    public static void queryBalance(final Activity context, String terminal_no, String app_key,
                                    String version, String merchant_no, String secreat_key, String latitude, String longitude, String snNo, Environment host) {
        // Unlike payment, this flow checks no field for emptiness before the activity starts.
        Logst.e("*************************余额查询***********************");
        Logst.e("terminal_no--->" + terminal_no);
        Logst.e("app_key--->" + app_key);
        Logst.e("version--->" + version);
        Logst.e("merchant_no--->" + merchant_no);
        Logst.e("secreat_key---> [hidden]");
        Logst.e("snNo--->" + snNo);
        Logst.e("*************************余额查询***********************");

        // 组装查询信息
        QueryBalanceBean queryData = new QueryBalanceBean();
        queryData.setApp_key(app_key);
        // Produces text such as {latitude:31.2,longitude:121.5} from latitude 31.2 and longitude
        // 121.5. The values are appended as given, and a null value appears as the word null.
        StringBuffer gpsStr = new StringBuffer().append("{latitude:")
                .append(latitude).append(",longitude:").append(longitude)
                .append("}");
        queryData.setGps(gpsStr.toString());
        // The coordinates are also stored separately, next to the combined gps text.
        queryData.setLatitude(latitude);
        queryData.setLongitude(longitude);
        queryData.setHost_name(host.getEnvName());
        queryData.setImei(SystemInfo.getIMEI(context));
        queryData.setMerchant_no(merchant_no);
        queryData.setTerminal_no(terminal_no);
        queryData.setPhone_info(SystemInfo.getSystemInfo(context));
        queryData.setRequest_ip(SystemInfo.getLocalIpAddress());
        queryData.setSecreat_key(secreat_key);
        queryData.setVersion(version);
        queryData.setSn_no(snNo);

        Intent intent = new Intent(context, DalneRenActionAct.class);
        // putExtra needs a Parcelable or Serializable value, so QueryBalanceBean must remain one
        // of those for this call to compile.
        intent.putExtra("DATA", queryData);
        // The caller's onActivityResult receives request code 239 for this flow.
        context.startActivityForResult(intent, 239);
    }


    /**
     * @param context        Activity
     * @param amount         订单金额
     * @param callback_url   订单回调地址
     * @param return_url     刷卡成功跳转地址
     * @param terminal_no    机具编号
     * @param goods_name     商品名称
     * @param app_key        用于请求来源，必须与签名密钥对应
     * @param version        接口版本号
     * @param merchant_no    商户号
     * @param secreat_key    签名密钥
     * @param latitude       纬度
     * @param longitude      经度
     * @param request_id     订单号
     * @param snNo           机器唯一编号，用于获取机具的设备标示码
     * @param host           环境
     * @description 支付
     */
    public static void setData(final Activity context, String amount, String callback_url,
                               String return_url,
                               String terminal_no,
                               String goods_name,
                               String app_key, String version, String merchant_no, String secreat_key,
                               String latitude, String longitude, String request_id, String snNo, Environment host) {
        Logst.e("*************************支付***********************");
        Logst.e("amount--->" + amount);
        Logst.e("terminal_no--->" + terminal_no);
        Logst.e("goods_name--->" + goods_name);
        Logst.e("app_key--->" + app_key);
        Logst.e("version--->" + version);
        Logst.e("merchant_no--->" + merchant_no);
        Logst.e("secreat_key---> [hidden]");
        Logst.e("request_id--->" + request_id);
        Logst.e("snNo--->" + snNo);
        Logst.e("*************************支付***********************");

        // The dialog is shown before validation, so every early return below must dismiss it first
        // through disMissDialog. It is not cancelable, so the user cannot close it while the order
        // is being created.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("正在下单，请稍等~");
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        if (TextUtils.isEmpty(amount)) {
            disMissDialog(dialog);
            TipsUtils.lToast(context, "金额不能为空");
            return;
        } else {
            if (amount.contains(".")) {
                // 判断小数点后有几位
                if (amount.length() - amount.indexOf(".") > 3) {
                    disMissDialog(dialog);
                    TipsUtils.lToast(context, "请输入有效交易金额");
                    return;
                }
            }
            // 判断金额是否为有效数字
            try {
                // Parsed only to test the format, so text such as 12a throws and is rejected. The
                // parsed value is discarded here and parsed again for the zero check.
                Double.valueOf(amount);
            } catch (NumberFormatException e) {
                disMissDialog(dialog);
                TipsUtils.lToast(context, "请输入有效交易金额");
                return;
            }
            // 判断金额是否等于0
            if (Double.valueOf(amount) == 0) {
                disMissDialog(dialog);
                TipsUtils.lToast(context, "交易金额不能为0");
                return;
            }
        }
        // The required fields are checked in this order, and only the first empty one is reported.
        // goods_name, the two URLs, request_id, the coordinates and snNo are passed on without
        // checks.
        if (TextUtils.isEmpty(terminal_no)) {
            disMissDialog(dialog);
            TipsUtils.lToast(context, "终端编号不能为空");
            return;
        }
        if (TextUtils.isEmpty(app_key)) {
            disMissDialog(dialog);
            TipsUtils.lToast(context, "APP_KEY不能为空");
            return;
        }
        if (TextUtils.isEmpty(version)) {
            disMissDialog(dialog);
            TipsUtils.lToast(context, "版本号不能为空");
            return;
        }
        if (TextUtils.isEmpty(merchant_no)) {
            disMissDialog(dialog);
            TipsUtils.lToast(context, "商户号不能为空");
            return;
        }
        if (TextUtils.isEmpty(secreat_key)) {
            disMissDialog(dialog);
            TipsUtils.lToast(context, "秘钥不能为空");
            return;
        }

        // Builds the same brace-delimited text as in queryBalance.
        StringBuffer gpsStr = new StringBuffer().append("{latitude:")
                .append(latitude).append(",longitude:").append(longitude)
                .append("}");

        // 组装交易信息
        final PaymentTransBean transData = new PaymentTransBean();
        transData.setApp_key(app_key);
        transData.setGps(gpsStr.toString());
        transData.setHost_name(host.getEnvName());
        transData.setImei(SystemInfo.getIMEI(context));
        transData.setMerchant_no(merchant_no);
        transData.setPhone_info(SystemInfo.getSystemInfo(context));
        transData.setRequest_ip(SystemInfo.getLocalIpAddress());
        transData.setTerminal_no(terminal_no);
        transData.setSecreat_key(secreat_key);
        transData.setVersion(version);
        transData.setSn_no(snNo);

        final CreateOrderRequest orderRequest = new CreateOrderRequest();
        // The service type, the category POS and the type SALE are fixed, so this path only ever
        // creates sale orders.
        orderRequest.service_type = "dalneren.pos.order.create"; // 创建订单
        orderRequest.app_key = app_key;
        orderRequest.version = version;
        orderRequest.merchant_no = merchant_no; // 设置商户号
        orderRequest.terminal_no = terminal_no; // 设置终端编号
        orderRequest.goods_name = goods_name;
        orderRequest.return_url = return_url;
        orderRequest.callback_url = callback_url;
        orderRequest.order_category = "POS";
        orderRequest.order_type = "SALE";
        orderRequest.request_id = request_id;
        // The amount is sent as the validated string with no rounding or conversion, so 12.30
        // stays 12.30.
        orderRequest.trx_amount = amount;
        // Copied from transData so the order and the later transaction carry the same device
        // values.
        orderRequest.gps = transData.getGps();
        orderRequest.imei = transData.getImei();
        orderRequest.phone_info = transData.getPhone_info();
        orderRequest.request_ip = transData.getRequest_ip();
        orderRequest.secreat_key = secreat_key;

        Logst.e("------------------orderRequest-------------------" + orderRequest);
        List<BasicNameValuePair> list = RequestList
                .getCreateOrderRequestList(orderRequest);
        // The response is parsed as CreateOrderResult, which the success callback relies on when
        // it casts the result.
        NetAsyncTask asyncTask = new NetAsyncTask(CreateOrderResult.class,
                new AsyncTaskListener() {
                    @Override
                    public void onTaskStart(int requestId) {
                        // Shows the dialog again if it was closed. An exception from show, such as
                        // one thrown when the Activity window is gone, is ignored so the request
                        // still runs.
                        if (dialog != null && !dialog.isShowing()) {
                            try {
                                dialog.show();
                            } catch (Exception e) {
                            }
                        }
                    }


                    @Override
                    public void onTaskSuccess(int requestId, final BaseResult result) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (result != null) {
                            // Only rsp_code 0000 continues to card reading, with the order result
                            // attached and request code 255. Any other code shows the server's
                            // rsp_msg, and the flow ends.
                            if (result.getRsp_code().equals("0000")) {
                                Intent intent = new Intent(context, DalneRenActionAct.class);
                                transData.setOrderResult((CreateOrderResult) result);
                                intent.putExtra("DATA", transData);
                                context.startActivityForResult(intent, 255);
                            } else {
                                TipsUtils.lToast(context, result.getRsp_msg());
                            }
                        } else {
                            // A null result is reported the same way as a failed request.
                            TipsUtils.lToast(context, "网络请求失败~");
                        }

                    }

                    @Override
                    public void onTaskFail(int requestId, Exception ex) {
                        // Network and parse failures land here. The dialog is closed and a toast
                        // is shown, and no activity is started, so the caller receives no result.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        TipsUtils.lToast(context, "网络请求失败~");
                    }
                }, list);

        // Posts to the environment's URL, which a gateway.url system property can replace (see
        // Environment).
        asyncTask.execute(host.getEnvUrl());

    }

    // 关闭正在显示的对话框
    private static void disMissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Skips validation and order creation, and opens SendMsgActivity with only account and device
     * fields; no amount, gps, terminal number or serial number is set. It uses request code 255,
     * the same as the payment flow.
     */
    public static void setData(final Activity context, String app_key, String version, String merchant_no, String secreat_key, Environment host) {
        // 组装交易信息
        final PaymentTransBean transData = new PaymentTransBean();
        transData.setApp_key(app_key);
        transData.setHost_name(host.getEnvName());
        transData.setImei(SystemInfo.getIMEI(context));
        transData.setMerchant_no(merchant_no);
        transData.setPhone_info(SystemInfo.getSystemInfo(context));
        transData.setRequest_ip(SystemInfo.getLocalIpAddress());
        transData.setSecreat_key(secreat_key);
        transData.setVersion(version);

        Intent intent = new Intent(context, SendMsgActivity.class);
        intent.putExtra("DATA", transData);
        context.startActivityForResult(intent, 255);
    }

}
