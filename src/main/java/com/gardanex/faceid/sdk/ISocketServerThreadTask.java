package com.gardanex.faceid.sdk;

public interface ISocketServerThreadTask
{
	/**
	 * SocketServer 在连接认证、数据传送模式下由 TcpListenerPlus.ThreadTaskDelegate 指向的线程池异步调用。
	 * 此委托函数用来承载用户自定义的Socket网络流的数据交换过程，当此函数返回后就会中断网络流操作.
	 * @param stream 访问网络流的 NetworkStreamPlus 对象，此对象会随着 OnServerTaskRequest() 返回后自动销毁
	 * @throws Exception
	 */
	void OnServerTaskRequest(NetworkStreamPlus stream) throws Exception;
}
