/*
 * Shows a merchant's account history as one flat list, with section header rows built from
 * per-period stats placed before each period's transactions. initData fetches the first page
 * behind a progress dialog and registers the scroll listener. onRefresh repeats that fetch from
 * the swipe gesture and also resets paging and the empty-view state. Both full fetches rebuild
 * itemList and the adapter, while loadMore appends the next page to itemList and notifies the
 * adapter. All three share the current section key, time, so headers carry on across pages.
 * current_page, no_more and isLodingMore coordinate the paging that the scroll listener drives.
 */
package com.dalneren.silupaymr.module.funds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.dalneren.silupaymr.entry.ActHistory;
import com.dalneren.silupaymr.entry.ActHistoryQueryReq;
import com.dalneren.silupaymr.entry.ActHistoryQueryRes;
import com.dalneren.silupaymr.entry.ActHistoryStat;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.log.Logger;
import com.dalneren.silupaymr.module.funds.adapter.FundHistoryAdapter;
import com.dalneren.silupaymr.module.funds.adapter.Item;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.Tips;
import com.dalneren.silupaymr.view.PinnedSectionListView;
import com.spaytone.mr.R;

import java.util.ArrayList;
import java.util.List;

public class FundHistory extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    private ListView listview;
    private FundHistoryAdapter adapter;
    /**
     * Flat display list of SECTION and ITEM entries in screen order. loadMore appends to it after
     * the adapter has been built with it.
     */
    private List<Item> itemList;
    /**
     * stat_time of the most recently added section header. A history row whose dash-stripped
     * trx_time does not start with it opens a new section. loadMore keeps the value from the
     * previous page, so a page that continues the same period adds no duplicate header.
     */
    private String time;
    /**
     * Stats from the latest response. Each fetch replaces them, loadMore included, so getStat
     * searches only the stats that came with the last page.
     */
    private List<ActHistoryStat> stat;
    /**
     * Set by the scroll listener before loadMore and cleared on each finish or failure, which
     * blocks a second page request while one runs.
     */
    private boolean isLodingMore;
    /**
     * Last page number loaded. loadMore pre-increments it and decrements it on any error, so a
     * failed page is retried on the next scroll.
     */
    private int current_page=1;
    /**
     * Set when a later page lacks stats or rows; only a successful refresh clears it.
     */
    private boolean no_more;
    private View info;
    private SwipeRefreshLayout mRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void initViews() {
        listview = (ListView) findViewById(R.id.list);
        mRefreshLayout =(SwipeRefreshLayout)findViewById(R.id.id_swipe_ly);
        mRefreshLayout.setOnRefreshListener(this);
        // 设置下拉刷新圆形进度条的颜色变换，最多可以设置4种
        mRefreshLayout.setColorScheme(R.color.refresh_color_one,
                R.color.refresh_color_two,
                R.color.refresh_color_three,
                R.color.refresh_color_four);
        setOnLeftClickListener();
        info=findViewById(R.id.rl_no_data);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_trade_detail;
    }

    @Override
    protected String getTitleStr() {
        return "账务历史";
    }

    @Override
    public void onRefresh() {
        // Same request as initData but with no progress dialog, since the swipe spinner already
        // shows progress.
        ActHistoryQueryReq request = new ActHistoryQueryReq();
        request.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", ""));
        NetworkTask<ActHistoryQueryReq, Void, ActHistoryQueryRes> task = new NetworkTask<ActHistoryQueryReq, Void, ActHistoryQueryRes>(
                ActHistoryQueryRes.class);
        task.execute(new AsyncTaskHandler<ActHistoryQueryReq, Void, ActHistoryQueryRes>() {

            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskProgress(Void... value) {

            }

            @Override
            public void onTaskFinish(ActHistoryQueryRes result) {
                if (result != null && result.getRsp_code() != null) {
                    if (result.getRsp_code().equals("0000")) {
                        // A successful refresh restarts paging at page 1 and lets loadMore run
                        // again.
                        no_more=false;
                        current_page=1;
                        List<ActHistory> history = result.getAct_history();
                        stat = result.getAct_history_stat();
                        if (stat != null && stat.size() > 0) {
                            // Unlike initData, a refresh restores the list layout in case an
                            // earlier empty result had hidden it.
                            info.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            itemList = new ArrayList<Item>();
                            // The first header is the last element of stat, and time starts at its
                            // stat_time. The loop below adds a header only when a row falls
                            // outside the current section.
                            time = stat.get(stat.size() - 1).getStat_time();
                            itemList.add(new Item(Item.SECTION, stat.get(stat.size() - 1)));
                            for (ActHistory historyItem : history) {
                                String subDay = historyItem.getTrx_time().replaceAll("-", "");
                                // Example: with time "1205", a row whose trx_time strips to
                                // "12040815" does not start with it, so the stat that getStat
                                // finds for it is inserted as a header and time becomes that
                                // stat's stat_time.
                                if (!subDay.startsWith(time)) {
                                    itemList.add(new Item(Item.SECTION, getStat(subDay)));
                                    // getStat runs a second time here. When no stat matches, each
                                    // call builds a new stat, but both take the same first 6
                                    // characters as stat_time.
                                    time = getStat(subDay).getStat_time();
                                }
                                itemList.add(new Item(Item.ITEM, historyItem));
                            }
                            adapter = new FundHistoryAdapter(FundHistory.this, itemList);
                            ((PinnedSectionListView) listview).setShadowVisible(true);
                            listview.setAdapter(adapter);
                        } else {
                            info.setVisibility(View.VISIBLE);
                            mRefreshLayout.setVisibility(View.GONE);
                        }
                    } else {
                        Tips.tipLong(FundHistory.this, result.getRsp_msg());
                    }
                } else {
                    Tips.tipLong(FundHistory.this, "网络链接错误");
                }
                // Stops the swipe spinner on every finish path, whether or not data was shown.
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onTaskFailed(ActHistoryQueryRes result, Exception exception) {
                Tips.tipLong(FundHistory.this, "网络链接错误");
                mRefreshLayout.setRefreshing(false);
            }
        }, request);

    }

    protected void initData() {
        ActHistoryQueryReq request = new ActHistoryQueryReq();
        request.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", ""));
        NetworkTask<ActHistoryQueryReq, Void, ActHistoryQueryRes> task = new NetworkTask<ActHistoryQueryReq, Void, ActHistoryQueryRes>(
                ActHistoryQueryRes.class);
        task.execute(new AsyncTaskHandler<ActHistoryQueryReq, Void, ActHistoryQueryRes>() {

            @Override
            public void onTaskStart() {
                showProgressDialog("正在查询..");
            }

            @Override
            public void onTaskProgress(Void... value) {

            }

            @Override
            public void onTaskFinish(ActHistoryQueryRes result) {
                if (result != null && result.getRsp_code() != null) {
                    if (result.getRsp_code().equals("0000")) {
                        // The initial load leaves no_more at its starting value of false; after
                        // that, only onRefresh clears it.
                        current_page=1;
                        List<ActHistory> history = result.getAct_history();
                        stat = result.getAct_history_stat();
                        if (stat != null && stat.size() > 0) {
                            itemList = new ArrayList<Item>();
                            time = stat.get(stat.size() - 1).getStat_time();
                            itemList.add(new Item(Item.SECTION, stat.get(stat.size() - 1)));
                            for (ActHistory historyItem : history) {
                                String subDay = historyItem.getTrx_time().replaceAll("-", "");
                                if (!subDay.startsWith(time)) {
                                    itemList.add(new Item(Item.SECTION, getStat(subDay)));
                                    time = getStat(subDay).getStat_time();
                                }
                                itemList.add(new Item(Item.ITEM, historyItem));
                            }
                            Logger.e("itemList?"+(itemList==null)+"size:"+itemList.size());
                            adapter = new FundHistoryAdapter(FundHistory.this, itemList);
                            ((PinnedSectionListView) listview).setShadowVisible(true);
                            listview.setAdapter(adapter);

                        } else {
                            info.setVisibility(View.VISIBLE);
                            mRefreshLayout.setVisibility(View.GONE);
                        }
                    } else {
                        Tips.tipLong(FundHistory.this, result.getRsp_msg());
                    }
                } else {
                    Tips.tipLong(FundHistory.this, "网络链接错误");
                }
                dismissProgressDialog();
            }

            @Override
            public void onTaskFailed(ActHistoryQueryRes result, Exception exception) {
                Tips.tipLong(FundHistory.this, "网络链接错误");
                dismissProgressDialog();
            }
        }, request);
        // The listener is registered as soon as the request is started, not when its response
        // arrives.
        listview.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // 当滚动到最后一行
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            // Paging needs no pending request, no end-of-data mark and more than
                            // 10 adapter entries. Headers count among those entries, so 2 headers
                            // and 9 rows (11) are enough.
                            if(!isLodingMore&&!no_more&&listview.getAdapter().getCount()>10){
                                isLodingMore=true;
                                loadMore();
                            }
                        }
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Returns the first stat whose stat_time is a prefix of subDay, so the order of stat decides
     * the match when prefixes overlap. If none matches, it builds a stat from the first 6
     * characters of subDay. A subDay shorter than 6 characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private ActHistoryStat getStat(String subDay) {
        for (ActHistoryStat statItem : stat) {
            if (subDay.startsWith(statItem.getStat_time())) {
                return statItem;
            }
        }
        return new ActHistoryStat(subDay.substring(0, 6));
    }

    public void loadMore() {
        ActHistoryQueryReq request = new ActHistoryQueryReq();
        // The request carries the incremented page, e.g. "2" on the first call after a full fetch.
        request.setCurrent_page(++current_page+"");
        request.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", ""));
        NetworkTask<ActHistoryQueryReq, Void, ActHistoryQueryRes> task = new NetworkTask<ActHistoryQueryReq, Void, ActHistoryQueryRes>(
                ActHistoryQueryRes.class);
        task.execute(new AsyncTaskHandler<ActHistoryQueryReq, Void, ActHistoryQueryRes>() {
            @Override
            public void onTaskStart() {
                showProgressDialog("加载更多..");
            }

            @Override
            public void onTaskProgress(Void... value) {

            }

            @Override
            public void onTaskFinish(ActHistoryQueryRes result) {
                if (result != null && result.getRsp_code() != null) {
                    if (result.getRsp_code().equals("0000")) {
                        List<ActHistory> history = result.getAct_history();
                        // stat is overwritten with this page's stats before grouping, so headers
                        // for this page are looked up only among them.
                        stat = result.getAct_history_stat();
                        // A page counts as data only if it has both stats and rows. Otherwise
                        // no_more is set, and current_page keeps the incremented value.
                        if (stat != null && stat.size() > 0&&history!=null&&history.size()>0) {
                            List<Item> plusList=new ArrayList<Item>();
                            for (ActHistory historyItem : history) {
                                String subDay = historyItem.getTrx_time().replaceAll("-", "");
                                // time still holds the last header from earlier pages, so rows of
                                // the same period continue that section without a new header.
                                if (!subDay.startsWith(time)) {
                                    plusList.add(new Item(Item.SECTION, getStat(subDay)));
                                    time = getStat(subDay).getStat_time();
                                }
                                plusList.add(new Item(Item.ITEM, historyItem));
                            }
                            // New entries go onto the same itemList the adapter was built with,
                            // and then the adapter is notified.
                            itemList.addAll(plusList);
                            adapter.notifyDataSetChanged();
                        } else {
                            Tips.tipLong(FundHistory.this, "无更多数据");
                            no_more=true;
                        }
                    } else {
                        Tips.tipLong(FundHistory.this, result.getRsp_msg());
                        // Rolls back the pre-increment so the same page is asked for on the next
                        // scroll.
                        --current_page;
                    }
                } else {
                    Tips.tipLong(FundHistory.this, "网络链接错误");
                    --current_page;
                }
                // Cleared on every finish path so paging can continue.
                isLodingMore=false;
                dismissProgressDialog();
            }

            @Override
            public void onTaskFailed(ActHistoryQueryRes result, Exception exception) {
                Tips.tipLong(FundHistory.this, "网络链接错误");
                --current_page;
                isLodingMore=false;
                dismissProgressDialog();
            }
        }, request);
    }
}
