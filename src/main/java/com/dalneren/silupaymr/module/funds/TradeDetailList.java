/*
 * Shows a merchant's transaction history as a list grouped under day headers, fetched from the
 * server one page at a time. Every load goes through trxRecordQuery: onCreate, pull-to-refresh,
 * the filter popup and reaching the end of the list all call it. The calls differ only in whether
 * a progress dialog shows and whether page 1 replaces the list or the next page is appended. The
 * paging fields and itemList are shared between those calls and their network callbacks. A refresh
 * builds a new adapter through initializeAdapter, while load-more only notifies the existing one,
 * so a refresh with records must succeed first. Tapping a record fetches its full detail and opens
 * TradeDetail.
 */
package com.dalneren.silupaymr.module.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalneren.silupaymr.entry.TrxDetailQueryReq;
import com.dalneren.silupaymr.entry.TrxDetailQueryRes;
import com.dalneren.silupaymr.entry.TrxRecord;
import com.dalneren.silupaymr.entry.TrxRecordQueryReq;
import com.dalneren.silupaymr.entry.TrxRecordQueryRes;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.log.Logger;
import com.dalneren.silupaymr.module.funds.adapter.Item;
import com.dalneren.silupaymr.module.funds.adapter.TradeRecordAdapter02;
import com.dalneren.silupaymr.module.funds.adapter.TradeRecordSection;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.Tips;
import com.dalneren.silupaymr.view.ChoosePopupWindow;
import com.dalneren.silupaymr.view.PinnedSectionListView;
import com.spaytone.mr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易明细列表
 * @desc 交易明细列表
 *
 */
