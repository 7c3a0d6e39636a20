/*
 * Checks that ThreadTaskAllocation runs a delegate on its own thread with the FaceId as the
 * stream's client, refuses a second task while one runs, and that close ends the thread.
 */
package com.gardanex.faceid.sdk;

import static org.junit.Assert.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TcpClientPlusTest {

	@Test
	public void TaskRunsOnTheTaskThreadUntilClose() throws Exception {
		Terminal terminal = new Terminal(null);
		FaceId client = terminal.Connect();
		try {
			BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
			CountDownLatch release = new CountDownLatch(1);
			assertTrue(client.ThreadTaskAllocation(stream -> {
				results.add(Thread.currentThread());
				results.add(stream.Client);
				results.add(stream.Query("Add()", "UTF-8"));
				release.await();
			}));
			// Results come out in the order the task added them. Each poll is bounded at 3 s, so a
			// task that never ran fails the test instead of hanging it.
			Thread taskThread = (Thread) results.poll(3, TimeUnit.SECONDS);
			assertNotSame(Thread.currentThread(), taskThread);
			assertSame(client, results.poll(3, TimeUnit.SECONDS));
			assertEquals("Return(result=\"success\" id=\"7\")", results.poll(3, TimeUnit.SECONDS));

			// 任务未完成时通道不空闲，分配失败；完成后可再次分配
			assertFalse(client.ThreadTaskAllocation(stream -> results.add("busy")));
			release.countDown();
			assertTrue(client.ThreadTaskAllocation(stream -> results.add("again")));
			assertEquals("again", results.poll(3, TimeUnit.SECONDS));

			// After close the task thread must end within 3 s. The empty queue also shows that the
			// refused "busy" task never ran.
			client.close();
			taskThread.join(3000);
			assertFalse(taskThread.isAlive());
			assertTrue(results.isEmpty());
		} finally {
			client.close();
			terminal.close();
		}
	}
}
