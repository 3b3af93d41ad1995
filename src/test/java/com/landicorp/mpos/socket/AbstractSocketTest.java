/*
 * Runs AbstractSocket against a ServerSocket on a free loopback port, with createSocket overridden
 * to connect to it and the callback recorded by Calls. One test sends a reply, has the server
 * write the same bytes back in two parts 200 ms apart, and checks that onReceived gets them whole.
 * It also checks that no log line holds them beyond their first two bytes. The other test connects
 * twice and checks that the server end of the first connection reads end of stream.
 */
package com.landicorp.mpos.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.landicorp.mpos.Calls;
import com.landicorp.mpos.util.ByteUtils;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** AbstractSocket against a plain local server that answers as a host does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractSocketTest {

	private final Calls calls = new Calls();
	private ServerSocket server;
	private AbstractSocket socket;

	@Before
	public void setUp() throws Exception {
		// Port 0 picks a free port, and a backlog of 2 leaves room for both connections of the
		// reconnect test.
		server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
		socket = new AbstractSocket() {
			@Override
			public Socket createSocket() throws Exception {
				return new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
			}
		};
		// The callback is set before connect so onConnected is recorded.
		socket.setCallback(calls.of(SocketCallback.class));
	}

	@After
	public void tearDown() throws Exception {
		socket.disconnect();
		server.close();
	}

	@Test
	public void replyInTwoPartsIsReceivedWholeAndNotLogged() throws Exception {
		socket.connect();
		// accept gives the server end, which writes the reply back later.
		Socket peer = server.accept();
		calls.await("onConnected");
		byte[] reply = ByteUtils.hexString2ByteArray("001336323238343830343032353634383930303138");
		socket.send(reply);
		calls.await("onSent");
		// receive is started before the peer writes, so it must join the 4-byte part and the rest
		// into one reply.
		socket.receive();
		OutputStream out = peer.getOutputStream();
		out.write(reply, 0, 4);
		out.flush();
		// The 200 ms pause makes the two writes arrive as separate reads.
		Thread.sleep(200);
		out.write(reply, 4, reply.length - 4);
		out.flush();
		assertArrayEquals(reply, (byte[]) calls.await("onReceived")[0]);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// substring(4) drops the first four hex digits, the first two bytes; none of the rest
			// may appear in any log message.
			assertFalse(item.msg, item.msg.contains(ByteUtils.byte2hex(reply).substring(4)));
		}
	}

	@Test
	public void reconnectClosesTheEarlierConnection() throws Exception {
		socket.connect();
		Socket first = server.accept();
		calls.await("onConnected");
		// Connecting again without disconnect must close the first connection.
		socket.connect();
		server.accept();
		calls.await("onConnected");
		// The 5 s timeout makes a still-open first connection fail the test instead of hanging;
		// read returns -1 only once the client has closed it.
		first.setSoTimeout(5000);
		assertEquals(-1, first.getInputStream().read());
	}
}
