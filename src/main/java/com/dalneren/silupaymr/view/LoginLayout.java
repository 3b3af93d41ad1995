/*
 * A linear layout that forwards every size change to one registered listener, so the login screen
 * can react when its height shrinks or grows.
 */
package com.dalneren.silupaymr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The login screen's root; reports its size changes (the soft keyboard shrinking it).
 */
public class LoginLayout extends LinearLayout {

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener listener;

	public LoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			// Called after the super call, so the layout already has its new size; the old values
			// are zero on the first layout.
			listener.OnResize(w, h, oldw, oldh);
		}
	}
}
