package com.gardanex.faceid.sdk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;

public class TcpClientPlus extends Socket {
	private final int _IdleTimeout = 1000;	///!< 通道空闲事件等待时间
	protected volatile Thread _TaskThread = null;

	///!< 通道空闲事件指示处于允许进行任务(独立线程中)
	protected ManualResetEvent _ChannelIdleEvent = new ManualResetEvent(true);
	
	///!< 任务到达事件指示等待处理(独立线程中)
	protected ManualResetEvent _TaskArrivedEvent = new ManualResetEvent(false);
	
	/// 是否停止
	private volatile Boolean _shouldStop = false;
	
	protected ISecurity Protector;

	/**
	 * 启动独立线程进行处理，调用 ThreadTaskAllocation() 函数后异步调用 ThreadTaskDelegate 指向的函数(完成用户自定义操作)
	 */
	 public void StartTaskThread()
	 {
	     if (_TaskThread == null)
	     {
	         _ChannelIdleEvent.Set();
	         _TaskArrivedEvent.Reset();
	         _shouldStop = false;
	         _TaskThread = new Thread(new Handler());
	         _TaskThread.start(); 
	     }
	 }
	 
	 /// <summary>
	 /// 终止异步调用的线程
	 /// </summary>
	 public void AbortTaskThread()
	 {
	     if (_TaskThread != null)
	     {
	    	 _shouldStop = true;
	         _TaskArrivedEvent.Set();
	     }
	 }

	 /// <summary>
	 /// 提交异步任务，由独立线程执行 ThreadTaskDelegate 指向的函数(完成用户自定义操作)
	 /// </summary>
	 /// <returns>成功返回 true，失败返回 false</returns>
	 public boolean ThreadTaskAllocation() throws InterruptedException
	 {
	     if (_TaskThread == null) 
	    	 this.StartTaskThread();

	     if (_ChannelIdleEvent.WaitOne(_IdleTimeout/*ms*/))
	     {
	         _ChannelIdleEvent.Reset();
	         _TaskArrivedEvent.Set();
	         return true;
	     }
	     return false;
	 }
	 
	 /// <summary>
	 /// 提交异步任务，由独立线程执行 ThreadTaskDelegate 指向的函数(完成用户自定义操作)
	 /// </summary>
	 /// <returns>成功返回 true，失败返回 false</returns>
	 /// <param name="task">异步执行的任务</param>
	 public boolean ThreadTaskAllocation(ISocketThreadTask task) throws InterruptedException
	 {
	     if (_TaskThread == null) 
	    	 this.StartTaskThread();

	     if (_ChannelIdleEvent.WaitOne(_IdleTimeout/*ms*/))
	     {
	         _ChannelIdleEvent.Reset();
	         ThreadTaskDelegate = task;
	         _TaskArrivedEvent.Set();
	         return true;
	     }
	     return false;
	 }
	 
	 private class Handler implements Runnable {

		@Override
		public void run() {
			while (true)
            {
                try
                {
                    _TaskArrivedEvent.WaitOne();
                    _TaskArrivedEvent.Reset();

                    if (_shouldStop) break; // 终止线程

                    if (ThreadTaskDelegate != null)
                    {
                    	ThreadTaskDelegate.OnClientTaskRequest(TcpClientPlus.this.getNetworkStreamPlus());
                    }
                }
                catch (Exception e)
                {
                }

                if (_shouldStop) break; // 终止线程
                _ChannelIdleEvent.Set();
            }
			_TaskThread = null; // 终止线程时清除标记
		}
		 
	 }
	 
	 ///!< 任务处理函数，由独立线程异步调用
	 public ISocketThreadTask ThreadTaskDelegate = null;

	 public NetworkStreamPlus getNetworkStreamPlus() {
	 	return new NetworkStreamPlus(this, Protector);
	 }
	 
	 /**
	 	* 获取最后一次设置的数据通信密码
	  	* @return 返回数据通信密码
	  	*/
 	public String getSecretKey() {
	    if (Protector == null) return null;
	    return Protector.getSecretKey();
	}
 	
 	/**
 	 * 设置数据通信密码
 	 * @param value 需要设置的密码，空字符串（""）或null表示不加密
 	 * @throws Exception
 	 */
	public void setSecretKey(String value) throws Exception {
		if (Protector == null) {
			Protector = new CryptoXor64();
		}
   		Protector.setSecretKey(value);
  	}
	
	////////////////////////// 下面是与父类一致的public method //////////////////////////
	
	/** 创建未连接的Socket */
	public TcpClientPlus() {}

	/**
	 * @param proxy 连接使用的代理
	 */
	public TcpClientPlus(Proxy proxy) {
		super(proxy);
	}

	/**
	 * 连接指定的TCP服务端
	 * @param host 服务端的IP地址
	 * @param port 服务端的监听端口
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public TcpClientPlus(String host, int port) throws UnknownHostException, IOException {
		super(host, port);
	}

	/**
	 * 连接指定的TCP服务端
	 * @param address 服务端的IP地址
	 * @param port 服务端的监听端口
	 * @throws IOException
	 */
	public TcpClientPlus(InetAddress address, int port) throws IOException {
		super(address, port);
	}

	/**
	 * 连接指定的TCP服务端
	 * @param host 服务端的IP地址
	 * @param port 服务端的监听端口
	 * @param localAddr The local address the socket is bound to.
	 * @param localPort The local port the socket is bound to.
	 * @throws IOException
	 */
	public TcpClientPlus(String host, int port, InetAddress localAddr, int localPort) throws IOException {
		super(host, port, localAddr, localPort);
	}

	/**
	 * 连接指定的TCP服务端
	 * @param address 服务端的IP地址
	 * @param port 服务端的监听端口
	 * @param localAddr The local address the socket is bound to.
	 * @param localPort The local port the socket is bound to.
	 * @throws IOException
	 */
	public TcpClientPlus(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException {
		super(address, port, localAddr, localPort);
	}
	
	/**
	 * 与父类相同，但多了释放加解密类占用资源的步骤
	 */
	@Override
	public void close() throws IOException {
		this.AbortTaskThread();
		super.close();
		if (Protector != null) {
			Protector.close();
			Protector = null;
		}
	}
}
