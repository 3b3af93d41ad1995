/*
 * Shows a merchant's successful collections (trx_status "SUCCESS") as a paged list with at most
 * two summary headers: today's totals and the last 30 days. The date in today is fixed in onCreate
 * and compared with each record's date. hasMonthSection remembers across pages whether the 30-day
 * header has been placed. trxRecordQuery handles every load: a refresh rebuilds the headers from
 * the response stats and installs a new adapter, while load-more appends rows and notifies the
 * existing adapter. Paging state and itemList are shared between those calls and their callbacks.
 */
package com.dalneren.silupaymr.module.funds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalneren.silupaymr.entry.TrxRecord;
import com.dalneren.silupaymr.entry.TrxRecordQueryReq;
import com.dalneren.silupaymr.entry.TrxRecordQueryRes;
import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.log.Logger;
import com.dalneren.silupaymr.module.funds.adapter.Item;
import com.dalneren.silupaymr.module.funds.adapter.TradeRecordAdapter;
import com.dalneren.silupaymr.module.funds.adapter.TradeRecordSection;
import com.dalneren.silupaymr.network.AsyncTaskHandler;
import com.dalneren.silupaymr.task.NetworkTask;
import com.dalneren.silupaymr.util.SharedPreferencesAccess;
import com.dalneren.silupaymr.util.Tips;
import com.dalneren.silupaymr.view.ChoosePopupWindow;
import com.dalneren.silupaymr.view.PinnedSectionListView;
import com.spaytone.mr.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 交易记录页面
 * @desc 交易记录页面
 */
