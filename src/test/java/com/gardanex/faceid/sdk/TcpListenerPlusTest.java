/*
 * Checks TcpListenerPlus through Terminal: one handler per connection, dropping of peers outside
 * the allow list or over the limit, and freeing of slots when connections end.
 */
package com.gardanex.faceid.sdk;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

public class TcpListenerPlusTest {

	/**
	 * The answer is thrown away; only the error code matters to these tests.
	 */
	private static FaceId_ErrorCode Add(FaceId faceId) {
		return faceId.Execute("Add()", new FaceIdAnswer());
	}

	@Test
	public void DelegateServesEachConnection() throws Exception {
		Terminal terminal = new Terminal(null);
		try (FaceId a = terminal.Connect(); FaceId b = terminal.Connect()) {
			assertEquals(FaceId_ErrorCode.Success, Add(a));
			assertEquals(FaceId_ErrorCode.Success, Add(b));
			// Each live connection holds one handler thread, so two clients give 2.
			assertEquals(2, terminal.Listener.getCurrentThreads());
		} finally {
			terminal.close();
		}
	}

	@Test
	public void UntrustedAndExcessConnectionsAreDropped() throws Exception {
		Terminal terminal = new Terminal(null);
		try {
			terminal.Listener.StartListenThread(Arrays.asList("127.0.0.2"), 0, 5000);
			try (FaceId untrusted = terminal.Connect()) {
				assertEquals(FaceId_ErrorCode.SocketException, Add(untrusted));
			}
			// With a limit of 1, the first client is served and the second is dropped. Terminal's
			// default of 0 let two clients through in the test above.
			terminal.Listener.StartListenThread(Arrays.asList("127.0.0.1"), 1, 5000);
			try (FaceId first = terminal.Connect(); FaceId second = terminal.Connect()) {
				assertEquals(FaceId_ErrorCode.Success, Add(first));
				assertEquals(FaceId_ErrorCode.SocketException, Add(second));
			}

			// 连接结束后应让出名额，不能留下已关闭的登记
			for (int i = 0; i < 200; i++) {
				// 200 connections are opened and closed at once; each must give back its slot so
				// the count falls to 0. WaitUntil gives up silently after 3 s, so the assert
				// follows it.
				try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), terminal.Listener.getLocalPort())) {
				}
			}
			Terminal.WaitUntil(() -> terminal.Listener.getCurrentThreads() == 0);
			assertEquals(0, terminal.Listener.getCurrentThreads());
		} finally {
			terminal.close();
		}
	}
}
