/*
 * Shows a merchant's successful payment records as a list with pinned section headers,
 * pull-to-refresh and paging on scroll. Each load builds a TrxRecordQueryReq with status SUCCESS
 * and the merchant number from shared preferences, runs it through NetworkTask, and turns the
 * reply into Item rows. The rows are a summary header, then record rows, with the 30-day header
 * placed before the first record not dated today. onCreate and onRefresh rebuild the list and the
 * adapter, while loadMore appends later pages to the same itemList. The fields current_page,
 * hasMonthSection, no_more and isLodingMore are shared by these callbacks and keep the paging and
 * the headers consistent.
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
 * @Description:交易记录
 */
public class CopyOfTradeRecord extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,ChoosePopupWindow.ItemClickListener{
	private ListView listview;
	private SwipeRefreshLayout mRefreshLayout;
	private TradeRecordAdapter adapter;
	private View info;
	/**
	 * Backing list of header and record rows given to the adapter. loadMore appends to it, so it
	 * must be the same object that initializeAdapter last received.
	 */
	private List<Item> itemList = new ArrayList<Item>();
	private boolean isShadowVisible = true;
	/**
	 * Last page number requested. It starts at 1 and is incremented before each loadMore request.
	 * It is put back on a failed or non-"0000" reply and set to 1 again after a successful
	 * refresh.
	 */
	private int current_page =1;
	/**
	 * Bottom sheet built from view_popup_window_select that puts itself on screen as soon as it is
	 * constructed.
	 */
	public class PopupWindows extends PopupWindow {  
		 