public class TradeDetailList extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, ChoosePopupWindow.ItemClickListener {
    private TradeRecordAdapter02 adapter;
	private boolean isShadowVisible = true;
	private ListView listview;
	/**
	 * Page that load-more requests next. It is set to 2 after a successful refresh and raised by
	 * one after each successful load-more, so a failed request asks for the same page again.
	 */
	private int current_page =1;
	private SwipeRefreshLayout mRefreshLayout;
	/**
	 * Rows behind the adapter. SECTION items carry a TradeRecordSection day header and ITEM items
	 * carry a TrxRecord. The adapter and the click listener index this same list.
	 */
	private List<Item> itemList = new ArrayList<>();
	private List<String> requestIds = new ArrayList<>();
    /**
     * The "MM-dd" part of the trx_time of the last header added. A later page uses it to tell
     * whether it continues the same day.
     */
    private String day;
    private View info;
    /**
     * Set when a load-more returns no records. It blocks further load-more until a successful
     * refresh clears it.
     */
    private boolean no_more;
    /**
     * Stops a second load-more from starting while one is in flight. Both callbacks clear it.
     */
    private boolean isLodingMore;
    /**
     * Order category sent with every query. It stays empty until a filter is picked in the popup.
     */
    private String pay_type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key must match the one written in onSaveInstanceState.
		if (savedInstanceState != null) {
			isShadowVisible = savedInstanceState.getBoolean("isShadowVisible");
		}
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isShadowVisible", isShadowVisible);
	}


	protected void initData() {
		trxRecordQuery(true, true);
	}

	/**
	 * Runs after each refresh that returns records, and replaces the adapter and both listeners.
	 * The cast throws ClassCastException unless R.id.list is a PinnedSectionListView.
	 */
	private void initializeAdapter(final List<Item> itemList) {
		((PinnedSectionListView) listview).setShadowVisible(isShadowVisible);
		adapter = new TradeRecordAdapter02(this, itemList, true);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only record rows respond to a tap, and taps on day headers do nothing. The
				// position is used directly as an index into itemList.
				if (itemList.get(position).getType() == Item.ITEM) {
					TrxDetailQueryReq request = new TrxDetailQueryReq();
					request.setMerchant_no(SharedPreferencesAccess.getInstance()
							.getString("MERCHANT_NO", ""));
					request.setRequest_id(((TrxRecord) itemList.get(position)
							.getText()).getRequest_id());
					NetworkTask<TrxDetailQueryReq, Void, TrxDetailQueryRes> task = new NetworkTask<TrxDetailQueryReq, Void, TrxDetailQueryRes>(
							TrxDetailQueryRes.class);
					task.execute(new AsyncTaskHandler<TrxDetailQueryReq, Void, TrxDetailQueryRes>() {

						@Override
						public void onTaskStart() {
							showProgressDialog("正在查询..");
						}

						@Override
						public void onTaskProgress(Void... value) {
						}

						@Override
						public void onTaskFinish(TrxDetailQueryRes result) {
							// A null result or a null code counts as a network error. Only "0000"
							// opens the detail screen, and any other code shows the server's
							// rsp_msg.
							if (result != null && result.getRsp_code() != null) {
								if (result.getRsp_code().equals(
										"0000")) {
									// The full detail comes from the response, while the type and
									// account name come from the tapped row.
									Intent intent = new Intent(
											TradeDetailList.this,
											TradeDetail.class);
									intent.putExtra("TradeDetail", result);
									intent.putExtra(
											"TYPE",
											((TrxRecord) itemList.get(position)
													.getText())
													.getOrder_category());
									intent.putExtra(
											"ACCOUNTNAME",
											((TrxRecord) itemList.get(position)
													.getText())
													.getAccount_name());
									startActivity(intent);
								} else {
									Tips.tipLong(TradeDetailList.this,
											result.getRsp_msg());
								}
							} else {
								Tips.tipLong(TradeDetailList.this,
										"网络链接错误");
							}
							dismissProgressDialog();
						}

						@Override
						public void onTaskFailed(TrxDetailQueryRes result,
								Exception exception) {
							Tips.tipLong(TradeDetailList.this, "网络链接错误");
							dismissProgressDialog();
						}
					}, request);
				}
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
					case OnScrollListener.SCROLL_STATE_FLING:
						break;
					case OnScrollListener.SCROLL_STATE_IDLE:
						Logger.e("触发了吗？");
						// Loads more only when scrolling stops with the last row visible, no load
						// is pending, no_more is unset and the list has more than 10 rows. Headers
						// count as rows, so 8 records under 3 day headers makes 11 rows and
						// qualifies.
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							if (!isLodingMore &&!no_more&& listview.getAdapter().getCount()>10) {
								isLodingMore = true;
								loadMore();
							}
						}
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	@Override
	protected void initViews() {
		listview = (ListView) findViewById(R.id.list);
		mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.id_swipe_ly);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setColorScheme(R.color.refresh_color_one,R.color.refresh_color_two,R.color.refresh_color_three,R.color.refresh_color_four);
		info = findViewById(R.id.rl_no_data);
		setOnLeftClickListener();
		// The title bar's right button opens the filter popup, and the chosen index comes back
		// through onItemClick.
		setOnRightClickListener(false, R.string.choose,
		new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChoosePopupWindow popupWindow = new ChoosePopupWindow(TradeDetailList.this,TradeDetailList.this);
				popupWindow.showPopupWindow(titleBar);
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_trade_detail;
	}

	@Override
	protected String getTitleStr() {
		return "交易记录";
	}

	@Override
	public void onRefresh() {
		// No dialog here, since the swipe spinner already shows. The list reloads from page 1.
		trxRecordQuery(false,true);
	}

	public void loadMore() {
		trxRecordQuery(true,false);
	}

	@Override
	public void onItemClick(int index) {
		// Maps the popup index to an order category: 1 is WECHAT, 2 is ALIPAY and 3 is POS. Any
		// other index sends an empty category. The list then reloads from page 1 with a dialog.
		switch (index){
			case 1:
				pay_type ="WECHAT";
				break;
			case 2:
				pay_type ="ALIPAY";
				break;
			case 3:
				pay_type ="POS";
				break;
			default:
				pay_type ="";
				break;
		}
		trxRecordQuery(true,true);
	}

	private void trxRecordQuery(final boolean hasDialog, final boolean isRefresh) {
		TrxRecordQueryReq request = new TrxRecordQueryReq();
		request.setMerchant_no(SharedPreferencesAccess.getInstance().getString(
				"MERCHANT_NO", ""));
		if (isRefresh){
			request.setCurrent_page(String.valueOf(1));
		}else {
			request.setCurrent_page(String.valueOf(current_page));
		}
		request.setOrder_category(pay_type);
		NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes> task = new NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes>(
				TrxRecordQueryRes.class);
		task.execute(new AsyncTaskHandler<TrxRecordQueryReq, Void, TrxRecordQueryRes>() {

							@Override
							public void onTaskStart() {
								if (hasDialog){
									showProgressDialog("正在加载..");
								}
							}

							@Override
							public void onTaskProgress(Void... value) {
							}

							@Override
							public void onTaskFinish(TrxRecordQueryRes result) {
								if (result != null && result.getRsp_code() != null) {
									if (result.getRsp_code().equals(
											"0000")) {
										// The page counter moves before the records are checked,
										// so an empty load-more page still advances it.
										if (isRefresh){
											no_more = false;
											current_page = 2;
										}else {
											current_page++;
										}
										List<TrxRecord> record = result.getTrx_record();
										if (record != null && record.size() > 0) {
											info.setVisibility(View.GONE);
											mRefreshLayout.setVisibility(View.VISIBLE);
											if (isRefresh) {
												itemList.clear();
											}
											// Characters 5 to 9 of trx_time, the "MM-dd" of a
											// "yyyy-MM-dd ..." timestamp. This needs at least 10
											// characters, or subSequence throws. sameDay can be
											// true only for load-more, when the first new record
											// shares the day of the previous page's last header.
											boolean sameDay = !isRefresh && record.get(0).getTrx_time().subSequence(5, 10).toString().trim().equals(day);
											day = record.get(0).getTrx_time().subSequence(5, 10).toString().trim();
											// Each fetched page begins with a header for its first
											// record's day, unless it is a later page that goes on
											// with the day shown last. parseInt drops the leading
											// zeros, so "03-05" shows as 3月5日.
											if (!sameDay) {
												itemList.add(new Item(
														Item.SECTION,
														new TradeRecordSection(Integer.parseInt(day.substring(0, 2)) + "月"
																+ Integer.parseInt(day.substring(3, 5)) + "日", record.get(0).getTrx_time())));
											}
											for (TrxRecord trxRecord : record) {
												String subDay = trxRecord.getTrx_time().
														subSequence(5, 10).toString().trim();
												// A header is added whenever a record's day differs
												// from the row before it. Records must therefore
												// arrive grouped by day; otherwise the same day gets
												// a second header.
												if (!subDay.equals(day)) {
													itemList.add(new Item(
															Item.SECTION,
															new TradeRecordSection(Integer.parseInt(subDay
																	.substring(0, 2))
																	+ "月"
																	+ Integer.parseInt(subDay
																	.substring(3, 5))
																	+ "日",trxRecord.getTrx_time())));
													day = subDay;
												}
												itemList.add(new Item(Item.ITEM, trxRecord));
												requestIds.add(trxRecord.getRequest_id());
											}
											// A refresh installs a new adapter over the rebuilt
											// list. Load-more changed the list the current adapter
											// already holds, so a notify is enough.
											if (isRefresh){
												initializeAdapter(itemList);
											}else {
												adapter.notifyDataSetChanged();
											}
										} else {
											// An empty first page swaps the list for the no-data
											// view. An empty later page only sets no_more and
											// shows a tip.
											if (isRefresh){
												info.setVisibility(View.VISIBLE);
												mRefreshLayout.setVisibility(View.GONE);
											}else {
												no_more = true;
												Tips.tipLong(TradeDetailList.this,"无更多数据");
											}
										}
									} else {
										Tips.tipLong(TradeDetailList.this,
												result.getRsp_msg());
									}
								} else {
									Tips.tipLong(TradeDetailList.this,
											"网络链接错误");
								}
								if (hasDialog){
									dismissProgressDialog();
								}
								// Only a refresh stops the swipe spinner. isLodingMore is cleared
								// on every path so the next scroll can try again.
								if (isRefresh){
									mRefreshLayout.setRefreshing(false);
								}
								isLodingMore = false;
							}

							@Override
							public void onTaskFailed(TrxRecordQueryRes result, Exception exception) {
								Tips.tipLong(TradeDetailList.this, "网络链接错误");
								if (hasDialog){
									dismissProgressDialog();
								}
								if (isRefresh){
									mRefreshLayout.setRefreshing(false);
								}
								isLodingMore = false;
							}
						}, request);
	}
}
