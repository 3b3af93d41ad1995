/*
 * Shows how this month's successful transactions split across POS, WeChat and Alipay as a pie
 * chart. It follows the same pattern as the status chart: initView reads counts from the
 * MainActivity bundle, builds the slices and sets the title, and it runs on creation and again
 * whenever the fragment is shown, followed by startAnim.
 */
package com.dalneren.silupaymr.module.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalneren.silupaymr.view.CakeView;
import com.spaytone.mr.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public  class Cake02Feagment extends Fragment {

    private View rootview;
    private CakeView cakeView;
    private float pos_count;
    private float wechat_count;
    private float alipay_count;
    private float suc_count;
    private List<CakeView.CakeValue> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Uses the same layout as the status chart, so it relies on the same cake1 and count ids.
        rootview = inflater.inflate(R.layout.fragment_cake_01, null);
        initView();
        return rootview;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        // 不在最前端显示 相当于调用了onPause();
        if (!hidden) {
            // 相当于调用了onResum();
            initView();
            cakeView.startAnim();

        }
        super.onHiddenChanged(hidden);
    }
    private void initView() {
        Bundle bundle = ((MainActivity)getActivity()).bundle;
        if(bundle!=null){
            // Missing keys fall back to 0.0f. When the bundle is null the values from the previous
            // call are kept.
            pos_count = bundle.getFloat("pos_count",0.0f);
            wechat_count = bundle.getFloat("wechat_count",0.0f);
            alipay_count = bundle.getFloat("alipay_count",0.0f);
            suc_count = bundle.getFloat("suc_count",0.0f);

        }
        list = new ArrayList<CakeView.CakeValue>();
        // Only three slices are built; suc_count is used for the title and not as a slice.
        list.add(new CakeView.CakeValue("pos交易", pos_count ,  "pos交易笔数"));
        list.add(new CakeView.CakeValue("微信支付", wechat_count, "微信支付笔数"));
        list.add(new CakeView.CakeValue("支付宝", alipay_count, "支付宝交易笔数"));

        cakeView = (CakeView) rootview.findViewById(R.id.cake1);
        // setColors is called before setData, so the colour scheme is already in place when the
        // data is drawn.
        cakeView.setColors();
        cakeView.setDetailTopSpacing(20);
        cakeView.setDetailLeftSpacing(15);
        cakeView.setData(list);
        cakeView.setBackgroundColor(getResources().getColor(android.R.color.white));
        cakeView.setShowDecimals(false);//去除小数
        TextView count = (TextView) rootview.findViewById(R.id.count);
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        // 月份从 0 开始
        count.setText(ca.get(Calendar.MONTH)+1 +"月成功交易数据分布："+(int)this.suc_count+"笔");

    }
}
