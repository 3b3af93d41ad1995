/*
 * Signature pad: all strokes collect in one Path drawn with a round 6-pixel black pen, and count
 * tracks finished strokes. getBitmap renders the same path on white for export.
 */
package com.dalneren.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * [签名板] 记录手指笔画并计数，每完成一笔或清屏时通知监听者
 */
public class SignView extends View {
	private Path path = new Path();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private SignChangeListener listener;

	public interface SignChangeListener {
		void onSignChangeListener(int count);
	}

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnSignChangedListener(SignChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction is compared as a whole, so extra-finger pointer events fall to default and add
		// no stroke.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// moveTo starts a new stroke without joining it to the previous one.
			path.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(event.getX(), event.getY());
			// A stroke counts only when the finger lifts, so a tap with no movement still counts
			// as one.
			count++;
			if (listener != null) {
				listener.onSignChangeListener(count);
			}
			break;
		default:
			break;
		}
		invalidate();
		// Returning true claims the gesture, so MOVE and UP events keep arriving.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	/**
	 * 清除签名，笔画数归零
	 */
	public void clearScreen() {
		path.reset();
		count = 0;
		if (listener != null) {
			listener.onSignChangeListener(count);
		}
		invalidate();
	}

	/**
	 * 白底的签名图片；尚未布局时返回null
	 */
	public Bitmap getBitmap() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		// Uses the same paint as onDraw, so the exported image shows the screen's lines on a white
		// background.
		canvas.drawPath(path, paint);
		return bitmap;
	}
}
