package com.dalneren.sdk.observer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DalnerenAgentTest {

	@Test
	public void keyLoadNoticeReachesObserversInOrderUntilRemoved() {
		final List<String> got = new ArrayList<String>();
		DalnerenObserver.KeyDownloadSuccessObserver first = t -> got.add("1:" + t);
		DalnerenObserver.KeyDownloadSuccessObserver second = t -> got.add("2:" + t);
		DalnerenAgent agent = DalnerenAgent.getDalnerenAgent();
		agent.addKeyDownloadSuccessObservers(first);
		agent.addKeyDownloadSuccessObservers(second);
		agent.notifyKeyDownloadSuccessObservers("20140821:10000001");
		agent.removeKeyDownloadSuccessObserver(first);
		agent.notifyKeyDownloadSuccessObservers("948849:10000002");
		agent.removeKeyDownloadSuccessObserver(second);
		agent.notifyKeyDownloadSuccessObservers("none");
		assertEquals(Arrays.asList("1:20140821:10000001", "2:20140821:10000001", "2:948849:10000002"), got);
	}
}
