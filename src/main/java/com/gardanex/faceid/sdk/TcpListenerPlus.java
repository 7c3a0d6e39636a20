/*
 * TCP server that accepts connections on a background thread and hands each one to a cached thread
 * pool, where ThreadTaskDelegate runs against a NetworkStreamPlus wrapping the socket. A new
 * connection is dropped when _tcpClients already holds nMaxThreads sockets or its address is
 * outside TrustedIPAddresses. Otherwise it gets ReadTimeout and is registered under a one-permit
 * semaphore. Each pool task closes and unregisters its socket once the delegate returns or throws.
 * Closing the server makes accept fail, which closes every registered socket, shuts the pool and
 * clears the thread field.
 */
package com.gardanex.faceid.sdk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class TcpListenerPlus extends ServerSocket {
	private volatile Thread _ListenThread;
	
	/**可信客户端列表，如果不为null，则之外的连接会被立即丢弃 */
	public volatile List<String> TrustedIPAddresses;

	/**
	 * 创建一个ServerSocket，其服务监听器监听本机的指定端口
	 * @param port 需要监听的端口号
	 * @throws IOException
	 */
	public TcpListenerPlus(int port) throws IOException {
		super(port);
	}

	/**
	 * 创建一个ServerSocket，其服务监听器监听本机的指定端口
	 * @param port 需要监听的端口号
	 * @param backlog 请求队列的最大长度
	 * @throws IOException
	 */
	public TcpListenerPlus(int port, int backlog) throws IOException {
		super(port, backlog);
	}

	/**
	 * 创建一个ServerSocket，其服务监听器监听本机的指定端口，并且绑定到IP地址
	 * @param port 需要监听的端口号
	 * @param backlog 请求队列的最大长度
	 * @param bindAddr 服务监听器绑定的IP地址，null则表示绑定本机所有地址
	 * @throws IOException
	 */
	public TcpListenerPlus(int port, int backlog, InetAddress bindAddr)
			throws IOException {
		super(port, backlog, bindAddr);
	}
	
	public Boolean ListenThreadActive() {
		if (_ListenThread == null) 
			return false;
		return true;
	}
	
	/**
	 * 0 or less means no limit; read on each accept, so a change applies to the next connection.
	 */
	public volatile int nMaxThreads = 0;
	/**
	 * Passed to setSoTimeout; 0 lets reads block without limit, otherwise a silent client makes
	 * the delegate's read throw SocketTimeoutException.
	 */
	public volatile int ReadTimeout = 0;
	
	public int getCurrentThreads() {
		// Counts registered connections, each served by one pool task.
		return _tcpClients.size();
	}
	
	public void StartListenThread(List<String> trustedIPAddresses, int nThreads, int readTimeout) {
		TrustedIPAddresses = trustedIPAddresses;
		nMaxThreads = nThreads;
		ReadTimeout = readTimeout;
		
		// The settings above are replaced on every call, but a thread starts only when none is
		// running.
		if (_ListenThread == null) {
			_ListenThread = new Thread(new ListenHandler());
			_ListenThread.start();
		}
	}
	
	protected volatile List<Socket> _tcpClients = new LinkedList<Socket>();
	/**
	 * Single permit, used as a mutex around each change to _tcpClients.
	 */
	private Semaphore _mutexClients = new Semaphore(1);
	
	private class ListenHandler implements Runnable {

		@Override
		public void run() {
			// A cached pool adds a thread per busy task, so nMaxThreads is what bounds concurrent
			// handlers.
			ExecutorService pool = Executors.newCachedThreadPool();
			
			while (true) {
                Socket tcpClient = null;
                try
                {
                    //　此处Accept()方法会发生异常终止线程
                	tcpClient = TcpListenerPlus.this.accept();

                    // 连接数控制
                    if (nMaxThreads > 0 && _tcpClients.size() >= nMaxThreads)
                    {
                    	tcpClient.close();
                        continue;
                    }

                    // 连接IP控制
                    if (TrustedIPAddresses != null)
                    {
                    	String RemoteIPAddress = tcpClient.getInetAddress().getHostAddress();
                        // Compared as exact strings with the getHostAddress text, so entries must
                        // be in that form.
                        if (!TrustedIPAddresses.contains(RemoteIPAddress))
                        {
                        	tcpClient.close();  // 中断连接
                            continue;
                        }
                    }
                    
                    // Set before the task starts so every read by the delegate is covered.
                    tcpClient.setSoTimeout(ReadTimeout);

                    // 登记通道实例
                    _mutexClients.acquire();
                    _tcpClients.add(tcpClient);
                    _mutexClients.release();
                    pool.execute(new PoolHandler(tcpClient));
                }
                catch (IOException e1) // 监听终止时关闭所有已登记的连接
                {
                	// 终止 TCP 连接
                    try {
                        _mutexClients.acquire();
                        // Closing each socket makes blocked reads in pool tasks fail, so their
                        // delegates return and the tasks end.
                        for (Socket client : _tcpClients) {
                        	client.close();
                        }
                        _tcpClients.clear();
                        _mutexClients.release();
                    }
                    catch(Exception e) { }
                    
                    // shutdown lets running tasks finish but takes no new ones.
                    pool.shutdown(); // 终止线程池
                    // Cleared so ListenThreadActive reports false.
                    _ListenThread = null; // 终止 ListenThread 标记
                    return;
                }
                catch (Exception e2)
                {
                    // Other failures, such as an interrupted acquire, drop only this connection
                    // and keep listening.
                    try
                    {
                    	if (tcpClient != null) tcpClient.close();
                    }
                    catch (Exception e3) { }
                }
            }
		}
		
	}
	
	public ISocketServerThreadTask ThreadTaskDelegate = null;
	/**
	 * Shared by every connection; null means no encryption.
	 */
	protected ISecurity Protector;
	
	private class PoolHandler implements Runnable {
		
		private Socket _Client;
		
		public PoolHandler(Socket tcpClient) {
			_Client = tcpClient;
		}

		@Override
		public void run() {
            // Delegate exceptions are swallowed so the close and unregister steps below always
            // run.
            try
            {
                // 执行用户定义的数据交换处理
                if (ThreadTaskDelegate != null)
                    ThreadTaskDelegate.OnServerTaskRequest(new NetworkStreamPlus(_Client, Protector));
            }
            catch (Exception e1) 
            {
            }

            try 
            {
            	_Client.close(); // 关闭连接
            } catch (Exception e) {}
            
            try 
            {
                _mutexClients.acquire();
                // Removal frees a slot for the nMaxThreads check.
                _tcpClients.remove(_Client); // 移除登记的实例
                _mutexClients.release();
            } catch (Exception e) {}
		}
		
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
			// Created on first use; later calls only change the key, and streams check it on every
			// read and write.
			Protector = new CryptoXor64();
		}
   		Protector.setSecretKey(value);
  	}
	
	////////////////////////// 下面是与父类一致的public method //////////////////////////
	
	/**
	 * 调用 ServerSocket#close() 后终止监听线程并释放加解密类占用的资源
	 */
	@Override
	public void close() throws IOException {
		// Closing first makes accept in the listen thread throw, which starts its cleanup of
		// client sockets.
		super.close();
		if (Protector != null) {
			Protector.close();
			Protector = null;
		}
	}
}
