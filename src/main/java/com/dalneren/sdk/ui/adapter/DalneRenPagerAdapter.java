/*
 * Supplies four fixed pages to a DalnerenViewPager: a device-wait view, a registration layout and
 * two separate instances of the payment layout. Each page view is built on first request and
 * cached in a field. A page that is destroyed and later re-created therefore reuses the same view
 * object and keeps its state. The page object returned to the pager is the view itself, which is
 * why isViewFromObject compares by identity.
 */
package com.dalneren.sdk.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;

import com.dalneren.sdk.R;
import com.dalneren.sdk.ui.view.DalneRenActionDeviceView;
import com.dalneren.sdk.ui.view.DalnerenViewPager;

public class DalneRenPagerAdapter extends PagerAdapter {
	private DalneRenActionDeviceView deviceView;
	private View payView;
	private View eSignView;
	private View registView;
	
	private Activity context;
	


	public DalneRenPagerAdapter(Context context) {
		// The context must be an Activity for the inflater, and it must also implement
		// TimeOutListener because page 0 casts it to one.
		this.context = (Activity) context;
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		View view = null;
		LayoutInflater inflater = context.getLayoutInflater();
		
		switch (position) {
		case 0:
			if (deviceView==null) {
				deviceView = new DalneRenActionDeviceView(context);
				// The 30-second countdown starts only when the view is first created, not each
				// time page 0 is re-instantiated.
				deviceView.startCountDown(30, (DalneRenActionDeviceView.TimeOutListener) context);
			}
			view = deviceView;
			break;

		case 1:
			if (registView==null) {
				registView = inflater.inflate(R.layout.dalneren_layout_action_regist, null);
			}
			view = registView;
			break;
			
		case 2:
			if (payView==null) {
				payView = inflater.inflate(R.layout.dalneren_layout_action_pay, null);
			}
			view = payView;
			break;
			
		case 3:
			if (eSignView==null) {
				eSignView = inflater.inflate(R.layout.dalneren_layout_action_pay, null);
			}
			view = eSignView;
			break;

		default:
			break;
		}
		
		((DalnerenViewPager)container).addView(view, 0);
		
		return view;
	}
	
	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((DalnerenViewPager)container).removeView((View)object);
	}
	
	/**
	 * 停止倒计时
	 */
	public void stopCount() {
		// Requires page 0 to have been instantiated first, since deviceView is created lazily.
		deviceView.stopCountDown();
	}
}
