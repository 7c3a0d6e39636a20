/*
 * Blocks threads until a flag is set. The flag is one boolean guarded by this object's monitor,
 * and Set's notifyAll releases every waiter until Reset clears it.
 */
package com.gardanex.faceid.sdk;

/**
 * 手动复位事件：置位后一直允许所有等待线程通过，直到调用 Reset()
 */
class ManualResetEvent {
	private boolean _signaled;

	/**
	 * @param initialState 初始状态，true表示已置位
	 */
	public ManualResetEvent(boolean initialState) {
		_signaled = initialState;
	}

	/**
	 * 置位事件，唤醒所有等待线程
	 */
	public synchronized void Set() {
		_signaled = true;
		notifyAll();
	}

	/**
	 * 复位事件，之后的等待线程将被阻塞
	 */
	public synchronized void Reset() {
		_signaled = false;
	}

	/**
	 * 阻塞等待，直到事件被置位
	 * @throws InterruptedException
	 */
	public synchronized void WaitOne() throws InterruptedException {
		while (!_signaled) wait();
	}

	/**
	 * 在指定时间内等待事件被置位
	 * @param milliseconds 等待的毫秒数
	 * @return 在时间内被置位返回true，否则返回false
	 * @throws InterruptedException
	 */
	public synchronized boolean WaitOne(int milliseconds) throws InterruptedException {
		long deadline = System.currentTimeMillis() + milliseconds;
		long remaining = milliseconds;
		// Requiring remaining > 0 means wait(0), which has no limit, is never called, so a timeout
		// of zero or less returns at once. Early wakeups recompute the rest from the fixed
		// deadline.
		while (!_signaled && remaining > 0) {
			wait(remaining);
			remaining = deadline - System.currentTimeMillis();
		}
		return _signaled;
	}
}
