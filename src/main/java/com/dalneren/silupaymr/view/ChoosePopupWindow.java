/*
 * A popup that drops down under an anchor view at the full display width, offers four choices and
 * reports the tapped one to an ItemClickListener as the code 0, 1, 2 or 3 before closing itself.
 * The constructor inflates and sizes the content and wires each item to its code, and
 * showPopupWindow toggles the popup between shown and dismissed.
 */
package com.dalneren.silupaymr.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.spaytone.mr.R;

public class ChoosePopupWindow extends PopupWindow {

	private View contentView;

	public ChoosePopupWindow(Activity context,
			final ItemClickListener clickListener) {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.view_popup_window_select, null);
		// The default display width is used, so the popup spans the whole screen width whatever
		// the anchor's width.
		int width = context.getWindowManager().getDefaultDisplay().getWidth();

		setContentView(contentView);
		setWidth(width);
		setHeight((int) context.getResources().getDimension(
				R.dimen.popupwindow_height));
		setFocusable(true);
		// Outside taps can only close the popup when a background drawable is set, so a fully
		// transparent one is supplied below.
		setOutsideTouchable(true);
		update();
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setAnimationStyle(R.style.PopupWindowAnim);

		contentView.findViewById(R.id.popup_all).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Every item reports its fixed code first and then dismisses, so the
						// listener runs while the popup is still showing.
						clickListener.onItemClick(0);
						dismiss();
					}
				});
		contentView.findViewById(R.id.popup_wechat).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clickListener.onItemClick(1);
						dismiss();
					}
				});
		contentView.findViewById(R.id.popup_alipay).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clickListener.onItemClick(2);
						dismiss();
					}
				});
		contentView.findViewById(R.id.popup_pos).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clickListener.onItemClick(3);
						dismiss();
					}
				});
	}

	/**
	 * A second call while the popup is showing closes it, so one button can both open and close
	 * it.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}

	/**
	 * chooseCode is always 0 to 3, in the order the four items are wired in the constructor.
	 */
	public interface ItemClickListener {
		public abstract void onItemClick(int chooseCode);
	}

}
