package com.dalneren.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalneren.sdk.DalneRenManager;
import com.dalneren.sdk.Environment;
import com.dalneren.sdk.R;
import com.dalneren.sdk.observer.DalnerenAgent;
import com.dalneren.sdk.ui.activity.DalnerenLoadKey;
import com.dalneren.sdk.ui.activity.DalnerenLoadMasterKey;
import com.dd.CircularProgressButton;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

	@Test
	public void noKeysAtTheCentreGoesOnToTheEmvParameters() throws Exception {
		proxy((form, reply) -> form.contains("service_type=dalneren.pos.status.upload") && form.contains("trx_type=ICPUBLICKEY")
				? "{\"rsp_code\":\"0000\",\"rsp_msg\":\"查询成功\",\"add_data\":\"30\"}".getBytes(StandardCharsets.UTF_8) : reply);
		Activity caller = Robolectric.setupActivity(Activity.class);
		DalneRenManager.loadMasterKey(caller, Environment.QA, MERCHANT, TERMINAL, SECRET, SN, APP_KEY);
		DalnerenLoadKey load = start(DalnerenLoadKey.class, next(caller));
		load.findViewById(R.id.circularButton2).performClick();
		waitFor("the key load", load::isFinishing);
		String log = ((TextView) load.findViewById(R.id.tv_load)).getText().toString();
		assertTrue(log, log.contains("POS中心无公钥信息") && log.contains("应用全部添加成功"));
	}

	@Test
	public void masterKeyLoadSearchesAgainOnRetry() throws Exception {
		card("devices", "");
		Activity caller = Robolectric.setupActivity(Activity.class);
		DalneRenManager.loadMasterKey(caller, MERCHANT, TERMINAL, SECRET, SN, APP_KEY);
		Intent intent = next(caller).setClassName(caller, DalnerenLoadMasterKey.class.getName());
		CircularProgressButton button = start(DalnerenLoadMasterKey.class, intent).findViewById(R.id.circularButton2);
		button.performClick();
		waitFor("no device found", () -> button.getProgress() == -1);
		button.performClick();
		card();
		button.performClick();
		waitFor("the key load", () -> button.getProgress() != 50);
		assertEquals(100, button.getProgress());
	}
}
