/*
 * Shows a merchant's frozen-funds history as a paged list with pull-to-refresh. onCreate fetches
 * the first page behind a progress dialog. A swipe runs the same fetch in refresh mode, which uses
 * the swipe spinner instead and resets the paging state. Both fetches read the merchant number
 * from shared preferences and replace the list and adapter with the response. When scrolling stops
 * on the last row, loadMore asks for the next page number and appends its rows to that same list.
 * current_page, no_more and isLodingMore are shared by the scroll listener and the task callbacks,
 * so only one page request runs at a time and paging stops after an empty page.
 */
package com.dalneren.silupaymr.module.funds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.FrozenHistory;
import com.dalneren.silupaymr.entry.FrozenHistoryQueryReq;
import com.dalneren.silupaymr.entry.FrozenHistoryQueryRes;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.module.funds.adapter.FrozenHistoryAdapter;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.Tips;
import com.spaytone.mr.R;

import java.util.List;

public class FrozenRecord extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private TextView frozenNum;
    private ListView frozenList;
    private FrozenHistoryAdapter adapter;
    /**
     * Holds the rows of the last full fetch. loadMore adds later pages to this same list object,
     * which was passed to the adapter, and then notifies the adapter.
     */
    private List<FrozenHistory> list;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Last page number loaded. loadMore increments it before sending and decrements it on any
     * error, so a failed page is asked for again. Example: at 1, loadMore sends "2"; on an error
     * response it drops back to 1, and the next scroll to the end sends "2" again.
     */
    private int current_page=1;
    /**
     * Set once a later page comes back empty. After that, scrolling no longer requests pages until
     * a refresh clears it.
     */
    private boolean no_more;
    /**
     * True while a loadMore request is pending. The scroll listener sets it before calling
     * loadMore, and both onTaskFinish and onTaskFailed clear it, so the end-of-list check cannot
     * start a second request meanwhile.
     */
    private boolean isLodingMore;
    /**
     * Empty-data view, shown in place of the swipe layout when a full fetch returns no rows.
     */
    private View info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initial load in non-refresh mode, so a progress dialog is shown rather than the swipe
        // spinner.
        getNetworkData(false);
    }

    @Override
    protected void initViews() {
        frozenNum = (TextView) findViewById(R.id.frozen);
        frozenList = (ListView) findViewById(R.id.listview);
        info=findViewById(R.id.rl_no_data);
        setOnLeftClickListener();
        mRefreshLayout =(SwipeRefreshLayout)findViewById(R.id.id_swipe_ly);
        mRefreshLayout.setOnRefreshListener(this);
        // 设置下拉刷新圆形进度条的颜色变换，最多可以设置4种
        mRefreshLayout.setColorScheme(R.color.refresh_color_one,
                R.color.refresh_color_two,
                R.color.refresh_color_three,
                R.color.refresh_color_four);
        frozenList.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // 当滚动到最后一行
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            // Paging starts only when no request is pending, no empty page has
                            // been seen and the list holds more than 10 rows. With 10 rows or
                            // fewer, reaching the end requests nothing.
                            if(!isLodingMore&&!no_more&&frozenList.getAdapter().getCount()>10){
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

    protected void loadMore() {
        FrozenHistoryQueryReq request = new FrozenHistoryQueryReq();
        // Pre-increment: the request carries the next page, e.g. "3" when current_page was 2, and
        // the field already holds 3 while the request runs.
        request.setCurrent_page(++current_page+"");
        request.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", ""));
        NetworkTask<FrozenHistoryQueryReq, Void, FrozenHistoryQueryRes> task = new NetworkTask<FrozenHistoryQueryReq, Void, FrozenHistoryQueryRes>(FrozenHistoryQueryRes.class);
        task.execute(new AsyncTaskHandler<FrozenHistoryQueryReq, Void, FrozenHistoryQueryRes>() {

            @Override
            public void onTaskStart() {
                showProgressDialog("正在加载..");
            }

            @Override
            public void onTaskProgress(Void... value) {

            }

            @Override
            public void onTaskFinish(FrozenHistoryQueryRes result) {
                if (result != null && result.getRsp_code() != null) {
                    // Only the response code "0000" takes the success path. Any other code shows
                    // the server message and rolls the page number back.
                    if (result.getRsp_code().equals("0000")) {
                        List<FrozenHistory> addlist = result.getFrozen_history();
                        if(addlist!=null&&addlist.size()>0){
                            list.addAll(addlist);
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty or missing page marks the end. current_page is not rolled
                            // back here, but no_more stops further scroll requests until a refresh
                            // clears it.
                            no_more=true;
                            Tips.tipLong(FrozenRecord.this, "无更多数据");
                        }
                    } else {
                        --current_page;
                        Tips.tipLong(FrozenRecord.this, result.getRsp_msg());
                    }
                }else{
                    --current_page;
                    Tips.tipLong(FrozenRecord.this, "网络链接错误");
                }
                // Cleared on every finish path so the scroll listener can request again.
                isLodingMore=false;
                dismissProgressDialog();
            }

            @Override
            public void onTaskFailed(FrozenHistoryQueryRes result, Exception exception) {
                isLodingMore=false;
                --current_page;
                Tips.tipLong(FrozenRecord.this, "网络链接错误");
                dismissProgressDialog();
            }
        }, request);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_frozenrecord;
    }

    @Override
    protected String getTitleStr() {
        return "冻结历史";
    }
    @Override
    public void onRefresh() {
        getNetworkData(true);
    }
    /**
     * @discription 获取网络数据
     * @param isRefresh
     */
    private void getNetworkData(final boolean isRefresh) {
        // Unlike loadMore, this request sets no page number, and on success paging counts from
        // page 1.
        FrozenHistoryQueryReq request = new FrozenHistoryQueryReq();
        request.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", ""));
        NetworkTask<FrozenHistoryQueryReq, Void, FrozenHistoryQueryRes> task = new NetworkTask<FrozenHistoryQueryReq, Void, FrozenHistoryQueryRes>(FrozenHistoryQueryRes.class);
        task.execute(new AsyncTaskHandler<FrozenHistoryQueryReq, Void, FrozenHistoryQueryRes>() {

            @Override
            public void onTaskStart() {
                if(!isRefresh){
                    showProgressDialog("正在加载..");
                }
            }

            @Override
            public void onTaskProgress(Void... value) {

            }

            @Override
            public void onTaskFinish(FrozenHistoryQueryRes result) {
                if (result != null && result.getRsp_code() != null) {
                    if (result.getRsp_code().equals("0000")) {
                        if(isRefresh){
                            // A refresh restarts paging from page 1 and lets it run again. The
                            // initial load keeps the starting value of 1.
                            current_page=1;
                            no_more=false;
                        }
                        // The response list replaces list and a new adapter is built, which drops
                        // any pages that earlier loadMore calls had appended.
                        list = result.getFrozen_history();
                        if(list!=null&&list.size()>0){
                            adapter = new FrozenHistoryAdapter(FrozenRecord.this, list);
                            frozenList.setAdapter(adapter);
                            // The count comes from this response alone; loadMore does not update
                            // it.
                            frozenNum.setText(list.size() + "笔");
                        }else{
                            // An empty or missing list hides the swipe layout and shows the
                            // empty-data view in its place.
                            mRefreshLayout.setVisibility(View.GONE);
                            info.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Tips.tipLong(FrozenRecord.this, result.getRsp_msg());
                    }
                }else{
                    Tips.tipLong(FrozenRecord.this, "网络链接错误");
                }
                // Closes the indicator that onTaskStart opened: the swipe spinner for a refresh,
                // the dialog for the initial load.
                if(isRefresh){
                    mRefreshLayout.setRefreshing(false);
                }else{
                    dismissProgressDialog();
                }
            }

            @Override
            public void onTaskFailed(FrozenHistoryQueryRes result, Exception exception) {
                Tips.tipLong(FrozenRecord.this, "网络链接错误");
                if(isRefresh){
                    mRefreshLayout.setRefreshing(false);
                }else{
                    dismissProgressDialog();
                }
            }
        }, request);
    }
}
