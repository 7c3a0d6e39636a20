/*
 * Checks, without a key and then with one, that Execute puts together a reply split over two TCP
 * writes. This delegate replaces Terminal's own handler.
 */
package com.gardanex.faceid.sdk;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.junit.Test;

public class NetworkStreamPlusTest {

	/** 终端把Wait()和应答的前一段一次发出、其余一段稍后发出，读取方应一直读到')'为止，且不丢弃')'之后的数据 */
	@Test
	public void MessageInPiecesIsReadWhole() throws Exception {
		for (String key : new String[] { null, "k3y" }) {
			Terminal terminal = new Terminal(key);
			terminal.Listener.ThreadTaskDelegate = stream -> {
				assertEquals("Get()", stream.Read("UTF-8"));
				byte[] wait = "Wait()".getBytes("UTF-8");
				byte[] plain = "Return(result=\"success\" name=\"Zhang San\")".getBytes("UTF-8");
				byte[] wire = key == null ? plain : stream.Protector.encrypt(plain, 0, plain.length, 0);
				ByteArrayOutputStream first = new ByteArrayOutputStream();
				first.write(key == null ? wait : stream.Protector.encrypt(wait, 0, wait.length, 0));
				first.write(wire, 0, 10);
				// Bytes go straight to the socket through stream.Client rather than through Write,
				// so the split falls exactly where the test puts it.
				OutputStream out = stream.Client.getOutputStream();
				first.writeTo(out);
				out.flush();
				Thread.sleep(100);
				out.write(wire, 10, wire.length - 10);
			};
			try (FaceId faceId = terminal.Connect()) {
				faceId.setSecretKey(key);
				FaceIdAnswer output = new FaceIdAnswer();
				// Success together with the full Return below shows that Wait() was passed over
				// and that the Return's first ten bytes, which arrived alongside it, were kept.
				assertEquals(FaceId_ErrorCode.Success, faceId.Execute("Get()", output));
				assertEquals("Return(result=\"success\" name=\"Zhang San\")", output.answer);
			} finally {
				terminal.close();
			}
		}
	}
}
