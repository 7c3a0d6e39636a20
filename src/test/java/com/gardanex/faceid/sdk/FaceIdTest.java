/*
 * Runs FaceId against an in-process Terminal on loopback and checks connection results, how
 * answers map to error codes, item parsing and secret-key encryption.
 */
package com.gardanex.faceid.sdk;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

public class FaceIdTest {

	@Test
	public void ConnectGivesErrorCodes() throws Exception {
		Terminal terminal = new Terminal(null);
		int port = terminal.Listener.getLocalPort();
		try (FaceId a = new FaceId(); FaceId b = new FaceId()) {
			assertEquals(FaceId_ErrorCode.Success, a.Connect("127.0.0.1", port));
			assertEquals(FaceId_ErrorCode.Success, b.Connect("localhost", port, 3000));
		} finally {
			terminal.close();
		}
		try (FaceId refused = new FaceId(); FaceId unknown = new FaceId()) {
			// The terminal was closed above, so nothing listens on the port and the refused
			// connection reports Exception. An unresolvable .invalid name reports
			// UnknownHostException instead.
			assertEquals(FaceId_ErrorCode.Exception, refused.Connect("127.0.0.1", port, 3000));
			assertEquals(FaceId_ErrorCode.UnknownHostException, unknown.Connect("no-such-host.invalid", port));
		}
	}

	@Test
	public void ExecuteMapsTheAnswer() throws Exception {
		Terminal terminal = new Terminal(null);
		try (FaceId faceId = terminal.Connect()) {
			FaceIdAnswer output = new FaceIdAnswer();
			assertEquals(FaceId_ErrorCode.Success, faceId.Execute("Add()", output));
			assertEquals("Return(result=\"success\" id=\"7\")", output.answer);
			// The expected codes follow Terminal's canned answers: result busy gives Busy and
			// result failed gives Failed.
			assertEquals(FaceId_ErrorCode.Busy, faceId.Execute("Busy()", output, "UTF-8"));
			assertEquals(FaceId_ErrorCode.Failed, faceId.Execute("Bad()", output));
			// Slow() first gets Wait() and then the real Return, so Success and the answer below
			// show that Execute skipped the interim message.
			assertEquals(FaceId_ErrorCode.Success, faceId.Execute("Slow()", output));
			assertEquals("Return(result=\"success\" id=\"7\")", output.answer);
			// The head is Error rather than Return, so this gives NotSupportedException even
			// though result is success.
			assertEquals(FaceId_ErrorCode.NotSupportedException, faceId.Execute("Odd()", output));
		} finally {
			terminal.close();
		}
	}

	@Test
	public void ItemsAreReadFromAnAnswer() {
		String answer = "Return(result=\"success\" id=\"1001\" name=\"Zhang San\")";
		assertEquals("Zhang San", FaceId_Item.GetKeyValue(answer, "name"));
		assertNull(FaceId_Item.GetKeyValue(answer, "age"));
		assertNull(FaceId_Item.GetKeyValue("", "id"));
		FaceId_Item[] items = FaceId_Item.GetAllItems(answer);
		assertEquals(3, items.length);
		// Items keep their order in the answer, so index 1 is the second pair, id="1001".
		assertEquals("id", items[1].name);
		assertEquals("1001", items[1].value);
		assertNull(FaceId_Item.GetAllItems(null));
		// An answer with no pairs gives null rather than an empty array, like a null answer.
		assertNull(FaceId_Item.GetAllItems("Return()"));
	}

	@Test
	public void SecretKeyEncryptsTheWire() throws Exception {
		Terminal terminal = new Terminal("k3y");
		try (FaceId faceId = terminal.Connect()) {
			faceId.setSecretKey("k3y");
			FaceIdAnswer output = new FaceIdAnswer();
			assertEquals(FaceId_ErrorCode.Success, faceId.Execute("Add(id=\"1\")", output));
			// The terminal decrypts with the same key, so the command it recorded is plain text.
			assertEquals("Add(id=\"1\")", terminal.LastCommand);
		} finally {
			terminal.close();
		}
		// A raw server that never decrypts receives the bytes. A backlog of 1 lets Connect finish
		// before accept runs. The first five bytes, the length of Add(), must differ from its
		// UTF-8 form.
		try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); FaceId faceId = new FaceId()) {
			faceId.setSecretKey("k3y");
			faceId.Connect("127.0.0.1", raw.getLocalPort());
			faceId.getNetworkStreamPlus().Write("Add()", "UTF-8");
			try (Socket peer = raw.accept()) {
				byte[] wire = new byte[5];
				new DataInputStream(peer.getInputStream()).readFully(wire);
				assertFalse(Arrays.equals("Add()".getBytes("UTF-8"), wire));
			}
		}
	}
}
