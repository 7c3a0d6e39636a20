package com.gardanex.faceid.sdk;

import java.net.InetAddress;

public interface IDgramPacketHandler {
	
	/**
	 * 文本型UDP数据报处理接口
	 * @param address 数据报发送源IP地址
	 * @param port 数据报发送源端口号
	 * @param packet 文本型数据报包
	 * @throws Exception
	 */
	void OnDgramPacketReceived(InetAddress address, int port, String packet)
			throws Exception;
	
	/**
	 * 字节型UDP数据报处理接口
	 * @param address 数据报发送源IP地址
	 * @param port 数据报发送源端口号
	 * @param packet 字节型数据报包
	 * @throws Exception
	 */
	void OnDgramPacketReceived(InetAddress address, int port, byte[] packet)
			throws Exception;

}
