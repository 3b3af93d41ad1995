/*
 * Shows a merchant's settlement (withdrawal) history as a list grouped under month headers, loaded
 * page by page from the server. onCreate, onRefresh and loadMore each send a query that carries
 * the merchant number from shared preferences. When rsp_code is "0000", each turns the returned
 * entries and per-month statistics into section and item rows. The first load and a
 * pull-to-refresh replace itemList and build a new SettleRecordAdapter, while scrolling to the
 * bottom calls loadMore, which appends to itemList and redraws. The shared fields current_page,
 * no_more and isLodingMore decide which page is asked for next and whether another load may start.
 */
package com.dalneren.silupaymr.module.funds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalneren.silupaymr.entry.SettleHistoryEntry;
import com.dalneren.silupaymr.entry.SettleHistoryQueryReq;
import com.dalneren.silupaymr.entry.SettleHistoryQueryRes;
import com.dalneren.silupaymr.entry.SettleHistoryStat;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.log.Logger;
import com.dalneren.silupaymr.module.funds.adapter.Item;
import com.dalneren.silupaymr.module.funds.adapter.SettleRecordAdapter;
import com.dalneren.silupaymr.module.funds.adapter.TradeRecordSection;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.Tips;
import com.dalneren.silupaymr.view.PinnedSectionListView;
import com.spaytone.mr.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettleHistory extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
	private List<Item> itemList;
	private SettleRecordAdapter adapter;
	private ListView listview;
	private SwipeRefreshLayout mRefreshLayout;
	private boolean isShadowVisible = true;
	private View info;
	/**
	 * Set once a load-more page comes back empty; while true the scroll listener starts no further
	 * loads, and only a successful refresh clears it.
	 */
	private boolean no_more = false;
	private TextView emptyInfo;
	// 是否加载数据 
	private boolean isLodingMore;
	
	/**
	 * Page number that loadMore sends. The first request sets no page, yet its success moves this
	 * from 1 to 2, and a successful refresh also sets it to 2, so the first load-more after either
	 * asks for page 2; each successful load-more adds one.
	 */
	private int current_page = 1;//第几页
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 结算记录
		SettleHistoryQueryReq request = new SettleHistoryQueryReq();
		request.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", ""));
		NetworkTask<SettleHistoryQueryReq, Void, SettleHistoryQueryRes> task =new NetworkTask<SettleHistoryQueryReq, Void, SettleHistoryQueryRes>(SettleHistoryQueryRes.class);
		// The handler shows a progress dialog on start and closes it both when the task finishes
		// and when it fails.
		task.execute(new AsyncTaskHandler<SettleHistoryQueryReq, Void, SettleHistoryQueryRes>() {
			@Override
			public void onTaskStart() {
				showProgressDialog("正在查询..");
			}

			@Override
			public void onTaskProgress(Void... value) {
			}

			@Override
			public void onTaskFinish(SettleHistoryQueryRes result) {
				// A null result or null code is treated as a network error; a code other than
				// "0000" shows the server's rsp_msg and leaves the list as it was.
				if(result != null && result.getRsp_code() != null) {
					if(result.getRsp_code().equals("0000")) {
						current_page += 1;
						// 结算统计
						List<SettleHistoryStat> settle_history_stat = result.getSettle_history_stat();
						// Indexes the month statistics by their settle_time so each month header
						// can look up its total amount and count; if two statistics share a
						// settle_time, the later one wins.
						Map<String, SettleHistoryStat> stat_map = new HashMap<String, SettleHistoryStat>();
						for (int i = 0; i < settle_history_stat.size(); i++) {
							stat_map.put(settle_history_stat.get(i).getSettle_time(), settle_history_stat.get(i));
						}
						// 结算记录
						List<SettleHistoryEntry> list = result.getSettle_history();
						if(list != null && list.size() > 0) {
							// A fresh list replaces any rows shown before, and the adapter built
							// from it below is the one loadMore later appends to.
							itemList =  new ArrayList<Item>();
							
							// The time is read by position: characters 0–4 give the year, 5–7 the
							// month, and 0–7 the key into stat_map. lastTime starts at the first
							// entry's month so the loop below adds no second header for it.
							String lastTime = list.get(0).getSettle_time().substring(5,7).trim();
							String year = list.get(0).getSettle_time().substring(0,4).trim();
							Calendar c = Calendar.getInstance();
							int nowMonth = c.get(Calendar.MONTH);
							int nowYear = c.get(Calendar.YEAR);
							int settleMonth = Integer.parseInt(lastTime);
							int settleYear = Integer.parseInt(year);
							Logger.e("++++++++nowMonth:" + nowMonth);
							// Calendar.MONTH counts from 0, hence the +1: a settle month "01"
							// parses to 1 and equals nowMonth + 1 in January. Only the current
							// month of the current year is labelled "本月"; any other first month
							// gets its parsed number, so "03" becomes "3月".
							if(settleMonth == (nowMonth + 1) && nowYear == settleYear) {
								//是否本月交易
								TradeRecordSection first = new TradeRecordSection("本月");
								// A header whose month has no statistics entry is still added,
								// only without amount and count.
								SettleHistoryStat stat_item = stat_map.get(list.get(0).getSettle_time().substring(0, 7).trim());
								if(stat_item != null) {
									first.setAmount(stat_item.getTotal_settle_amount());
									first.setCount(stat_item.getTotal_settle_count());
								}
								itemList.add(new Item(Item.SECTION, first));
							} else {
								//其他月份交易，加标题
								TradeRecordSection other = new TradeRecordSection(settleMonth+"月");
								SettleHistoryStat stat_item = stat_map.get(list.get(0).getSettle_time().substring(0, 7).trim());
								if(stat_item != null) {
									other.setAmount(stat_item.getTotal_settle_amount());
									other.setCount(stat_item.getTotal_settle_count());
								}
								itemList.add(new Item(Item.SECTION, other));
							}
							
							// A header is added whenever an entry's month string differs from the
							// one before it, and each entry then becomes an ITEM row under it.
							// These headers use the two characters as read, so month "03" gives
							// "03月" rather than "3月".
							for (SettleHistoryEntry item : list) {
								String thisMonth = item.getSettle_time().substring(5,7).trim();
								if(!thisMonth.equals(lastTime)) {
									TradeRecordSection title = new TradeRecordSection(thisMonth+"月");
									SettleHistoryStat stat_item = stat_map.get(item.getSettle_time().substring(0, 7).trim());
									if(stat_item != null) {
										title.setAmount(stat_item.getTotal_settle_amount());
										title.setCount(stat_item.getTotal_settle_count());
									}
									itemList.add(new Item(Item.SECTION, title));
									lastTime = thisMonth;
								}
								itemList.add(new Item(Item.ITEM, item));
							}
							// A new adapter on the new list makes the view show the rebuilt rows
							// from the top.
							adapter = new SettleRecordAdapter(SettleHistory.this, itemList);
							listview.setAdapter(adapter);
						} else {
							// An empty first page hides the list with its pull-to-refresh and
							// shows the no-data panel with the text set in initViews.
							mRefreshLayout.setVisibility(View.GONE);
							info.setVisibility(View.VISIBLE);
						}
					} else {
						Tips.tipLong(SettleHistory.this, result.getRsp_msg());
					}
				} else {
					Tips.tipLong(SettleHistory.this, "网络链接错误");
				}
				// Reached on every finish path, so the dialog closes whether the query succeeded,
				// returned an error code or came back empty.
				dismissProgressDialog();
			}

			@Override
			public void onTaskFailed(SettleHistoryQueryRes result, Exception exception) {
				Tips.tipLong(SettleHistory.this, "网络链接错误");
				dismissProgressDialog();
			}
		}, request);
		
		// listview must already be set by initViews at this point, otherwise this call throws.
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Loads the next page only when scrolling stops with the last row visible,
                        // no load is running, the last page was not empty, and the adapter holds
                        // more than 10 rows with headers counted, so a short first page never
                        // starts paging.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)
                                && !isLodingMore && !no_more && listview.getAdapter().getCount() > 10) {
                            // Set before the request so that further idle events during the load
                            // do nothing; both loadMore callbacks clear it.
                            isLodingMore = true;
                            loadMore();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
	}

	@Override
	protected void initViews() {
		// Cast to PinnedSectionListView, so the view with id R.id.list in the layout must be of
		// that type.
		listview = (ListView) this.findViewById(R.id.list);
        ((PinnedSectionListView)listview).setShadowVisible(isShadowVisible);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        mRefreshLayout.setOnRefreshListener(this);
        // info is the no-data panel shown after an empty first load or refresh, and emptyInfo is
        // its message.
        info = findViewById(R.id.rl_no_data);
        emptyInfo = (TextView) findViewById(R.id.info);
        emptyInfo.setText("暂无提现记录");
        mRefreshLayout.setColorScheme(R.color.refresh_color_one, R.color.refresh_color_two,
                R.color.refresh_color_three, R.color.refresh_color_four);
        setOnLeftClickListener();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_trade_detail;
	}

	@Override
	protected String getTitleStr() {
		return "提现历史";
	}

	@Override
	public void onRefresh() {
		// 结算记录
		SettleHistoryQueryReq request = new SettleHistoryQueryReq();
		// Asks for page 1; current_page changes only once it comes back, so a failed refresh
		// leaves load-more on the page it was at.
		request.setCurrent_page(1+"");
		request.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", ""));
		NetworkTask<SettleHistoryQueryReq, Void, SettleHistoryQueryRes> task =new NetworkTask<SettleHistoryQueryReq, Void, SettleHistoryQueryRes>(SettleHistoryQueryRes.class);
		task.execute(new AsyncTaskHandler<SettleHistoryQueryReq, Void, SettleHistoryQueryRes>() {
			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskProgress(Void... value) {
			}

			@Override
			public void onTaskFinish(SettleHistoryQueryRes result) {
				if(result != null && result.getRsp_code() != null) {
					if(result.getRsp_code().equals("0000")) {
						current_page += 1;
						// 结算统计
						List<SettleHistoryStat> settle_history_stat = result.getSettle_history_stat();
						Map<String, SettleHistoryStat> stat_map = new HashMap<String, SettleHistoryStat>();
						for (int i = 0; i < settle_history_stat.size(); i++) {
							stat_map.put(settle_history_stat.get(i).getSettle_time(), settle_history_stat.get(i));
						}
						// Whatever the increment above gave, a successful refresh sets the next
						// load-more page to 2 and clears no_more, so paging can resume after the
						// end had been reached.
						current_page = 2;
						no_more = false;
						// 结算记录
						List<SettleHistoryEntry> list = result.getSettle_history();
						if(list != null && list.size() > 0) {
							// Rebuilt from scratch like the first load, dropping every page loaded
							// before.
							itemList =  new ArrayList<Item>();
							
							String lastTime = list.get(0).getSettle_time().substring(5,7).trim();
							String year = list.get(0).getSettle_time().substring(0,4).trim();
							Calendar c = Calendar.getInstance();
							int nowMonth = c.get(Calendar.MONTH);
							int nowYear = c.get(Calendar.YEAR);
							int settleMonth = Integer.parseInt(lastTime);
							int settleYear = Integer.parseInt(year);
							Logger.e("++++++++nowMonth:" + nowMonth);
							if(settleMonth == (nowMonth + 1) && nowYear == settleYear) {
								//是否本月交易
								TradeRecordSection first = new TradeRecordSection("本月");
								SettleHistoryStat stat_item = stat_map.get(list.get(0).getSettle_time().substring(0, 7).trim());
								if(stat_item != null) {
									first.setAmount(stat_item.getTotal_settle_amount());
									first.setCount(stat_item.getTotal_settle_count());
								}
								itemList.add(new Item(Item.SECTION, first));
							} else {
								//其他月份交易，加标题
								TradeRecordSection other = new TradeRecordSection(settleMonth+"月");
								SettleHistoryStat stat_item = stat_map.get(list.get(0).getSettle_time().substring(0, 7).trim());
								if(stat_item != null) {
									other.setAmount(stat_item.getTotal_settle_amount());
									other.setCount(stat_item.getTotal_settle_count());
								}
								itemList.add(new Item(Item.SECTION, other));
							}
							
							for (SettleHistoryEntry item : list) {
								String thisMonth = item.getSettle_time().substring(5,7).trim();
								if(!thisMonth.equals(lastTime)) {
									TradeRecordSection title = new TradeRecordSection(thisMonth+"月");
									SettleHistoryStat stat_item = stat_map.get(item.getSettle_time().substring(0, 7).trim());
									if(stat_item != null) {
										title.setAmount(stat_item.getTotal_settle_amount());
										title.setCount(stat_item.getTotal_settle_count());
									}
									itemList.add(new Item(Item.SECTION, title));
									lastTime = thisMonth;
								}
								itemList.add(new Item(Item.ITEM, item));
							}
							adapter = new SettleRecordAdapter(SettleHistory.this, itemList);
							listview.setAdapter(adapter);
						} else {
							// An empty refresh only hides the list and shows the no-data panel;
							// the old rows stay in itemList.
							mRefreshLayout.setVisibility(View.GONE);
							info.setVisibility(View.VISIBLE);
						}
					} else {
						Tips.tipLong(SettleHistory.this, result.getRsp_msg());
					}
				} else {
					Tips.tipLong(SettleHistory.this, "网络链接错误");
				}
				// Stops the pull-to-refresh spinner on every finish path, and onTaskFailed does
				// the same.
				mRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onTaskFailed(SettleHistoryQueryRes result, Exception exception) {
				Tips.tipLong(SettleHistory.this, "网络链接错误");
				mRefreshLayout.setRefreshing(false);
			}
		}, request);
	}
	
	/**
	 * Fetches page current_page and appends its rows to itemList; it is called only from the
	 * scroll listener, after that listener sets isLodingMore.
	 */
	protected void loadMore() {
		SettleHistoryQueryReq request = new SettleHistoryQueryReq();
		request.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", ""));
		request.setCurrent_page(current_page+"");
		NetworkTask<SettleHistoryQueryReq, Void, SettleHistoryQueryRes> task =new NetworkTask<SettleHistoryQueryReq, Void, SettleHistoryQueryRes>(SettleHistoryQueryRes.class);
		task.execute(new AsyncTaskHandler<SettleHistoryQueryReq, Void, SettleHistoryQueryRes>() {
			@Override
			public void onTaskStart() {
				showProgressDialog("正在查询..");
			}

			@Override
			public void onTaskProgress(Void... value) {
			}

			@Override
			public void onTaskFinish(SettleHistoryQueryRes result) {
				if(result != null && result.getRsp_code() != null) {
					if(result.getRsp_code().equals("0000")) {
						// The page advances only on success, so an error code or a failure retries
						// the same page on the next scroll.
						current_page += 1;
						// 结算统计
						List<SettleHistoryStat> settle_history_stat = result.getSettle_history_stat();
						Map<String, SettleHistoryStat> stat_map = new HashMap<String, SettleHistoryStat>();
						for (int i = 0; i < settle_history_stat.size(); i++) {
							stat_map.put(settle_history_stat.get(i).getSettle_time(), settle_history_stat.get(i));
						}
						// 结算记录
						List<SettleHistoryEntry> list = result.getSettle_history();
						if(list != null && list.size() > 0) {
							List<Item> addList = new ArrayList<Item>();
							
							// lastTime starts at this page's first month, so the loop adds no
							// header for the first entry; the first header, if any, is the one
							// chosen below.
							String lastTime = list.get(0).getSettle_time().substring(5,7).trim();
							String year = list.get(0).getSettle_time().substring(0,4).trim();
							Calendar c = Calendar.getInstance();
							int nowMonth = c.get(Calendar.MONTH);
							int nowYear = c.get(Calendar.YEAR);
							int settleMonth = Integer.parseInt(lastTime);
							int settleYear = Integer.parseInt(year);
							Logger.e("++++++++nowMonth:" + nowMonth);
							// The first header of an appended page is added unless the page
							// continues the month of the last row shown.
							String shownMonth = ((SettleHistoryEntry) itemList.get(itemList.size() - 1).getText()).getSettle_time().substring(0, 7);
							// Both sides are the first seven characters, year and month, so the
							// same month in another year still gets a header.
							if(shownMonth.equals(list.get(0).getSettle_time().substring(0, 7))) {
								// 同月续页，不加标题
							} else if(settleMonth == (nowMonth + 1) && nowYear == settleYear) {
								//是否本月交易
								TradeRecordSection first = new TradeRecordSection("本月");
								SettleHistoryStat stat_item = stat_map.get(list.get(0).getSettle_time().substring(0, 7).trim());
								if(stat_item != null) {
									first.setAmount(stat_item.getTotal_settle_amount());
									first.setCount(stat_item.getTotal_settle_count());
								}
								// Headers and rows go straight into itemList, after the rows
								// already shown.
								itemList.add(new Item(Item.SECTION, first));
							} else {
								//其他月份交易，加标题
								TradeRecordSection other = new TradeRecordSection(settleMonth+"月");
								SettleHistoryStat stat_item = stat_map.get(list.get(0).getSettle_time().substring(0, 7).trim());
								if(stat_item != null) {
									other.setAmount(stat_item.getTotal_settle_amount());
									other.setCount(stat_item.getTotal_settle_count());
								}
								itemList.add(new Item(Item.SECTION, other));
							}
							
							for (SettleHistoryEntry item : list) {
								String thisMonth = item.getSettle_time().substring(5,7).trim();
								if(!thisMonth.equals(lastTime)) {
									TradeRecordSection title = new TradeRecordSection(thisMonth+"月");
									SettleHistoryStat stat_item = stat_map.get(item.getSettle_time().substring(0, 7).trim());
									if(stat_item != null) {
										title.setAmount(stat_item.getTotal_settle_amount());
										title.setCount(stat_item.getTotal_settle_count());
									}
									itemList.add(new Item(Item.SECTION, title));
									lastTime = thisMonth;
								}
								itemList.add(new Item(Item.ITEM, item));
							}
							itemList.addAll(addList);
							// Tells the adapter that its data changed, so the appended rows are
							// drawn without building a new adapter.
							adapter.notifyDataSetChanged();
						} else {
							// An empty page marks the end: no_more stops the scroll listener until
							// a successful refresh resets it.
							Tips.tipLong(SettleHistory.this, "无更多数据");
							no_more = true;
						}
					} else {
						Tips.tipLong(SettleHistory.this, result.getRsp_msg());
					}
				} else {
					Tips.tipLong(SettleHistory.this, "网络链接错误");
				}
				// Cleared on every finish path and in onTaskFailed, so a later scroll can start
				// another load.
				isLodingMore = false;
				dismissProgressDialog();
			}

			@Override
			public void onTaskFailed(SettleHistoryQueryRes result, Exception exception) {
				isLodingMore = false;
				dismissProgressDialog();
				Tips.tipLong(SettleHistory.this, "网络链接错误");
			}
		}, request);
	}

}
