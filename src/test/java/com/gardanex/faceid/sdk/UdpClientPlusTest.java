/*
 * Checks UdpClientPlus on loopback: encryption by secret key, sending to an explicit or connected
 * address, and a listen thread that hands packets to a handler as text or bytes and filters
 * senders by address.
 */
package com.gardanex.faceid.sdk;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UdpClientPlusTest {

	@Test
	public void SendAndReceiveWithSecretKey() throws Exception {
		try (UdpClientPlus a = new UdpClientPlus(0, InetAddress.getLoopbackAddress());
				UdpClientPlus b = new UdpClientPlus(0, InetAddress.getLoopbackAddress())) {
			// A receive timeout makes a lost datagram fail the test rather than block it.
			b.setSoTimeout(3000);
			a.setSecretKey("k3y");
			a.Send("Ping()", "UTF-8", "127.0.0.1", b.getLocalPort());
			SocketAddress[] sender = new SocketAddress[1];
			// b has no key yet, so it returns a's encrypted bytes unchanged, and these differ from
			// the plain text. sender[0] is filled with the source address.
			assertFalse(Arrays.equals("Ping()".getBytes("UTF-8"), b.Receive(sender)));
			assertEquals(a.getLocalSocketAddress(), sender[0]);

			// Once both sides share the key, Receive gives back the original text.
			b.setSecretKey("k3y");
			a.Send("Ping()", "UTF-8", b.getLocalSocketAddress());
			assertEquals("Ping()", b.Receive(sender, "UTF-8"));

			// Send without an address fails on an unconnected socket; after connect it goes to the
			// connected peer.
			assertThrows(SocketException.class, () -> a.Send("Pong()", "UTF-8"));
			a.connect(b.getLocalSocketAddress());
			a.Send("Pong()", "UTF-8");
			assertEquals("Pong()", b.Receive(sender, "UTF-8"));
		}
	}

	@Test
	public void ListenThreadHandsTextOrBytesFromTrustedPeers() throws Exception {
		BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		// These are closed in finally rather than with try-with-resources because b's listen
		// thread is checked after close.
		UdpClientPlus a = new UdpClientPlus(0, InetAddress.getLoopbackAddress());
		UdpClientPlus b = new UdpClientPlus(0, InetAddress.getLoopbackAddress());
		try {
			a.setSecretKey("k3y");
			b.setSecretKey("k3y");
			b.DgramPacketHandler = new IDgramPacketHandler() {
				public void OnDgramPacketReceived(InetAddress address, int port, String packet) {
					received.add(packet);
				}

				public void OnDgramPacketReceived(InetAddress address, int port, byte[] packet) {
					received.add(packet);
				}
			};
			b.StartListenThread(null, 0);
			a.Send("Text()", "UTF-8", b.getLocalSocketAddress());
			assertEquals("Text()", received.poll(3, TimeUnit.SECONDS));

			// With CharsetName cleared, the listen thread calls the byte[] overload, still
			// decrypted, instead of the String one.
			b.CharsetName = null;
			a.Send("Bytes()", "UTF-8", b.getLocalSocketAddress());
			assertArrayEquals("Bytes()".getBytes("UTF-8"), (byte[]) received.poll(3, TimeUnit.SECONDS));

			b.StartListenThread(Arrays.asList("127.0.0.2"), 0);
			a.Send("Hidden()", "UTF-8", b.getLocalSocketAddress());
			assertNull(received.poll(300, TimeUnit.MILLISECONDS));
		} finally {
			a.close();
			b.close();
		}
		// Closing the socket must end the listen thread within 3 s.
		Terminal.WaitUntil(() -> !b.ListenThreadActive());
		assertFalse(b.ListenThreadActive());
	}
}
