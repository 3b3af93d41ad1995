package com.dalneren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dalneren.gateway.Gateway;

import org.junit.BeforeClass;
import org.junit.Test;

public class EnvironmentTest {

	private static String gatewayUrl;

	@BeforeClass
	public static void startGateway() {
		gatewayUrl = Gateway.start();
	}

	@Test
	public void lookupByNameAndGatewaySetting() {
		assertSame(Environment.QA, Environment.getEnvironment("QA"));
		assertSame(Environment.WORK, Environment.getEnvironment("生产"));
		assertNull(Environment.getEnvironment("WORK"));
		assertNull(Environment.getUrl("qa"));
		// gateway.url points both environments at the gateway replacement
		assertEquals(gatewayUrl, Environment.getUrl("生产"));
		assertEquals(gatewayUrl, Environment.getUrl("QA"));
	}
}
