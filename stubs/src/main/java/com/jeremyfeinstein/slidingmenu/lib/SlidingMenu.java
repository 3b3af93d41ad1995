/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a menu view behind
 * the content view; showing the menu slides the content aside, leaving the behind offset of it in
 * view. No drag gestures, fading or shadow.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindOffset;
	private boolean menuShowing;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	/** Only LEFT: the menu lies at the left. */
	public void setMode(int mode) {
	}

	/** Has no effect here. */
	public void setAboveFadeDegree(float degree) {
	}

	/** Has no effect here. */
	public void setFadeDegree(float degree) {
	}

	/** Has no effect here. */
	public void setShadowDrawable(int resId) {
	}

	/** Has no effect here. */
	public void setShadowWidthRes(int resId) {
	}

	/** Has no effect here: the menu opens and closes through toggle, showMenu and showContent. */
	public void setTouchModeAbove(int mode) {
	}

	/** The part of the content left in view while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		// The content moves at once here, while the library's showMenu slides it aside in an
		// animation. So the opened listener runs before this call returns, and it runs again on
		// every call, even while the menu already shows.
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		above.setTranslationX(Math.max(getWidth() - behindOffset, 0));
		if (openedListener != null) {
			openedListener.onOpened();
		}
	}

	public void showContent() {
		boolean wasShowing = menuShowing;
		menuShowing = false;
		// This closes at once too, with no slide back. The closed listener runs only when the menu
		// was showing.
		above.setTranslationX(0);
		behind.setVisibility(View.INVISIBLE);
		if (wasShowing && closedListener != null) {
			closedListener.onClosed();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing) {
			above.setTranslationX(Math.max(w - behindOffset, 0));
		}
	}
}
