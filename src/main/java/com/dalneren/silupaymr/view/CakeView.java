/*
 * Draws a pie chart and a legend from a list of slices on every onDraw, with each slice's angle
 * taken from its share of the total. The layout follows the rank type: side by side, the pie fills
 * the left half and the legend starts at the horizontal middle; stacked, the pie sits on top and
 * the legend starts below it. startAnim animates a progress fraction that scales every sweep.
 * Setters that change data or number format call invalidate, while the spacing, rank and palette
 * setters take effect at the next redraw.
 */
package com.dalneren.silupaymr.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pie chart with a legend. Each CakeValue is one slice; the legend gives its name, value, share
 * and detail text. RANK_BY_ROW puts the legend beside the pie, RANK_BY_COLUMN below it.
 */
public class CakeView extends View {

	public enum RankType {
		RANK_BY_ROW, RANK_BY_COLUMN
	}

	public static class CakeValue {
		private String name;
		private float value;
		private String detail;

		public CakeValue(String name, float value, String detail) {
			this.name = name;
			this.value = value;
			this.detail = detail;
		}
	}

	/** Status palette: green, red, orange, grey. */
	private static final int[] COLORS = { 0xFF39B54A, 0xFFDC5454, 0xFFF5A623, 0xFF9B9B9B };
	/** Channel palette (setColors): blue, green, light blue. */
	private static final int[] COLORS_2 = { 0xFF288EE6, 0xFF44B549, 0xFF00AAEE, 0xFFF5A623 };

	/**
	 * onDraw iterates this directly, so setData must not be given null.
	 */
	private List<CakeValue> data = new ArrayList<CakeValue>();
	private int[] colors = COLORS;
	private int detailTopSpacing;
	private int detailLeftSpacing;
	private boolean showDecimals = true;
	private RankType rankType = RankType.RANK_BY_ROW;
	/**
	 * Fraction of the full circle drawn; it stays at 1 once an animation ends.
	 */
	private float progress = 1f;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public CakeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setData(List<CakeValue> data) {
		this.data = data;
		invalidate();
	}

	/**
	 * The value is in dp and is scaled by density only in onDraw.
	 */
	public void setDetailTopSpacing(int dp) {
		this.detailTopSpacing = dp;
	}

	public void setDetailLeftSpacing(int dp) {
		this.detailLeftSpacing = dp;
	}

	public void setShowDecimals(boolean showDecimals) {
		this.showDecimals = showDecimals;
		invalidate();
	}

	public void setRankType(RankType rankType) {
		this.rankType = rankType;
	}

	/** Switches to the second palette. */
	public void setColors() {
		this.colors = COLORS_2;
	}

	/** Draws the slices again, sweeping from 0 to 360 degrees. */
	public void startAnim() {
		// Each animation frame stores the fraction and redraws, so the slices sweep in from the
		// top over 800 ms.
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(800);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		float total = 0;
		for (CakeValue value : data) {
			total += value.value;
		}
		boolean beside = rankType == RankType.RANK_BY_ROW;
		// Side by side, the pie fits in half the width; stacked, in half the height. Example: 600
		// by 300 side by side gives min(300, 300) = 300.
		float size = beside ? Math.min(w / 2f, h) : Math.min(w, h / 2f);
		// A 10 dp inset: at density 2, a size of 300 gives a radius of 150 - 20 = 130.
		float radius = size / 2 - 10 * density;
		float cx = beside ? w / 4f : w / 2f, cy = beside ? h / 2f : size / 2;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setStyle(Paint.Style.FILL);
		// With no positive total the circle cannot be divided, so one grey disc is drawn instead.
		if (total <= 0) {
			paint.setColor(0xFFDDDDDD);
			canvas.drawArc(oval, -90, 360 * progress, true, paint);
		} else {
			// Starts at -90 degrees, the top, because drawArc measures clockwise from three
			// o'clock.
			float start = -90;
			for (int i = 0; i < data.size(); i++) {
				// Example: values 30 and 10 give 270 and 90 degrees at full progress, and half
				// that midway through the animation.
				float sweep = data.get(i).value / total * 360 * progress;
				// The index wraps, so a fifth slice reuses the first palette colour.
				paint.setColor(colors[i % colors.length]);
				canvas.drawArc(oval, start, sweep, true, paint);
				start += sweep;
			}
		}
		// The legend offsets are dp values, scaled here.
		float x = (beside ? w / 2f : 0) + detailLeftSpacing * density;
		float y = (beside ? 0 : size) + detailTopSpacing * density;
		float square = 12 * density;
		for (int i = 0; i < data.size(); i++) {
			CakeValue value = data.get(i);
			paint.setColor(colors[i % colors.length]);
			canvas.drawRect(x, y, x + square, y + square, paint);
			paint.setColor(Color.DKGRAY);
			paint.setTextSize(14 * density);
			String number = showDecimals ? String.format("%.2f", value.value) : String.valueOf((int) value.value);
			// Example: 30 of 40 gives " (75%)"; the share is left out when the total is not
			// positive, which avoids dividing by zero.
			String share = total > 0 ? String.format(" (%.0f%%)", value.value * 100 / total) : "";
			canvas.drawText(value.name + "  " + number + share, x + square * 1.5f, y + square, paint);
			paint.setColor(Color.GRAY);
			paint.setTextSize(11 * density);
			canvas.drawText(value.detail, x + square * 1.5f, y + square + 16 * density, paint);
			y += 40 * density;
		}
	}
}