        public PopupWindows(Context context, View parent) {  
 
            View view = View.inflate(context, R.layout.view_popup_window_select, null);  
            // The whole view fades in while ll_popup slides up from the bottom.
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));  
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);  
            ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));  
 
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
            // Making the window focusable lets it receive the back key handled below.
            setFocusable(true);  
            setOutsideTouchable(true);  
            setContentView(view);  
            // Showing happens inside the constructor, so creating an instance places the window at
            // the bottom of parent's window.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);  
            update();  
 
            ll_popup.setOnKeyListener(new View.OnKeyListener() {  
 
                @Override  
                public boolean onKey(View v, int keyCode, KeyEvent event) {  
                    // Back pressed on ll_popup is consumed and closes the window. Other keys pass
                    // through.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {  
                        dismiss();  
                        return true;  
                    }  
                    return false;  
                }  
            });  
 
        }  
 
    }  
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// today is the local date in "yyyy-MM-dd" form, which matches the first ten characters of
		// each record's trx_time. It is set only here, so every later load compares against this
		// same date.
		Date day=new Date(System.currentTimeMillis());   
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");   
         today = df.format(day);
        
		// This first request carries no page number, unlike loadMore, which sends current_page
		// from 2 upward.
		TrxRecordQueryReq request=new TrxRecordQueryReq();
		request.setTrx_status("SUCCESS");
		request.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", ""));
		NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes> task=new NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes>(TrxRecordQueryRes.class);
		task.execute(new AsyncTaskHandler<TrxRecordQueryReq, Void, TrxRecordQueryRes>() {
			@Override
			public void onTaskStart() {
				showProgressDialog("正在加载..");
			}
			@Override
			public void onTaskProgress(Void... values) {
			}
			@Override
			public void onTaskFinish(TrxRecordQueryRes result) {
				// A null reply or a null code counts as a network error. "0000" is the only
				// success code, and any other code shows the server's rsp_msg. The progress dialog
				// is dismissed on both paths.
				if(null!=result&&null!=result.getRsp_code()){
					if (result.getRsp_code().equals("0000")) {
						List<TrxRecord> record=result.getTrx_record();
						todaySection = new TradeRecordSection("今日汇总");
						monthSection = new TradeRecordSection("最近30天");
						// Without stat, both headers keep no amount or count. With stat, both day
						// and month are read, so both must be present.
						if(result.getStat()!=null){
							TrxRecordQueryRes.month m = result.getStat().getMonth();
							TrxRecordQueryRes.day d = result.getStat().getDay();
							todaySection.setAmount(d.getAmount());
							todaySection.setCount(d.getCount());
							monthSection.setAmount(m.getAmount());
							monthSection.setCount(m.getCount());
						}
						// A null or empty record list hides the swipe layout and shows the no-data
						// view instead of building an adapter.
						if(record!=null&&record.size()>0){
						    itemList = new ArrayList<Item>();
							// The first record decides the opening header. If its "yyyy-MM-dd"
							// prefix matches today, the list opens with the today summary.
							// Otherwise it opens with the 30-day summary and hasMonthSection is set so that
							// header is not added again.
							if(record.get(0).getTrx_time().subSequence(0, 10).equals(today)){
								itemList.add(new Item(Item.SECTION, todaySection));
							}else{
								itemList.add(new Item(Item.SECTION, monthSection));
								hasMonthSection=true;
							}
							// Example: records dated today, today, then an earlier day produce the
							// today header, two rows, the 30-day header and one row. Records all
							// from an earlier day produce the 30-day header and the rows, with no
							// today header.
							for (TrxRecord trxRecord : record) {
								// trx_time must have at least ten characters or subSequence
								// throws.
								String subDay = trxRecord.getTrx_time().subSequence(0, 10).toString().trim();
								// hasMonthSection makes sure the 30-day header is inserted at most once. It
								// goes before the first record whose date is not today, and after
								// that only record rows follow. Because the flag lives on the
								// activity, it carries across pages.
								if(!hasMonthSection&&!subDay.equals(today)){
									itemList.add(new Item(Item.SECTION, monthSection));
	                            	hasMonthSection=true;
	                            }
								itemList.add(new Item(Item.ITEM, trxRecord));
							}
							// Builds a new adapter over the freshly created itemList.
							initializeAdapter(itemList);
						}else{
							mRefreshLayout.setVisibility(View.GONE);
							info.setVisibility(View.VISIBLE);
						}
					}else{
						Tips.tipLong(CopyOfTradeRecord.this, result.getRsp_msg());
					}
				}else{
					Tips.tipLong(CopyOfTradeRecord.this, "网络链接错误");
				}
				dismissProgressDialog();
			}
			@Override
			public void onTaskFailed(TrxRecordQueryRes result, Exception e) {
				Tips.tipLong(CopyOfTradeRecord.this, "网络链接错误");
				dismissProgressDialog();
			}
		}, request);
	}
	
	
	 /**
	  * Both summary sections are recreated on each successful first-page load. loadMore reuses the
	  * current monthSection when it inserts the header.
	  */
	 private TradeRecordSection monthSection;
	private String today;
	/**
	 * True once the 30-day header is in itemList. Only a successful refresh sets it back to false.
	 */
	boolean hasMonthSection = false;
	private TradeRecordSection todaySection;
	/**
	 *Function:初始化 listview
	 * @param list
	 */
	    protected void initializeAdapter(List<Item> list) {
	    	((PinnedSectionListView) listview).setShadowVisible(isShadowVisible);
			
	        adapter = new TradeRecordAdapter(this, list, false);
			listview.setAdapter(adapter);
			listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						Logger.e("滚到底了吗？");
						Logger.e("no_more"+no_more);
						Logger.e("isLodingMore"+isLodingMore);
						// Paging starts only when scrolling stops with the last row visible, no
						// load is running, no empty page has been returned, and the adapter
						// reports more than 10 rows. A short first list therefore never pages.
						// isLodingMore is set before loadMore, so another idle event cannot start
						// a second request.
						if (view.getLastVisiblePosition() == (view.getCount() - 1)&&!isLodingMore&&!no_more&&listview.getAdapter().getCount()>10) {
							isLodingMore=true;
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

	    /**
	     * Set when a later page comes back empty. Cleared when a refresh request starts.
	     */
	    private boolean no_more;
		/**
		 * True while a loadMore request is in flight. Every callback path clears it.
		 */
		private boolean isLodingMore;
	
	    /**
	     *Function:滚到底部加载更多数据
	     */
		protected void loadMore() {
			TrxRecordQueryReq request=new TrxRecordQueryReq();
			request.setTrx_status("SUCCESS");
			// Prefix increment: with current_page at 1, the request asks for page "2", and
			// current_page is already 2 while the request runs.
			request.setCurrent_page(++current_page+"");
			request.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", ""));
			NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes> task=new NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes>(TrxRecordQueryRes.class);
			task.execute(new AsyncTaskHandler<TrxRecordQueryReq, Void, TrxRecordQueryRes>() {
				@Override
				public void onTaskStart() {
					showProgressDialog("加载更多..");
				}
				@Override
				public void onTaskProgress(Void... values) {
				}
				@Override
				public void onTaskFinish(TrxRecordQueryRes result) {
					if(null!=result&&null!=result.getRsp_code()){
						if (result.getRsp_code().equals("0000")) {
							List<TrxRecord> record=result.getTrx_record();
							if(record!=null&&record.size()>0){
							    // The new page's rows are built in a separate list and appended in
							    // one step. notifyDataSetChanged then lets the existing adapter
							    // show them without being rebuilt.
							    List<Item> addList=new ArrayList<Item>();
								for (TrxRecord trxRecord : record) {
									String subDay = trxRecord.getTrx_time().subSequence(0, 10).toString().trim();
									// This uses the same hasMonthSection flag as the first page. If every
									// record on page 1 was from today, the 30-day header can
									// appear partway through a later page instead.
									if(!hasMonthSection&&!subDay.equals(today)){
										addList.add(new Item(Item.SECTION, monthSection));
		                            	hasMonthSection=true;
		                            }
									addList.add(new Item(Item.ITEM, trxRecord));
								}
								itemList.addAll(addList);
								adapter.notifyDataSetChanged();
							}else{
								// An empty page stops paging until a refresh clears no_more.
								// current_page keeps its incremented value.
								no_more=true;
								Tips.tipLong(CopyOfTradeRecord.this, "无更多数据");
							}
						}else{
							// Undoing the increment makes the next scroll request the same page
							// again.
							current_page--;
							Tips.tipLong(CopyOfTradeRecord.this, result.getRsp_msg());
						}
					}else{
						current_page--;
						Tips.tipLong(CopyOfTradeRecord.this, "网络链接错误");
					}
					// Clearing this on every finish path and in onTaskFailed lets the scroll
					// listener request again.
					isLodingMore=false;
					dismissProgressDialog();
				}
				@Override
				public void onTaskFailed(TrxRecordQueryRes result, Exception e) {
					isLodingMore=false;
					
					current_page--;
					Tips.tipLong(CopyOfTradeRecord.this, "网络链接错误");
					dismissProgressDialog();
				}
			}, request);
		}


		@Override
		protected void initViews() {
			// The views found here are read later by the network callbacks, so these lookups must
			// run before any response arrives.
			listview = (ListView) findViewById(R.id.list);
			mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
			mRefreshLayout.setOnRefreshListener(this);
			mRefreshLayout.setColorScheme(R.color.refresh_color_one,
					R.color.refresh_color_two, R.color.refresh_color_three,
					R.color.refresh_color_four);
			info = findViewById(R.id.rl_no_data);
			
			setOnLeftClickListener();
			// ChoosePopupWindow gets this activity as both context and listener, so its item
			// clicks arrive at onItemClick.
			setOnRightClickListener(false,R.string.choose, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChoosePopupWindow popupWindow = new ChoosePopupWindow(CopyOfTradeRecord.this,CopyOfTradeRecord.this);
					popupWindow.showPopupWindow(titleBar);
				}
			});
		}

		/**
		 * Inflates the same selection layout at popupwindow_height and shows it as a focusable
		 * dropdown under titleBar, using the AnimationActivity style.
		 */
		protected void showPopupWindow() {
			View contentView = LayoutInflater.from(this).inflate(R.layout.view_popup_window_select, null);
			contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.popupwindow_height)));
			PopupWindow popupWindow = new PopupWindow(contentView);
			popupWindow.setAnimationStyle(R.style.AnimationActivity);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAsDropDown(titleBar);
		}
	

		@Override
		protected int getContentView() {
			// The layout must provide list, id_swipe_ly and rl_no_data, which initViews looks up.
			return R.layout.activity_trade_detail;
		}


		@Override
		protected String getTitleStr() {
			return "收款记录";
		}

	/**
	 * 下拉刷新
	 */
		@Override
		public void onRefresh() {
			TrxRecordQueryReq request=new TrxRecordQueryReq();
			request.setTrx_status("SUCCESS");
			request.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", ""));
			NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes> task=new NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes>(TrxRecordQueryRes.class);
			task.execute(new AsyncTaskHandler<TrxRecordQueryReq, Void, TrxRecordQueryRes>() {
				@Override
				public void onTaskStart() {
					// Paging is re-enabled when the request starts. current_page and the header
					// state are reset only when the response code is "0000", so a failed refresh
					// keeps the old page count and the list's 30-day header.
					no_more=false;
				}
				@Override
				public void onTaskProgress(Void... values) {
				}
				@Override
				public void onTaskFinish(TrxRecordQueryRes result) {
					if(null!=result&&null!=result.getRsp_code()){
						if (result.getRsp_code().equals("0000")) {
							// Success resets paging and the header flag before the rows are
							// rebuilt. The headers are then recomputed from scratch, and the next
							// loadMore asks for page 2.
							current_page=1;
							hasMonthSection=false;
							List<TrxRecord> record=result.getTrx_record();
							todaySection = new TradeRecordSection("今日汇总");
							monthSection = new TradeRecordSection("最近30天");
							if(result.getStat()!=null){
								TrxRecordQueryRes.month m = result.getStat().getMonth();
								TrxRecordQueryRes.day d = result.getStat().getDay();
								todaySection.setAmount(d.getAmount());
								todaySection.setCount(d.getCount());
								monthSection.setAmount(m.getAmount());
								monthSection.setCount(m.getCount());
							}
							if(record!=null&&record.size()>0){
							    // Clearing in place keeps the same list object that loadMore
							    // appends to.
							    itemList.clear();
								if(record.get(0).getTrx_time().subSequence(0, 10).equals(today)){
									itemList.add(new Item(Item.SECTION, todaySection));
								}else{
									itemList.add(new Item(Item.SECTION, monthSection));
									hasMonthSection=true;
								}
								for (TrxRecord trxRecord : record) {
									String subDay = trxRecord.getTrx_time().subSequence(0, 10).toString().trim();
									if(!hasMonthSection&&!subDay.equals(today)){
										itemList.add(new Item(Item.SECTION, monthSection));
		                            	hasMonthSection=true;
		                            }
									itemList.add(new Item(Item.ITEM, trxRecord));
								}
								initializeAdapter(itemList);
							}else{
								mRefreshLayout.setVisibility(View.GONE);
								info.setVisibility(View.VISIBLE);
							}
						}else{
							Tips.tipLong(CopyOfTradeRecord.this, result.getRsp_msg());
						}
					}else{
						Tips.tipLong(CopyOfTradeRecord.this, "网络链接错误");
					}
					// The refresh spinner is stopped on every finish path and in onTaskFailed.
					mRefreshLayout.setRefreshing(false);
				}
				@Override
				public void onTaskFailed(TrxRecordQueryRes result, Exception e) {
					Tips.tipLong(CopyOfTradeRecord.this, "网络链接错误");
					mRefreshLayout.setRefreshing(false);
				}
			}, request);
		}

		@Override
		public void onItemClick(int index) {
			switch (index) {
			default:
				break;
			}
		}

		private void trxRecordQuery() {
			TrxRecordQueryReq request=new TrxRecordQueryReq();
			request.setTrx_status("SUCCESS");
			request.setMerchant_no(SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", ""));
			NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes> task=new NetworkTask<TrxRecordQueryReq, Void, TrxRecordQueryRes>(TrxRecordQueryRes.class);
			task.execute(new AsyncTaskHandler<TrxRecordQueryReq, Void, TrxRecordQueryRes>() {
				@Override
				public void onTaskStart() {
					no_more=false;
				}
				@Override
				public void onTaskProgress(Void... values) {
				}
				@Override
				public void onTaskFinish(TrxRecordQueryRes result) {
					if(null!=result&&null!=result.getRsp_code()){
						if (result.getRsp_code().equals("0000")) {
							current_page=1;
							hasMonthSection=false;
							List<TrxRecord> record=result.getTrx_record();
							todaySection = new TradeRecordSection("今日汇总");
							monthSection = new TradeRecordSection("最近30天");
							if(result.getStat()!=null){
								TrxRecordQueryRes.month m = result.getStat().getMonth();
								TrxRecordQueryRes.day d = result.getStat().getDay();
								todaySection.setAmount(d.getAmount());
								todaySection.setCount(d.getCount());
								monthSection.setAmount(m.getAmount());
								monthSection.setCount(m.getCount());
							}
							if(record!=null&&record.size()>0){
							    itemList.clear();
								if(record.get(0).getTrx_time().subSequence(0, 10).equals(today)){
									itemList.add(new Item(Item.SECTION, todaySection));
								}else{
									itemList.add(new Item(Item.SECTION, monthSection));
									hasMonthSection=true;
								}
								for (TrxRecord trxRecord : record) {
									String subDay = trxRecord.getTrx_time().subSequence(0, 10).toString().trim();
									if(!hasMonthSection&&!subDay.equals(today)){
										itemList.add(new Item(Item.SECTION, monthSection));
		                            	hasMonthSection=true;
		                            }
									itemList.add(new Item(Item.ITEM, trxRecord));
								}
								initializeAdapter(itemList);
							}else{
								mRefreshLayout.setVisibility(View.GONE);
								info.setVisibility(View.VISIBLE);
							}
						}else{
							Tips.tipLong(CopyOfTradeRecord.this, result.getRsp_msg());
						}
					}else{
						Tips.tipLong(CopyOfTradeRecord.this, "网络链接错误");
					}
					mRefreshLayout.setRefreshing(false);
				}
				@Override
				public void onTaskFailed(TrxRecordQueryRes result, Exception e) {
					Tips.tipLong(CopyOfTradeRecord.this, "网络链接错误");
					mRefreshLayout.setRefreshing(false);
				}
			}, request);
		}
}
