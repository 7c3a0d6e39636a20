/*
 * Client for a FaceId server that reports socket failures and text answers as FaceId_ErrorCode
 * values instead of throwing. Connect resolves the host and opens the socket. Execute sends one
 * command through a NetworkStreamPlus and reads the answer ending in ')'. When that answer starts
 * with "Wait", it reads a second answer on the same stream, then reads the result key of a
 * "Return" answer. Exceptions along the way are mapped by ToErrorCode.
 */
package com.gardanex.faceid.sdk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;

public class FaceId extends TcpClientPlus {
	public FaceId() {}

	public FaceId(Proxy proxy) {
		super(proxy);
	}

	public FaceId(String host, int port) throws UnknownHostException, IOException {
		super(host, port);
	}

	public FaceId(InetAddress address, int port) throws IOException {
		super(address, port);
	}

	public FaceId(String host, int port, InetAddress localAddr, int localPort) throws IOException {
		super(host, port, localAddr, localPort);
	}

	public FaceId(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException {
		super(address, port, localAddr, localPort);
	}
	
	/**
	 * 连接FaceId SDK服务端
	 * @param address FaceId服务端的IP地址
	 * @param port FaceId服务端的监听端口
	 * @return FaceId错误代码
	 */
	public FaceId_ErrorCode Connect(String address, int port) {
		try {
			// getByName takes a host name or a literal IP; a failed lookup maps to the
			// UnknownHostException code.
			InetAddress ip = InetAddress.getByName(address);
			super.connect(new InetSocketAddress(ip, port));
			return FaceId_ErrorCode.Success;
		} catch (Exception e) {
			return ToErrorCode(e);
		}
	}

	/**
	 * 连接FaceId SDK服务端
	 * @param address FaceId服务端的IP地址
	 * @param port FaceId服务端的监听端口
	 * @param timeout 连接超时毫秒数
	 * @return FaceId错误代码
	 */
	public FaceId_ErrorCode Connect(String address, int port, int timeout) {
		try {
			InetAddress ip = InetAddress.getByName(address);
			// A timeout of 0 waits without limit, as Socket.connect defines.
			super.connect(new InetSocketAddress(ip, port), timeout);
			return FaceId_ErrorCode.Success;
		} catch (Exception e) {
			return ToErrorCode(e);
		}
	}
	
	/**
	 * 向FaceId服务端发送命令
	 * @param command 命令字符串
	 * @param output 命令输出结果
	 * @param charsetName 字符编码，如UTF-8、GB2312等
	 * @return FaceId错误代码
	 */
	public FaceId_ErrorCode Execute(String command, FaceIdAnswer output, String charsetName) {
		try {
			NetworkStreamPlus Stream = this.getNetworkStreamPlus();
			output.answer = Stream.Query(command, charsetName);
			
			// 等待命令处理完成
			if (output.answer.startsWith("Wait")) {
				// The same stream is reused so bytes left after the first answer's ')' are read
				// here.
				output.answer = Stream.Read(charsetName);
			}

			if (output.answer.startsWith("Return")) {
				// A Return answer without a result key leaves status null; equals then throws and
				// ToErrorCode gives Exception.
				String status = FaceId_Item.GetKeyValue(output.answer, "result");
				if (status.equals("success")) {
					return FaceId_ErrorCode.Success;
				} else if (status.equals("busy")) {
					return FaceId_ErrorCode.Busy;
				} else {
					return FaceId_ErrorCode.Failed;
				}
			} else {
				// Any final answer not starting with Return, including a second Wait, ends here.
				return FaceId_ErrorCode.NotSupportedException;
			}
		} catch (Exception e) {
			return ToErrorCode(e);
		}
	}
	
	/**
	 * 使用UTF-8编码向FaceId服务端发送命令，使用其他编码时请使用带charsetName参数的重载函数
	 * @param command 命令字符串
	 * @param output 命令输出结果
	 * @return FaceId错误代码
	 */
	public FaceId_ErrorCode Execute(String command, FaceIdAnswer output) {
		return this.Execute(command, output, "UTF-8");
	}
	
	private static FaceId_ErrorCode ToErrorCode(Exception e) {
		try {
			// Matches the exception's simple class name to the constant of the same name, e.g.
			// SocketTimeoutException; a name with no constant, such as NullPointerException, makes
			// valueOf throw and yields Exception.
			return FaceId_ErrorCode.valueOf(e.getClass().getSimpleName());
		} catch (Exception ex) {
			return FaceId_ErrorCode.Exception;
		}
	}
}
