package com.dalneren.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.dalneren.sdk.DalneRenApp;
import com.dalneren.sdk.DalneRenManager;
import com.dalneren.sdk.R;
import com.dalneren.sdk.observer.DalnerenAgent;
import com.dalneren.sdk.ui.activity.DalnerenLoadKey;
import com.dd.CircularProgressButton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 4: key load into the reader, then the observers hear of it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalneRenApp.class)
public class KeyLoadTest extends SdkScreens {

	@Test
	public void keysAndIcParametersGoIntoTheReader() throws Exception {
		List<String> heard = new CopyOnWriteArrayList<>();
		DalnerenAgent.getDalnerenAgent().addKeyDownloadSuccessObservers(heard::add);
		Activity caller = Robolectric.setupActivity(Activity.class);
		DalneRenManager.loadMasterKey(caller, MERCHANT, TERMINAL, SECRET, SN, APP_KEY);
		DalnerenLoadKey load = start(DalnerenLoadKey.class, next(caller));
		CircularProgressButton button = load.findViewById(R.id.circularButton2);
		button.performClick();
		waitFor("the key load", load::isFinishing);
		String log = ((TextView) load.findViewById(R.id.tv_load)).getText().toString();
		assertTrue(log, log.contains("主密钥下发成功") && log.contains("公钥全部添加成功") && log.contains("应用全部添加成功"));
		assertEquals(100, button.getProgress());
		assertEquals("[" + SN + ":" + TERMINAL + "]", heard.toString());
	}
}
