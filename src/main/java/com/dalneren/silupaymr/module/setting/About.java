/*
 * Shows the app version on an about screen and opens the phone dialer when the call row is tapped;
 * BaseActivity drives setup through initViews, getContentView and getTitleStr.
 */
package com.dalneren.silupaymr.module.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalneren.silupaymr.env.BaseActivity;
import com.dalneren.silupaymr.util.SystemUtils;
import com.spaytone.mr.R;

public class About extends BaseActivity implements View.OnClickListener {

	private TextView aboutVersionTV;

	@Override
	protected void initViews() {
		aboutVersionTV = (TextView) findViewById(R.id.about_version);
		// The label puts a fixed Chinese prefix and a V in front of whatever SystemUtils reports
		// for the application context.
		aboutVersionTV.setText("版本号:V" + SystemUtils.getVersion(getApplicationContext()));
		findViewById(R.id.about_call).setOnClickListener(this);
		setOnLeftClickListener();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_about;
	}

	@Override
	protected String getTitleStr() {
		return "关于我们";
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.about_call:
			// ACTION_DIAL only opens the dialer with the number filled in, so the user still
			// places the call and no call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:010-55550100"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
