/*
 * Acts as the terminal side for the SDK tests. It listens on a free loopback port with no allow
 * list and no connection limit, and answers each command by its exact text.
 */
package com.gardanex.faceid.sdk;

import static org.junit.Assert.assertFalse;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

/**
 * 测试用的终端端：用 SDK 自身的 TcpListenerPlus 在回环地址上监听，按命令名应答
 */
class Terminal implements ISocketServerThreadTask {
	final TcpListenerPlus Listener;
	volatile String LastCommand;

	Terminal(String secretKey) throws Exception {
		Listener = new TcpListenerPlus(0, 50, InetAddress.getLoopbackAddress());
		Listener.setSecretKey(secretKey);
		Listener.ThreadTaskDelegate = this;
		Listener.StartListenThread(null, 0, 5000);
	}

	@Override
	public void OnServerTaskRequest(NetworkStreamPlus stream) throws Exception {
		// No branch leaves the loop, so the handler thread ends only when Read, Write or sleep
		// throws.
		while (true) {
			String command = stream.Read("UTF-8");
			LastCommand = command;
			// Slow() gets an interim Wait(), then after 200 ms the normal answer, which tests use
			// to check that Execute waits for the real Return.
			if (command.equals("Slow()")) {
				stream.Write("Wait()", "UTF-8");
				Thread.sleep(200);
			}
			// Any other command, Add() included, gets success with id 7.
			stream.Write(command.equals("Busy()") ? "Return(result=\"busy\")"
					: command.equals("Bad()") ? "Return(result=\"failed\")"
					: command.equals("Odd()") ? "Error(result=\"success\")"
					: "Return(result=\"success\" id=\"7\")", "UTF-8");
		}
	}

	FaceId Connect() throws Exception {
		FaceId faceId = new FaceId();
		faceId.Connect("127.0.0.1", Listener.getLocalPort(), 3000);
		// A 5000 ms read timeout makes a stuck read fail the test instead of hanging it.
		faceId.setSoTimeout(5000);
		return faceId;
	}

	/** 关闭监听并等待监听线程结束 */
	void close() throws Exception {
		Listener.close();
		WaitUntil(() -> !Listener.ListenThreadActive());
		assertFalse(Listener.ListenThreadActive());
	}

	/** 最多等待3秒，直到条件成立 */
	static void WaitUntil(BooleanSupplier condition) throws InterruptedException {
		// 150 tries of 20 ms give at most 3 s. On timeout it returns without error, so callers
		// assert the condition afterwards.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) Thread.sleep(20);
	}
}