public class TradeRecord extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, ChoosePopupWindow.ItemClickListener {
	private ListView listview;
	private boolean isShadowVisible = true;
	private TradeRecordAdapter adapter;
	/**
	 * Page that load-more requests next. It is set to 2 after a successful refresh and raised by
	 * one after each successful load-more.
	 */
	private int current_page =1;
	private SwipeRefreshLayout mRefreshLayout;
	/**
	 * The device date as "yyyy-MM-dd", set once in onCreate. Every later refresh compares against
	 * this same value.
	 */
	private String today;
	/**
	 * Rebuilt on each successful refresh, together with monthSection, from the response stats.
	 */
	private TradeRecordSection todaySection;
	private TradeRecordSection monthSection;
	private View info;
	/**
	 * Set by an empty load-more page, and cleared as soon as a refresh starts.
	 */
	private boolean no_more;
	private boolean isLodingMore;
	/**
	 * True once the 30-day header is in itemList. It is reset by a successful refresh.
	 */
	boolean hasMonthSection =false;
	private List<Item> itemList = new ArrayList<>();
	private String pay_type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		// The pattern matches the first ten characters of trx_time, which is what the records are
		// compared against.
		@SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		today = dateFormat.format(date);// 获取当前系统时间
		trxRecordQuery(true,true);
	}

	/**
	 * Same paging rule as the transaction list, but no row click handler is set and the adapter
	 * gets false.
	 */
	protected void initializeAdapter(final List<Item> itemList) {
		((PinnedSectionListView) listview).setShadowVisible(isShadowVisible);
		adapter = new TradeRecordAdapter(this, itemList, false);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
					case OnScrollListener.SCROLL_STATE_FLING:
						break;
					case OnScrollListener.SCROLL_STATE_IDLE:
						Logger.e("滚到底了吗？");
						Logger.e("no_more"+no_more);
						Logger.e("isLodingMore"+isLodingMore);

						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							// Loads more only when scrolling stops on the last row with no load
							// pending, no_more unset and more than 10 rows, headers included.
							if (!isLodingMore&&!no_more&&listview.getAdapter().getCount()>10) {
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

	protected void loadMore() {
		trxRecordQuery(true,false);
	}

	@Override
	protected void initViews() {
		listview = (ListView) findViewById(R.id.list);
		mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.id_swipe_ly);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setColorScheme(R.color.refresh_color_one,R.color.refresh_color_two,R.color.refresh_color_three,R.color.refresh_color_four);
		info = findViewById(R.id.rl_no_data);
		setOnLeftClickListener();
		setOnRightClickListener(false, R.string.choose,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
			            ChoosePopupWindow popupWindow = new ChoosePopupWindow(TradeRecord.this,TradeRecord.this);
			            popupWindow.showPopupWindow(titleBar);
					}
				});
	}
	/**
	 * Inflates the selection layout at the height of R.dimen.popupwindow_height and shows it below
	 * the title bar. The popup is focusable and accepts outside touches.
	 */
	protected void showPopupWindow() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.view_popup_window_select, null);
		contentView
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						this.getResources().getDimensionPixelSize(
								R.dimen.popupwindow_height)));
		PopupWindow popupWindow = new PopupWindow(contentView);
		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.AnimationActivity);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(titleBar);
	}

	/**
	 * A popup that shows itself in its constructor: building one displays it at the bottom of
	 * parent. The whole view fades in and ll_popup slides up, and the back key on ll_popup
	 * dismisses it.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context context, View parent) {
			View view = View.inflate(context, R.layout.view_popup_window_select, null);
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			ll_popup.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean result = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dismiss();
						result = true;
					}
					return result;
				}
			});
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_trade_detail;
	}

	@Override
	protected String getTitleStr() {
		return "收款记录";
	}

	@Override
	public void onRefresh() {
		trxRecordQuery(false,true);
	}

	/**
	 * Index 1 is WECHAT, 2 is ALIPAY and 3 is POS, and any other index clears the filter. The list
	 * then reloads from page 1 with a dialog.
	 */
	@Override
	public void onItemClick(int index) {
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
		// Only successful transactions are requested.
		request.setTrx_status("SUCCESS");
		if (isRefresh){
			request.setCurrent_page("1");
		}else {
			request.setCurrent_page(String.valueOf(current_page));
		}
		request.setOrder_category(pay_type);
		request.setMerchant_no(SharedPreferencesAccess.getInstance().getString(
				"MERCHANT_NO", ""));
		NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes> task = new NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes>(
				TrxRecordQueryRes.class);
		task.execute(new AsyncTaskHandler<TrxRecordQueryReq, Void, TrxRecordQueryRes>() {

							@Override
							public void onTaskStart() {
								if (hasDialog){
									showProgressDialog("正在加载..");
								}
								// Reset at start, before any response: a refresh re-enables paging.
								if (isRefresh){
									no_more =false;
								}
							}

							@Override
							public void onTaskProgress(Void... value) {
							}

							@Override
							public void onTaskFinish(TrxRecordQueryRes result) {
								if (result != null && result.getRsp_code() != null) {
									if (result.getRsp_code().equals("0000")) {
										if (isRefresh){
											// Page 1 has just been loaded, so the next page is 2,
											// and the 30-day header may be placed again.
											// Load-more advances by one even when the page is
											// empty.
											current_page=2;
											hasMonthSection =false;
										}else {
											current_page++;
										}
										List<TrxRecord> record = result.getTrx_record();
										// The headers are rebuilt before the records are checked.
										// Without stats they keep their titles but get no amount
										// or count.
										if (isRefresh){
											todaySection = new TradeRecordSection("今日汇总");
											monthSection = new TradeRecordSection("最近30天");
											if (result.getStat() != null) {
												TrxRecordQueryRes.month m = result.getStat().getMonth();
												TrxRecordQueryRes.day d = result.getStat().getDay();
												todaySection.setAmount(d.getAmount());
												todaySection.setCount(d.getCount());
												monthSection.setAmount(m.getAmount());
												monthSection.setCount(m.getCount());
											}
										}
										if (record != null && record.size() > 0) {
											info.setVisibility(View.GONE);
											mRefreshLayout.setVisibility(View.VISIBLE);
											if (isRefresh){
												itemList.clear();
												// The first header is today's summary if the newest
												// record is from today. Otherwise the 30-day header
												// comes first, and hasMonthSection keeps it from being added
												// again.
												if (record.get(0).getTrx_time().subSequence(0, 10).equals(today)) {
													itemList.add(new Item(Item.SECTION,
															todaySection));
												} else {
													itemList.add(new Item(Item.SECTION,
															monthSection));
													hasMonthSection =true;
												}
											}
											// Example: the refresh records are [today, today,
											// older]. This gives today's header, two rows, then
											// the 30-day header, then the older row. If the first
											// record is not from today, the 30-day header leads
											// and today's header never appears.
											for (int i = 0; i < record.size(); i++) {
												String subDay = record.get(i).getTrx_time().subSequence(0, 10).toString().trim();
												// hasMonthSection makes the 30-day header appear once, before
												// the first record not from today. It carries across
												// load-more pages, since records are expected newest
												// first.
												if (!hasMonthSection){
													if (!subDay.equals(today)){
														itemList.add(new Item(
																Item.SECTION,
																monthSection));
														hasMonthSection =true;
													}
												}
												itemList.add(new Item(Item.ITEM,
														record.get(i)));
											}
											// A refresh installs a new adapter, and load-more
											// notifies the one already showing itemList.
											if (isRefresh){
												initializeAdapter(itemList);
											}else {
												adapter.notifyDataSetChanged();
											}
										} else {
											// An empty first page swaps the list for the no-data
											// view. An empty later page sets no_more and shows a
											// tip.
											if (isRefresh){
												mRefreshLayout.setVisibility(View.GONE);
												info.setVisibility(View.VISIBLE);
											}else {
												no_more =true;
												Tips.tipLong(TradeRecord.this,"无更多数据");
											}
										}
									} else {
										Tips.tipLong(TradeRecord.this,result.getRsp_msg());
									}
								} else {
									Tips.tipLong(TradeRecord.this, "网络链接错误");
								}
								// With a dialog the dialog is dismissed. Without one the call came
								// from pull-to-refresh, so the swipe spinner is stopped instead.
								isLodingMore = false;
								if (hasDialog){
									dismissProgressDialog();
								}else {
									mRefreshLayout.setRefreshing(false);
								}

							}

							@Override
							public void onTaskFailed(TrxRecordQueryRes result, Exception exception) {
								// Same cleanup as onTaskFinish, so paging and the spinner recover
								// after a failed request.
								Tips.tipLong(TradeRecord.this, "网络链接错误");
								isLodingMore = false;
								if (hasDialog){
									dismissProgressDialog();
								}else {
									mRefreshLayout.setRefreshing(false);
								}
							}
						}, request);
	}
}
