/*
 * Four-cell step bar. The constructor builds one equal-width label per Step, setStep recolors the
 * cells around the current one, and setToQuery swaps only the text.
 */
package com.dalneren.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalneren.sdk.R;

/**
 * [交易步骤条] 查找设备、签到、刷卡、签名四步，当前步骤高亮；余额查询时最后一步为查询结果
 */
public class DalnerenProgressBar extends LinearLayout {
	public enum Step {
		SEARCH_DEVICE, REGIST, PAY, SIGN
	}

	private static final String[] PAY_LABELS = { "查找设备", "签到", "刷卡", "签名" };
	private static final String[] QUERY_LABELS = { "查找设备", "签到", "刷卡", "查询" };
	/**
	 * Sized from PAY_LABELS, so QUERY_LABELS and Step must also keep exactly four entries or the
	 * indexing goes out of range.
	 */
	private TextView[] items = new TextView[PAY_LABELS.length];

	public DalnerenProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < items.length; i++) {
			items[i] = new TextView(context);
			items[i].setGravity(Gravity.CENTER);
			items[i].setPadding(0, 16, 0, 16);
			items[i].setText(PAY_LABELS[i]);
			// Width 0 with weight 1 splits the bar evenly among the four cells.
			addView(items[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		setStep(Step.SEARCH_DEVICE);
	}

	/**
	 * 高亮当前步骤，已完成和未开始的步骤为灰色
	 */
	public void setStep(Step step) {
		int color = getResources().getColor(R.color.dalneren_color);
		for (int i = 0; i < items.length; i++) {
			boolean current = i == step.ordinal();
			items[i].setBackgroundColor(current ? color : Color.rgb(0xEE, 0xEE, 0xEE));
			// Example for PAY (ordinal 2): cells 0 and 1 get theme-colored text on grey, cell 2
			// gets white text on the theme color, and cell 3 gets grey text on grey.
			items[i].setTextColor(current ? Color.WHITE : (i < step.ordinal() ? color : Color.GRAY));
		}
	}

	/**
	 * 切换为余额查询的步骤名称
	 */
	public void setToQuery() {
		for (int i = 0; i < items.length; i++) {
			items[i].setText(QUERY_LABELS[i]);
		}
	}
}
