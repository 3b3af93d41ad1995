package com.dalneren.sdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalneren.sdk.ui.view.DalneRenActionDeviceView;

/**
 * Hosts a bare DalneRenActionDeviceView. Its countdown is never started here.
 */
public class TestAct extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DalneRenActionDeviceView view = new DalneRenActionDeviceView(this);
		
		setContentView(view);
	}
}
