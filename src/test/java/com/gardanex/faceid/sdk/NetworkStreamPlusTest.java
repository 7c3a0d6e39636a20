package com.gardanex.faceid.sdk;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;

import org.junit.Test;

public class NetworkStreamPlusTest {

	/** 终端把应答分两段发出，读取方应一直读到')'为止 */
	@Test
	public void MessageInPiecesIsReadWhole() throws Exception {
		for (String key : new String[] { null, "k3y" }) {
			Terminal terminal = new Terminal(key);
			terminal.Listener.ThreadTaskDelegate = stream -> {
				assertEquals("Get()", stream.Read("UTF-8"));
				byte[] plain = "Return(result=\"success\" name=\"Zhang San\")".getBytes("UTF-8");
				byte[] wire = key == null ? plain : stream.Protector.encrypt(plain, 0, plain.length, 0);
				OutputStream out = stream.Client.getOutputStream();
				out.write(wire, 0, 10);
				out.flush();
				Thread.sleep(100);
				out.write(wire, 10, wire.length - 10);
			};
			try (FaceId faceId = new FaceId()) {
				faceId.setSecretKey(key);
				faceId.Connect("127.0.0.1", terminal.Listener.getLocalPort(), 3000);
				faceId.setSoTimeout(5000);
				assertEquals("Return(result=\"success\" name=\"Zhang San\")", faceId.getNetworkStreamPlus().Query("Get()", "UTF-8"));
			} finally {
				terminal.close();
			}
		}
	}
}
