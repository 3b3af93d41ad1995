/*
 * First-launch guide screen: it shows a portrait layout with no title bar and, when its start
 * button is tapped, records that the app has been launched and moves on according to the login
 * state.
 */
package com.dalneren.silupaymr.module.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalneren.silupaymr.module.user.Login;
import com.dalneren.silupaymr.util.CommonPreference;
import com.spaytone.mr.R;

/**
 * 引导页：shown on the first launch; its button marks the app as launched and goes on to the
 * main screen or the login.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before leaving, because this activity is finished right after.
				CommonPreference.getInstance().setHasBeenLaunched();
				startActivity(new Intent(GuideActivity.this,
						CommonPreference.getInstance().isLogin() ? MainActivity.class : Login.class));
				// Finished so the back key on the next screen does not return to the guide.
				finish();
			}
		});
	}
}
