/*
 * Shows this month's transaction counts by status as a pie chart in a CakeView. initView reads the
 * counts from the host MainActivity's bundle, builds four slices and sets the title. It runs once
 * when the view is created and again each time the fragment is shown, and after that re-run
 * startAnim replays the chart. The fragment must be hosted by MainActivity, and rootview must
 * exist before onHiddenChanged runs.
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

public  class Cake01Feagment extends Fragment {

    private View rootview;
    private CakeView cakeView;
    /**
     * These counts keep their last values when the bundle is null, so a re-run then redraws the
     * earlier figures.
     */
    private float cancel_count;
    private float fail_count;
    private float init_count;
    private float suc_count;
    private float trx_count;  //本月交易总笔数
    private List<CakeView.CakeValue> list;
    private float cancel_amount;
    private float suc_amount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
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
            // Runs after initView so that the animation plays on the freshly set data.
            cakeView.startAnim();

        }
        super.onHiddenChanged(hidden);
    }

    private void initView() {
        Bundle bundle = ((MainActivity)getActivity()).bundle;
        if(bundle!=null){
            // Each missing key falls back to 0.0f.
            suc_count = bundle.getFloat("suc_count",0.0f);
            trx_count = bundle.getFloat("trx_count",0.0f);
            init_count = bundle.getFloat("init_count",0.0f);
            fail_count = bundle.getFloat("fail_count",0.0f);
            cancel_count = bundle.getFloat("cancel_count",0.0f);
            suc_amount = bundle.getFloat("suc_amount",0.0f);
            cancel_amount = bundle.getFloat("cancel_amount",0.0f);

        }
        list = new ArrayList<CakeView.CakeValue>();
        // The slices appear in the order success, failure, pending, cancelled. trx_count is read
        // separately and is not required to equal their sum.
        list.add(new CakeView.CakeValue("成功交易", suc_count ,  "本月交易成功笔数"));
        list.add(new CakeView.CakeValue("失败交易", fail_count, "本月交易失败笔数"));
        list.add(new CakeView.CakeValue("支付中", init_count, "本月交易未支付笔数"));
        list.add(new CakeView.CakeValue("撤销", cancel_count, "本月交易撤销笔数"));

        cakeView = (CakeView) rootview.findViewById(R.id.cake1);
        cakeView.setDetailTopSpacing(20);
        cakeView.setDetailLeftSpacing(15);
        cakeView.setData(list);
        cakeView.setBackgroundColor(getResources().getColor(android.R.color.white));
        cakeView.setShowDecimals(false);//去除小数
        TextView count = (TextView) rootview.findViewById(R.id.count);
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        // 月份从 0 开始
        count.setText(ca.get(Calendar.MONTH)+1 +"月交易数据统计"+(int)this.trx_count+"笔");
    }
}
