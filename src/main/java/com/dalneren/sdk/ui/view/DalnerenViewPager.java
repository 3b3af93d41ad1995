/*
 * Pager that ignores all touch input, so pages change only through code such as setCurrentItem.
 */
package com.dalneren.sdk.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * [交易页面容器] 页面只由代码切换，手指滑动不翻页
 */
public class DalnerenViewPager extends ViewPager {

	public DalnerenViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false in both methods lets child views keep receiving touches while the pager
		// itself never scrolls.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
