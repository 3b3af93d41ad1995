/*
 * Base screen that builds an untitled portrait window from the subclass's layout and wires the
 * shared title bar. Subclasses supply the layout id, initViews and the title, and onCreate calls
 * them in that order. The layout must include the title bar views, because their ids are looked up
 * and used without null checks. Subclasses can also show back and right-hand buttons and one
 * progress dialog at a time. Resume and pause are reported to the analytics agent.
 */
package com.dalneren.silupaymr.env;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalneren.silupaymr.view.PurpleProgressDialog;
import com.spaytone.mr.R;
import com.umeng.analytics.MobclickAgent;

/**
 * A screen with the shared title bar (layout view_title_bar): back on the left, title, and an
 * optional text or icon button on the right.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected TextView title;
	protected View titleBar;
	private PurpleProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(getContentView());
		titleBar = findViewById(R.id.title_bar);
		title = (TextView) findViewById(R.id.public_title_tv);
		// initViews comes first: some titles are built from what it reads.
		initViews();
		title.setText(getTitleStr());
	}

	protected abstract int getContentView();

	protected abstract String getTitleStr();

	protected abstract void initViews();

	protected void initDatass() {
	}

	/**
	 * Shows the back button, which finishes the screen.
	 */
	protected void setOnLeftClickListener() {
		setOnLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void setOnLeftClickListener(View.OnClickListener listener) {
		// The icon and the clickable area are separate views: the icon is made visible, and the
		// listener goes on public_title_left_view.
		findViewById(R.id.public_title_left_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.public_title_left_view).setOnClickListener(listener);
	}

	protected void setLeftDrawable(int resId) {
		ImageView left = (ImageView) findViewById(R.id.public_title_left_iv);
		left.setVisibility(View.VISIBLE);
		left.setImageResource(resId);
	}

	/**
	 * @param isImage true: resId is a drawable for the icon; false: a string for the text button
	 */
	protected void setOnRightClickListener(boolean isImage, int resId, View.OnClickListener listener) {
		if (isImage) {
			ImageView right = (ImageView) findViewById(R.id.public_title_right_iv);
			right.setImageResource(resId);
			right.setVisibility(View.VISIBLE);
		} else {
			TextView right = (TextView) findViewById(R.id.public_title_right_tv);
			// In this branch resId must be a string resource, because setText(int) resolves it as
			// text.
			right.setText(resId);
			right.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.public_title_right_view).setOnClickListener(listener);
	}

	protected void showProgressDialog(String msg) {
		// Closing any earlier dialog first keeps at most one on screen and leaves the field
		// pointing at the one shown.
		dismissProgressDialog();
		progressDialog = new PurpleProgressDialog();
		progressDialog.setMessage(msg);
		progressDialog.show(getSupportFragmentManager(), "progress");
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so that a second dismiss call does nothing.
			progressDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
