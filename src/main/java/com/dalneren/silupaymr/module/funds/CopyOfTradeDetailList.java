/*
 * Shows the merchant's transaction records as a list grouped under per-day section headers, and
 * opens a detail screen for a tapped record. initData loads the first page when the activity is
 * created, onRefresh reloads it on a pull-down, and loadMore appends later pages when the list is
 * scrolled to its end. Each turns the returned records into SECTION and ITEM rows in itemList,
 * then either hands that list to initializeAdapter or notifies the existing adapter. The fields
 * day, requestIds, itemList, current_page, no_more and isLodingMore are shared by these callbacks,
 * so paging continues from the last loaded day and page. Tapping an ITEM row sends a detail query
 * and passes the response to TradeDetail.
 */
package com.dalneren.silupaymr.module.funds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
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
import com.dalneren.silupaymr.view.PinnedSectionListView;
import com.spaytone.mr.R;

import java.util.ArrayList;
import java.util.List;

public class CopyOfTradeDetailList extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	/** 存储已有的日期 */
	private String day;
	/**
	 * Passed to the PinnedSectionListView in initializeAdapter; it starts true and is carried
	 * across activity recreation under the "isShadowVisible" bundle key.
	 */
	private boolean isShadowVisible = true;
	/**
	 * Set when a scroll to the end starts loadMore and cleared in both of its callbacks, so a
	 * second idle scroll cannot start another page request while one is pending.
	 */
	private boolean isLodingMore;
	/**
	 * Last page loaded so far; initData and onRefresh reset it to 1, and loadMore pre-increments
	 * it for the request and rolls it back on an error.
	 */
	private int current_page = 1;
	/**
	 * Set once loadMore receives an empty page; it stops the scroll listener from paging until
	 * initData or onRefresh clears it.
	 */
	private boolean no_more;
	/**
	 * Request ids of the records shown since the last reload, used by loadMore to skip records the
	 * server returns again.
	 */
	private List<String> requestIds = new ArrayList<String>();
	/**
	 * Rows backing the adapter: SECTION rows carry a TradeRecordSection header and ITEM rows a
	 * TrxRecord. loadMore appends to this same object, which is why notifyDataSetChanged is enough
	 * there.
	 */
	private List<Item> itemList = new ArrayList<Item>();
	/**
	 * No-data view shown in place of the list when the first page comes back empty.
	 */
	private View info;
	private ListView listview;
	private SwipeRefreshLayout mRefreshLayout;
	private TradeRecordAdapter02 adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity keeps the shadow setting it had; a fresh start keeps the default of
		// true.
		if (savedInstanceState != null) {
			isShadowVisible = savedInstanceState.getBoolean("isShadowVisible");
		}
		// Starts the first-page load at once; its callbacks use info, listview and mRefreshLayout,
		// which are assigned only in initViews.
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isShadowVisible", isShadowVisible);
	}

	/**
	 * 页面初始数据交易流水查询
	 */
	protected void initData() {
		// No page number is set on this request, unlike loadMore. The merchant number is read from
		// shared preferences, falling back to an empty string.
		TrxRecordQueryReq request = new TrxRecordQueryReq();
		request.setMerchant_no(SharedPreferencesAccess.getInstance().getString(
				"MERCHANT_NO", ""));
		NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes> task = new NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes>(
				TrxRecordQueryRes.class);
		task.execute(
				new AsyncTaskHandler<TrxRecordQueryReq, Void, TrxRecordQueryRes>() {

					@Override
					public void onTaskStart() {
						// 请求开始，显示对话框
						showProgressDialog("正在加载..");
					}

					@Override
					public void onTaskProgress(Void... value) {
					}

					@Override
					public void onTaskFinish(TrxRecordQueryRes result) {
						// A null result or a null response code is reported as a network error.
						// Only code "0000" counts as success; any other code shows the server's
						// rsp_msg.
						if (result != null && result.getRsp_code() != null) {
							if (result.getRsp_code().equals(
									"0000")) {
								// A fresh first page restarts paging, so the next loadMore asks
								// for page 2 and is allowed to run again.
								no_more = false;
								current_page = 1;
								List<TrxRecord> record = result.getTrx_record();
								if (record != null && record.size() > 0) {
									// New lists replace the old ones; the previous adapter keeps
									// the old itemList until initializeAdapter installs a new one.
									requestIds = new ArrayList<String>();
									itemList = new ArrayList<Item>();
									// Seeding day from the first record keeps the loop below from
									// adding a second header for it. trx_time must be at least 10
									// characters long, and parts 0–1 and 3–4 of the key must be
									// digits.
									day = record.get(0).getTrx_time()
											.subSequence(5, 10).toString()
											.trim();
									// Integer.parseInt drops leading zeros, so a first part "07"
									// appears as 7 in the header text.
									itemList.add(new Item(Item.SECTION,
											(new TradeRecordSection(
													Integer.parseInt(day
															.substring(0, 2))
															+ "月"
															+ Integer.parseInt(day.substring(3,
																	5)) + "日",
													record.get(0).getTrx_time()))));
									for (TrxRecord trxRecord : record) {
										String subDay = trxRecord.getTrx_time()
												.subSequence(5, 10).toString()
												.trim();
										// A header is inserted whenever the key changes between
										// consecutive records. Grouping therefore depends on the
										// server's ordering, and a day that reappears later gets
										// another header.
										if (!subDay.equals(day)) {
											itemList.add(new Item(
													Item.SECTION,(new TradeRecordSection(Integer.parseInt(subDay.substring(0, 2))+ "月"+ Integer.parseInt(subDay.substring(3,5))+ "日",
														trxRecord.getTrx_time()))));
											day = subDay;
										}
										itemList.add(new Item(Item.ITEM,
												trxRecord));
										requestIds.add(trxRecord
												.getRequest_id());
									}
									initializeAdapter(itemList);
								} else {
									// An empty first page hides the list area and shows the
									// no-data view.
									info.setVisibility(View.VISIBLE);
									mRefreshLayout.setVisibility(View.GONE);
								}
							} else {
								Tips.tipLong(CopyOfTradeDetailList.this,
										result.getRsp_msg());
							}
						} else {
							Tips.tipLong(CopyOfTradeDetailList.this,
									"网络链接错误");
						}
						// 请求结束，隐藏对话框
						dismissProgressDialog();
					}

					@Override
					public void onTaskFailed(TrxRecordQueryRes result,
							Exception exception) {
						// A failed task only reports the error; the list and the paging state stay
						// as they were.
						Tips.tipLong(CopyOfTradeDetailList.this,
								"网络链接错误");
						dismissProgressDialog();
					}
				}, request);
	}

	/**
	 * 将数据视图绑定至适配器
	 */
	private void initializeAdapter(final List<Item> itemList) {
		((PinnedSectionListView) listview).setShadowVisible(isShadowVisible);
		// Every call installs a new adapter and new listeners. The click handler reads the list
		// passed in, which is the same object loadMore later extends.
		adapter = new TradeRecordAdapter02(this, itemList, true);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes itemList directly. SECTION header rows are ignored, and ITEM
				// rows carry their TrxRecord as getText().
				if (itemList.get(position).getType() == Item.ITEM) {
					TrxDetailQueryReq request = new TrxDetailQueryReq();
					request.setMerchant_no(SharedPreferencesAccess.getInstance()
							.getString("MERCHANT_NO", ""));
					request.setRequest_id(((TrxRecord) itemList.get(position)
							.getText()).getRequest_id());
					NetworkTask<TrxDetailQueryReq, Void, TrxDetailQueryRes> task = new NetworkTask<TrxDetailQueryReq, Void, TrxDetailQueryRes>(
							TrxDetailQueryRes.class);
					task.execute(
							new AsyncTaskHandler<TrxDetailQueryReq, Void, TrxDetailQueryRes>() {

								@Override
								public void onTaskStart() {
									// 请求开始，显示对话框
									showProgressDialog("正在查询..");
								}

								@Override
								public void onTaskProgress(Void... value) {
								}

								@Override
								public void onTaskFinish(TrxDetailQueryRes result) {
									if (result != null
											&& result.getRsp_code() != null) {
										if (result.getRsp_code().equals(
												"0000")) {
											// The whole detail response is passed as the
											// "TradeDetail" extra, so TrxDetailQueryRes must be
											// storable in an Intent.
											Intent intent = new Intent(
													CopyOfTradeDetailList.this,
													TradeDetail.class);
											intent.putExtra("TradeDetail",
													result);
											startActivity(intent);
										} else {
											Tips.tipLong(
													CopyOfTradeDetailList.this,
													result.getRsp_msg());
										}
									} else {
										Tips.tipLong(CopyOfTradeDetailList.this,
												"网络链接错误");
									}
									// 请求结束，隐藏对话框
									dismissProgressDialog();
								}

								@Override
								public void onTaskFailed(
										TrxDetailQueryRes result,
										Exception exception) {
									Tips.tipLong(CopyOfTradeDetailList.this,
											"网络链接错误");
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
				case SCROLL_STATE_IDLE:
					Logger.e("触发了吗？");
					// Paging starts only when the scroll settles with the last row visible, no
					// request is pending, no_more is unset and the adapter holds more than 10
					// rows, headers included. A short first page therefore never pages.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)
							&& !isLodingMore
							&& !no_more
							&& listview.getAdapter().getCount() > 10) {
						// Set before the request, so idle events that arrive while it runs are
						// ignored.
						isLodingMore = true;
						loadMore();
					}
					break;
				default:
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
		// The layout's R.id.list must be a PinnedSectionListView, because initializeAdapter casts
		// it.
		listview = (ListView) findViewById(R.id.list);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		mRefreshLayout.setOnRefreshListener(this);
		// 设置下拉进度的主题颜色
		mRefreshLayout.setColorScheme(R.color.refresh_color_one,
				R.color.refresh_color_two, R.color.refresh_color_three,
				R.color.refresh_color_four);
		info = findViewById(R.id.rl_no_data);
		setOnLeftClickListener();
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
		// Runs the same first-page query as initData, but shows progress with the swipe spinner
		// instead of a dialog, and both callbacks stop the spinner.
		TrxRecordQueryReq request = new TrxRecordQueryReq();
		request.setMerchant_no(SharedPreferencesAccess.getInstance().getString(
				"MERCHANT_NO", ""));
		NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes> task = new NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes>(
				TrxRecordQueryRes.class);
		task.execute(
				new AsyncTaskHandler<TrxRecordQueryReq, Void, TrxRecordQueryRes>() {

					@Override
					public void onTaskStart() {
					}

					@Override
					public void onTaskProgress(Void... value) {
					}

					@Override
					public void onTaskFinish(TrxRecordQueryRes result) {
						if (result != null && result.getRsp_code() != null) {
							if (result.getRsp_code().equals(
									"0000")) {
								no_more = false;
								current_page = 1;
								List<TrxRecord> record = result.getTrx_record();
								if (record != null && record.size() > 0) {
									// Unlike initData, a non-empty result makes the list area
									// visible again in case an earlier empty load had hidden it.
									info.setVisibility(View.GONE);
									mRefreshLayout.setVisibility(View.VISIBLE);
									requestIds = new ArrayList<String>();
									itemList = new ArrayList<Item>();
									day = record.get(0).getTrx_time()
											.subSequence(5, 10).toString()
											.trim();
									itemList.add(new Item(Item.SECTION,
											(new TradeRecordSection(
													Integer.parseInt(day
															.substring(0, 2))
															+ "月"
															+ Integer.parseInt(day.substring(3,
																	5)) + "日",
													record.get(0).getTrx_time()))));
									for (TrxRecord trxRecord : record) {
										String subDay = trxRecord.getTrx_time()
												.subSequence(5, 10).toString()
												.trim();
										if (!subDay.equals(day)) {
											itemList.add(new Item(
													Item.SECTION,(new TradeRecordSection(Integer.parseInt(subDay.substring(0, 2))+ "月"+ Integer.parseInt(subDay.substring(3,5))+ "日",
														trxRecord.getTrx_time()))));
											day = subDay;
										}
										itemList.add(new Item(Item.ITEM,
												trxRecord));
										requestIds.add(trxRecord
												.getRequest_id());
									}
									initializeAdapter(itemList);
								} else {
									info.setVisibility(View.VISIBLE);
									mRefreshLayout.setVisibility(View.GONE);
								}
							} else {
								Tips.tipLong(CopyOfTradeDetailList.this,
										result.getRsp_msg());
							}
						} else {
							Tips.tipLong(CopyOfTradeDetailList.this,
									"网络链接错误");
						}
						// Stops the pull-down spinner after every completed response, whether it
						// succeeded or not.
						mRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onTaskFailed(TrxRecordQueryRes result,
							Exception exception) {
						Tips.tipLong(CopyOfTradeDetailList.this,
								"网络链接错误");
						mRefreshLayout.setRefreshing(false);
					}
				}, request);
	}

	/**
	 * 加载更多方法
	 */
	public void loadMore() {
		TrxRecordQueryReq request = new TrxRecordQueryReq();
		// The page is pre-incremented: after a first page (current_page 1), this requests page 2,
		// and current_page stays 2 on success.
		request.setCurrent_page((++current_page) + "");
		request.setMerchant_no(SharedPreferencesAccess.getInstance().getString(
				"MERCHANT_NO", ""));
		NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes> task = new NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes>(
				TrxRecordQueryRes.class);
		task.execute(
				new AsyncTaskHandler<TrxRecordQueryReq, Void, TrxRecordQueryRes>() {
					// Holds only the rows built from this response, so they can be appended to
					// itemList in one step after filtering.
					private List<Item> plusList;

					@Override
					public void onTaskStart() {
						showProgressDialog("加载更多。。。");
					}

					@Override
					public void onTaskProgress(Void... value) {
					}

					@Override
					public void onTaskFinish(TrxRecordQueryRes result) {

						if (result != null && result.getRsp_code() != null) {
							if (result.getRsp_code().equals(
									"0000")) {
								List<TrxRecord> record = result.getTrx_record();
								if (record != null && record.size() > 0) {
									if (record != null && record.size() > 0) {
										plusList = new ArrayList<Item>();
										for (TrxRecord trxRecord : record) {
											// Records already listed, matched by request id, are
											// dropped, so an overlapping page adds only new rows.
											// If every record is a duplicate, nothing is appended.
											if (!requestIds.contains(trxRecord
													.getRequest_id())) {
												String subDay = trxRecord
														.getTrx_time()
														.subSequence(5, 10)
														.toString().trim();
												// day still holds the key of the last row shown, so
												// a page that continues the same day adds no header
												// at its start.
												if (!subDay.equals(day)) {
													plusList.add(new Item(
															Item.SECTION,
															(new TradeRecordSection(
																	Integer.parseInt(subDay
																			.substring(
																					0,
																					2))
																			+ "月"
																			+ Integer.parseInt(subDay
																					.substring(
																							3,
																							5))
																			+ "日",
																	trxRecord
																			.getTrx_time()))));
													day = subDay;
												}
												plusList.add(new Item(
														Item.ITEM, trxRecord));
												requestIds.add(trxRecord
														.getRequest_id());
											}
										}
									}
									// Appends to the list the current adapter already holds and
									// redraws it, without building a new adapter.
									itemList.addAll(plusList);
									adapter.notifyDataSetChanged();
								} else {
									// An empty page ends paging until a reload; current_page is
									// not rolled back in this case.
									no_more = true;
									Tips.tipLong(CopyOfTradeDetailList.this,
											"无更多数据");
								}
							} else {
								Tips.tipLong(CopyOfTradeDetailList.this,
										result.getRsp_msg());
								// Rolls the page back so the next scroll asks for the same page
								// again.
								--current_page;
							}
						} else {
							Tips.tipLong(CopyOfTradeDetailList.this,
									"网络链接错误");
							--current_page;
						}
						// Cleared on every completion path so the scroll listener can request
						// again.
						isLodingMore = false;
						dismissProgressDialog();
					}

					@Override
					public void onTaskFailed(TrxRecordQueryRes result,
							Exception exception) {
						Tips.tipLong(CopyOfTradeDetailList.this,
								"网络链接错误");
						// Rolls back the page and clears the loading flag, as the error branches
						// of onTaskFinish do.
						--current_page;
						isLodingMore = false;
						dismissProgressDialog();
					}
				}, request);
	}

	/**
	 * 
	 * @param hasDialog
	 *            是否加载进度提示框
	 * @param isRefresh
	 *            是否获取最新数据
	 */
	private void trxRecordQuery(final boolean hasDialog, final boolean isRefresh) {
		// Like onRefresh, but hasDialog chooses the progress indicator and isRefresh chooses
		// whether the list is replaced. No page number is set on the request.
		TrxRecordQueryReq request = new TrxRecordQueryReq();
		request.setMerchant_no(SharedPreferencesAccess.getInstance().getString(
				"MERCHANT_NO", ""));
		NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes> task = new NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes>(
				TrxRecordQueryRes.class);
		task.execute(
				new AsyncTaskHandler<TrxRecordQueryReq, Void, TrxRecordQueryRes>() {

					@Override
					public void onTaskStart() {
						if (hasDialog) {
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
								// 重置分页状态
								if (isRefresh) {
									// A refresh sets the counter to 2; otherwise it advances by
									// one on each successful response, even an empty one.
									no_more = false;
									current_page = 2;
								} else {
									++current_page;
								}

								// 请求成功，解析数据
								List<TrxRecord> record = result.getTrx_record();

								if (record != null && record.size() > 0) {
									// Only a refresh clears the list and restores the list area.
									// Otherwise the new rows, starting with a header for the first
									// record's day, are appended after the existing ones.
									if (isRefresh) {
										info.setVisibility(View.GONE);
										mRefreshLayout
												.setVisibility(View.VISIBLE);
										itemList.clear();
									}
									day = record.get(0).getTrx_time()
											.subSequence(5, 10).toString()
											.trim();
									itemList.add(new Item(Item.SECTION,
											(new TradeRecordSection(
													Integer.parseInt(day
															.substring(0, 2))
															+ "月"
															+ Integer.parseInt(day.substring(3,
																	5)) + "日",
													record.get(0).getTrx_time()))));
									for (TrxRecord trxRecord : record) {
										String subDay = trxRecord.getTrx_time()
												.subSequence(5, 10).toString()
												.trim();
										if (!subDay.equals(day)) {
											itemList.add(new Item(
													Item.SECTION,(new TradeRecordSection(Integer.parseInt(subDay.substring(0, 2))+ "月"+ Integer.parseInt(subDay.substring(3,5))+ "日",
														trxRecord.getTrx_time()))));
											day = subDay;
										}
										itemList.add(new Item(Item.ITEM,
												trxRecord));
										// Ids are appended to requestIds, which this method never
										// resets.
										requestIds.add(trxRecord
												.getRequest_id());
									}
									// A new adapter is built over the same itemList object in both
									// modes.
									initializeAdapter(itemList);
								} else {
									info.setVisibility(View.VISIBLE);
									mRefreshLayout.setVisibility(View.GONE);
								}
							} else {
								Tips.tipLong(CopyOfTradeDetailList.this,
										result.getRsp_msg());
							}
						} else {
							Tips.tipLong(CopyOfTradeDetailList.this,
									"网络链接错误");
						}
						// Only the indicator this call chose is dismissed: the dialog when
						// hasDialog is set, the spinner when isRefresh is set.
						if (hasDialog) {
							dismissProgressDialog();
						}
						if (isRefresh) {
							mRefreshLayout.setRefreshing(false);
						}
					}

					@Override
					public void onTaskFailed(TrxRecordQueryRes result,
							Exception exception) {
						Tips.tipLong(CopyOfTradeDetailList.this,
								"网络链接错误");
						if (hasDialog) {
							dismissProgressDialog();
						}
						if (isRefresh) {
							mRefreshLayout.setRefreshing(false);
						}
					}
				}, request);
	}
}
