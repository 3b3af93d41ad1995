package com.dalneren.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalneren.sdk.R;
import com.dalneren.sdk.observer.DalnerenAgent;
import com.dalneren.sdk.ui.activity.DalnerenLoadKey;
import com.dd.CircularProgressButton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: key load into the reader, then the observers hear of it. */
@RunWith(RobolectricTestRunner.class)
public class KeyLoadTest extends SdkScreens {

	@Test
	public void keysAndIcParametersGoIntoTheReader() throws Exception {
		List<String> heard = new CopyOnWriteArrayList<>();
		DalnerenAgent.getDalnerenAgent().addKeyDownloadSuccessObservers(heard::add);
		DalnerenLoadKey load = loadKeys();
		CircularProgressButton button = load.findViewById(R.id.circularButton2);
		String log = ((TextView) load.findViewById(R.id.tv_load)).getText().toString();
		assertTrue(log, log.contains("主密钥下发成功") && log.contains("公钥全部添加成功") && log.contains("应用全部添加成功"));
		assertEquals(100, button.getProgress());
		assertEquals("[" + SN + ":" + TERMINAL + "]", heard.toString());
	}
}
