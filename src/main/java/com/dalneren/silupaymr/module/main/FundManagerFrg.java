/*
 * Shows the merchant's account balance, frozen amount and a monthly sales diagram, with links to
 * fund, frozen and settlement history. initView binds the views and listeners, then getData sends
 * an account query with the merchant number from shared preferences. When the response arrives,
 * the views are filled and the month sales map is handed to the diagram. getData runs again each
 * time the fragment is shown, and it needs initView to have run first because its callback writes
 * to the views initView found.
 */
package com.dalneren.silupaymr.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.AccountQueryReq;
import com.dalneren.silupaymr.entry.AccountQueryRes;
import com.dalneren.silupaymr.module.funds.FrozenRecord;
import com.dalneren.silupaymr.module.funds.FundHistory;
import com.dalneren.silupaymr.module.funds.SettleHistory;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.Tips;
import com.dalneren.silupaymr.view.FundsDiagram;
import com.spaytone.mr.R;

import java.math.BigDecimal;
import java.util.HashMap;

public class FundManagerFrg extends ContentFragment implements View.OnClickListener {

    private FundsDiagram funds;
    private TextView amount_tv;
    private View rootview;
    private TextView freezen_tv;
    private ScrollView scrollview;
    /**
     * Replaced by each successful query and passed straight to funds.init.
     */
    private HashMap<String, String> amountMap;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.activity_fund, null);
        initView();
        getData();
        return rootview;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // 不在最前端显示 相当于调用了onPause();
        if (!hidden) {
            // 相当于调用了onResum();
            getData();
            // Each time the fragment is shown again it scrolls back to the top.
            scrollview.scrollTo(0, 0);
        }
        super.onHiddenChanged(hidden);
    }


    private void getData()   {
        AccountQueryReq reqDto = new AccountQueryReq();
        // If no merchant number is stored, the request is sent with an empty string.
        reqDto.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO",""));

        //发送请求查询账户余额
        NetworkTask<AccountQueryReq, Void, AccountQueryRes> task = new NetworkTask<AccountQueryReq, Void, AccountQueryRes>(AccountQueryRes.class);
        // The progress dialog opens in onTaskStart and is closed in both onTaskFinish and
        // onTaskFailed, so either outcome removes it.
        task.execute(new AsyncTaskHandler<AccountQueryReq, Void, AccountQueryRes>() {

            @Override
            public void onTaskStart() {
                showProgressDialog("正在查询..");
            }

            @Override
            public void onTaskProgress(Void... value) {

            }

            @Override
            public void onTaskFinish( AccountQueryRes result) {

                // A null result or a null code is reported as a network error. Any code other than
                // "0000" shows the server's message instead.
                if(result!=null && result.getRsp_code()!=null){
                    if(result.getRsp_code().equals("0000")){
                        String balance = result.getBalance();
                        String frozen = result.getFrozen_amount();
                        amountMap = result.getMonth_sale_amount();
                        // The balance and frozen amount must be numeric strings. A null or
                        // non-numeric value throws here, before the dialog is closed.
                        BigDecimal balanceValue = new BigDecimal(balance);
                        // Rounded half up to two places, so "12.345" shows as 12.35 and "12.3"
                        // shows as 12.30.
                        balanceValue = balanceValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                        BigDecimal frozenValue = new BigDecimal(frozen);
                        frozenValue = frozenValue.setScale(2, BigDecimal.ROUND_HALF_UP);
                        amount_tv.setText(balanceValue + "元");
                        freezen_tv.setText(frozenValue+"元");
                        funds.init(amountMap);
                    }else
                        Tips.tipLong(getActivity(),result.getRsp_msg());
                }else{
                    Tips.tipLong(getActivity(),"网络链接错误");
                }
                //关闭进度框
                dismissProgressDialog();

            }

            @Override
            public void onTaskFailed( AccountQueryRes result,Exception exception) {
                Tips.tipLong(getActivity(),"网络链接错误");
                //关闭进度框
                dismissProgressDialog();
            }
        },reqDto);

    }

    private void initView() {
        funds = (FundsDiagram) rootview.findViewById(R.id.fundsView);
        amount_tv = (TextView) rootview.findViewById(R.id.amount_tv);
        freezen_tv = (TextView) rootview.findViewById(R.id.freezen_amount_tv);
        rootview.findViewById(R.id.fund_history).setOnClickListener(this);
        rootview.findViewById(R.id.freeze_history).setOnClickListener(this);
        rootview.findViewById(R.id.withdraw_history).setOnClickListener(this);
        scrollview = (ScrollView) rootview.findViewById(R.id.scrollview);

        //标题设置
        ImageView setup = (ImageView) rootview.findViewById(R.id.public_title_left_iv);
        setup.setVisibility(View.VISIBLE);
        setup.setImageResource(R.drawable.setup_icon);
        ((TextView) rootview.findViewById(R.id.public_title_tv)).setText("资金管理");
        // The title's left area opens or closes the side menu, which needs MainActivity as the
        // host.
        rootview.findViewById(R.id.public_title_left_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ((MainActivity)getActivity()).toggleLeftMenu();
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Each history row opens its own screen, and any other id does nothing.
        switch (v.getId()) {
            case R.id.fund_history://资金历史
                intent = new Intent(getActivity(),FundHistory.class);
                startActivity(intent);
                break;
            case R.id.freeze_history://冻结资金
                intent = new Intent(getActivity(),FrozenRecord.class);
                startActivity(intent);
                break;
            case R.id.withdraw_history://提现
                intent = new Intent(getActivity(),SettleHistory.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

}
