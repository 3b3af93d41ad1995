/*
 * Shows a per-second countdown while waiting for a device action and notifies a listener when it
 * runs out. A self-reposting runnable on the view's handler produces one tick per second. Each
 * tick decrements and displays the counter until it reaches zero; the next tick calls the listener
 * and stops, hiding the counter and background. The context must be an Activity because showing
 * and hiding go through runOnUiThread.
 */
package com.dalneren.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalneren.sdk.R;

/**
 * [用于等待设备动作的页面]
 */
public class DalneRenActionDeviceView extends FrameLayout{
	private Context context;
	/**
	 * Only a placeholder until startCountDown sets the real count.
	 */
	private int time = 15;
	private TextView time_tv;
	private View bg;
	private TimeOutListener timeOutListener;

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Queues the next tick before signalling this one, so stopCountDown's removeCallbacks
			// also cancels the repeat that is already scheduled.
			handler.postDelayed(runnable, 1000);
			handler.sendEmptyMessage(0);
		}
	};
	/**
	 * Built without a looper argument, so ticks are handled on the thread that constructs the
	 * view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Example with a count of 30: the first tick shows 29 and the thirtieth shows 0.
				// The thirty-first finds time at 0 and fires the timeout, about 30 seconds after
				// the start.
				if (time_tv!=null&&time>0) {
					time_tv.setText(String.valueOf(--time));
				} else {
					if (timeOutListener != null) {
						timeOutListener.onTimeOutListener();
					}
					stopCountDown();
				}
				break;
			default:
				break;
			}
		}
	};
	
	public DalneRenActionDeviceView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public DalneRenActionDeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DalneRenActionDeviceView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// Inflates into this FrameLayout; the layout must provide both ids looked up below, since
		// the countdown methods use those views without null checks.
		LayoutInflater.from(context).inflate(R.layout.dalneren_layout_action_device, this);
		time_tv = (TextView) findViewById(R.id.dalneren_action_device_tv);
		bg = findViewById(R.id.dalneren_device_view_bg);
	}
	
	/**
	 * Replaces the counter and listener, shows the counter and background, and ticks immediately;
	 * a countdown still running is replaced, not doubled.
	 */
	public void startCountDown(int count, TimeOutListener timeOutListener) {
		time = count;
		this.timeOutListener = timeOutListener;
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (time_tv.getVisibility()!=VISIBLE) {
					time_tv.setVisibility(VISIBLE);
				}
				if (bg.getVisibility()!=VISIBLE) {
					bg.setVisibility(VISIBLE);
				}
			}
		});
		handler.removeCallbacks(runnable);
		handler.post(runnable);
	}
	
	public void stopCountDown(){
		// Stops future ticks first; hiding the views goes through runOnUiThread, so the call can
		// be made off the UI thread.
		handler.removeCallbacks(runnable);
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (bg.getVisibility()!=GONE) {
					bg.setVisibility(GONE);
				}
				if (time_tv.getVisibility()!=GONE) {
					time_tv.setVisibility(GONE);
				}
			}
		});
	}
	
	public interface TimeOutListener{
		/**
		 * Called once on the handler's thread when the count is exhausted, just before the
		 * countdown stops.
		 */
		void onTimeOutListener();
	}
}
