package com.gardanex.faceid.sdk;

public interface ISocketThreadTask
{
	/**
	 * 在独立异步线程的数据交换过程。调用 TcpClientPlus.ThreadTaskAllocation() 函数后， 此函数会在独立线程中进行操作。
	 * 此委托函数用来承载自定义的Socket网络流的数据交换过程.
	 * @param stream 访问网络流的 NetworkStreamPlus 对象
	 * @throws Exception
	 */
	void OnClientTaskRequest(NetworkStreamPlus stream) throws Exception;
}
