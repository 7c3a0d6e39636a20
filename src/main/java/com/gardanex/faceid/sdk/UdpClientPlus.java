/*
 * Wraps a DatagramSocket so that outgoing payloads go through Protector.encrypt and incoming ones
 * through Protector.decrypt whenever Protector exists and its secret key is non-empty; otherwise
 * bytes travel unchanged. Synchronous use goes through Receive and the Send overloads.
 * Asynchronous use starts a single listener thread with StartListenThread, which receives
 * datagrams, filters them by the trusted address list and the concurrency cap, and hands copies to
 * a cached thread pool. Each pool task decrypts, optionally decodes with CharsetName, and calls
 * DgramPacketHandler, while nCurrentThreads is raised by the listener and lowered by the task to
 * count deliveries in flight.
 */
package com.gardanex.faceid.sdk;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * UDP客户端
 */
public class UdpClientPlus extends DatagramSocket {
    
	protected UdpClientPlus(DatagramSocketImpl impl) {
		super(impl);
	}

	public UdpClientPlus() throws SocketException {
	}

	public UdpClientPlus(int port) throws SocketException {
		super(port);
	}

	public UdpClientPlus(int port, InetAddress address) throws SocketException {
		super(port, address);
	}

	public UdpClientPlus(SocketAddress bindaddr) throws SocketException {
		super(bindaddr);
	}
    
    @Override
    public void close() {
    	// The socket is closed first, then Protector is closed and dropped, so getSecretKey
    	// returns null afterwards and a later setSecretKey creates a fresh CryptoXor64.
    	super.close();
    	
    	if (Protector != null) {
    		Protector.close();
    		Protector = null;
    	}
    }
    
    /**
     * 同步接收数据
     * @param remoteSocketAddress 接收后其[0]为远程终端
     * @return 返回字节数组
     */
    public byte[] Receive(SocketAddress[] remoteSocketAddress) throws Exception {
        // DatagramSocket truncates datagrams longer than the buffer, so with the default
        // PacketMaxLen of 1024 a 1500-byte datagram yields only its first 1024 bytes.
        byte[] buffer = new byte[PacketMaxLen];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        super.receive(packet);
        
        // The caller must pass an array with at least one element; the sender is stored before
        // decryption, so it is set even if decrypt throws.
        remoteSocketAddress[0] = packet.getSocketAddress();
        if (Protector != null && !IsNullOrEmpty(Protector.getSecretKey())) {
        	return Protector.decrypt(packet.getData(), 0, packet.getLength(), 0);        
        } else {
        	// The copy trims to the received length, so a 20-byte datagram returns a 20-byte array
        	// rather than the whole buffer.
        	return Arrays.copyOfRange(packet.getData(), 0, packet.getLength());
        }
    }
    
    /**
     * 同步接收字符串
     * @param remoteSocketAddress 接收后其[0]为远程终端
     * @param charsetName 字符编码名称
     * @return 返回字符串
     */
    public String Receive(SocketAddress[] remoteSocketAddress, String charsetName) throws Exception {
        return new String(Receive(remoteSocketAddress), charsetName);
    }
    
    /**
     * 发送
     * @param buf
     * @param offset
     * @param length
     * @throws Exception
     */
    public void Send(byte[] buf, int offset, int length) throws Exception {
    	// getRemoteSocketAddress is non-null only on a connected socket, so this overload fails
    	// with a message-less SocketException until connect has been called.
    	SocketAddress remoteSocketAddress = getRemoteSocketAddress();
    	if (remoteSocketAddress == null) {
    		throw new SocketException();
    	}
    	
    	DatagramPacket packet;
    	if (Protector != null && !IsNullOrEmpty(Protector.getSecretKey())) {
    		// Offset and length apply only to the plaintext; the packet is built from the whole
    		// ciphertext array using Cipher.length.
    		byte[] Cipher = Protector.encrypt(buf, offset, length, 0);
    		packet = new DatagramPacket(Cipher, Cipher.length, remoteSocketAddress);
    	} else {
    		packet = new DatagramPacket(buf, offset, length, remoteSocketAddress);
    	}
    	super.send(packet);
    }
    
    /**
     * 发送字节数组
     * @param buf 字节数组
     */
    public void Send(byte[] buf) throws Exception {
    	Send(buf, 0, buf.length);
    }
    
    /**
     * 发送字符串
     * @param s 字符串
     * @param charsetName 字符编码名称
     */
    public void Send(String s, String charsetName) throws UnsupportedEncodingException, Exception {
        Send(s.getBytes(charsetName));
    }
    
    /**
     * 发送数据到指定终端
     * @param buf 要发送的数据
     * @param offset 偏移量
     * @param length 数据长度
     * @param remoteHost 远程主机（域名或ip地址均可）
     * @param remotePort 远程UDP端口
     */
    public void Send(byte[] buf, int offset, int length, String remoteHost, int remotePort) throws Exception {
        // The host is resolved on every call, so a name rather than a literal address may block on
        // a lookup.
        InetAddress RemoteIP = InetAddress.getByName(remoteHost);
        DatagramPacket packet;
        if (Protector != null && !IsNullOrEmpty(Protector.getSecretKey())) {
        	byte[] Cipher = Protector.encrypt(buf, offset, length, 0);
        	packet = new DatagramPacket(Cipher, Cipher.length, RemoteIP, remotePort);
        } else {
        	packet = new DatagramPacket(buf, offset, length, RemoteIP, remotePort);
        }
        super.send(packet);
    }
    
    /**
     * 发送数据到指定终端
     * @param buf 要发送的数据
     * @param remoteHost 远程主机（域名或ip地址均可）
     * @param remotePort 远程UDP端口
     */
    public void Send(byte[] buf, String remoteHost, int remotePort) throws Exception {
        Send(buf, 0, buf.length, remoteHost, remotePort);
    }

    /**
     * 发送字符串到指定终端
     * @param s 要发送的字符串
     * @param charsetName 字符编码名称
     * @param remoteHost 远程主机（域名或ip地址均可）
     * @param remotePort 远程UDP端口
     */
    public void Send(String s, String charsetName, String remoteHost, int remotePort) throws UnsupportedEncodingException, Exception {
        Send(s.getBytes(charsetName), remoteHost, remotePort);
    }
    
    /**
     * Same flow as the host-name overload but with a ready SocketAddress, so no resolution happens
     * here.
     */
    public void Send(byte[] buf, int offset, int length, SocketAddress remoteSocketAddress) throws Exception {    	
    	DatagramPacket packet;
    	if (Protector != null && !IsNullOrEmpty(Protector.getSecretKey())) {
    		byte[] Cipher = Protector.encrypt(buf, offset, length, 0);
    		packet = new DatagramPacket(Cipher, Cipher.length, remoteSocketAddress);
    	} else {
    		packet = new DatagramPacket(buf, offset, length, remoteSocketAddress);
    	}
    	super.send(packet);
    }
    
    public void Send(byte[] buf, SocketAddress remoteSocketAddress) throws Exception {   	
    	Send(buf, 0, buf.length, remoteSocketAddress);
    }
    
    public void Send(String s, String charsetName, SocketAddress remoteSocketAddress) throws UnsupportedEncodingException, Exception {
        Send(s.getBytes(charsetName), remoteSocketAddress);
    }
    

    /**
     * 监听线程句柄
     */
    protected volatile Thread _ListenThread;
    
	/**
	 * 信任的ip地址列表
	 */
	public volatile List<String> TrustedIPAddresses;
    
    /**
     * 判断侦听线程是否在活动状态
     * @return 如果已经开始侦听返回true，否则返回false
     */
    public Boolean ListenThreadActive() {
    	// Reports only whether the thread reference is set; the listener clears it itself when
    	// receive throws an IOException, for example after close.
    	if (_ListenThread == null) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    /**
     * 最大同时处理线程数量
     */
    public volatile int nMaxThreads = 0;
    /**
     * 当前处理线程数量
     */
    private final AtomicInteger nCurrentThreads = new AtomicInteger();
    /**
     * Counts deliveries queued or running in the pool, not pool threads.
     */
    public int getCurrentThreads() {
        return nCurrentThreads.get();
    }
    
    private class ListenHandler implements Runnable {

		public void run() {
	        // One buffer and packet serve every receive; the payload is copied out before queuing
	        // so the next receive cannot alter bytes a task is still reading.
	        byte[] buffer = new byte[PacketMaxLen];
	        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);  
	        
	        // A cached pool adds threads on demand; the only limit on concurrent deliveries is the
	        // nMaxThreads check below.
	        ExecutorService pool = Executors.newCachedThreadPool();
	    	 
	        while (true) {
	            try {
					receive(packet);
					// Over the cap a datagram is dropped, not queued: with nMaxThreads 4 and four
					// deliveries unfinished, a fifth packet is discarded; 0 or less disables the
					// cap.
					if (nMaxThreads > 0 && nCurrentThreads.get() >= nMaxThreads) {
						//超出限制
						continue;
					}

		            // A null list accepts every sender; otherwise the sender's getHostAddress text
		            // must match an entry exactly.
		            if (TrustedIPAddresses != null) {
		            	String RemoteIPAddress = packet.getAddress().getHostAddress();
		            	if (!TrustedIPAddresses.contains(RemoteIPAddress)) {
		            		continue;
		            	}
		            }
		            
		            byte[] data = Arrays.copyOfRange(packet.getData(), 0, packet.getLength());
	            	// Incremented before execute so the decrement in PoolHandler's finally block
	            	// keeps the count balanced.
	            	nCurrentThreads.incrementAndGet();
		            pool.execute(new PoolHandler(packet.getAddress(), packet.getPort(), data));
		            
				} catch (IOException e1) {
					// Any IOException ends the loop, shuts the pool down and clears _ListenThread
					// so a later StartListenThread can start a new listener; other exceptions are
					// ignored and receiving continues.
					pool.shutdown();
					_ListenThread = null;
					return;
				} catch (Exception e) {
				} 
             }
		}
    }
    
    /**
     * 开始侦听
     */
    public void StartListenThread(List<String> trustedIPAddresses, int maxthreads) {
    	// Both settings are replaced even when a listener already runs, and being volatile they
    	// take effect on its next packet.
    	TrustedIPAddresses = trustedIPAddresses;
    	nMaxThreads = maxthreads;
    	
    	// Repeated calls start no second listener; they only update the filter settings.
    	if (_ListenThread == null) {
    		_ListenThread = new Thread(new ListenHandler());
    		_ListenThread.start();
    	}
    }
    
    /**
     * Read by each pool task at delivery time; while null, received datagrams are decrypted and
     * then discarded.
     */
    public IDgramPacketHandler DgramPacketHandler = null;
    
    private class PoolHandler implements Runnable {
        
        private final InetAddress _address;
        private final int _port;
        private final byte[] _data;

        public PoolHandler(InetAddress address, int port, byte[] data) {
            _address = address;
            _port = port;
            _data = data;
        }
        
		public void run() {
			byte[] Octets;
			try {
				// Decryption runs on the pool thread, keeping the listener free to receive.
				if (Protector != null && !IsNullOrEmpty(Protector.getSecretKey())) {
					Octets = Protector.decrypt(_data, 0, _data.length, 0);
				} else {
					Octets = _data;
				}
				
				// A null CharsetName delivers raw bytes; otherwise the bytes are decoded (UTF-8 by
				// default) and the String overload of OnDgramPacketReceived is called.
				if (CharsetName == null) {
					if (DgramPacketHandler != null) {
						DgramPacketHandler.OnDgramPacketReceived(_address, _port, Octets);
					}
				} else {
					String Answer = new String(Octets, CharsetName);
					if (DgramPacketHandler != null) {
						DgramPacketHandler.OnDgramPacketReceived(_address, _port, Answer);
					}	
				}
				
			} catch (Exception e) {
			} finally {
				// Runs even when decryption, decoding or the handler throws, so a failing delivery
				// still frees its slot under nMaxThreads.
				nCurrentThreads.decrementAndGet();
			}
		}
    }
	
    /**
     * Read when a buffer is allocated: on each Receive call, but only once for the listener, so
     * changing it later does not affect a running listener.
     */
    public int PacketMaxLen = 1024;
	public String CharsetName = "UTF-8";
    
	protected ISecurity Protector;
										
	public String getSecretKey() {
		if (Protector == null) {
			return null;
		} else {
			return Protector.getSecretKey();
		}
	}
	
	/**
	 * The first call creates a CryptoXor64 and later calls only change its key; every path checks
	 * IsNullOrEmpty on the key, so an empty key leaves traffic unencrypted.
	 */
	public void setSecretKey(String value) throws Exception {
		if (Protector == null) {
			Protector = new CryptoXor64();		
		}
		Protector.setSecretKey(value);
	}													  		  														
	
	/**
	 * 判断字符串是否为 null或空串
	 * @param value 字符串
	 * @return 结果
	 */
	public static boolean IsNullOrEmpty(String value) {
		if ((value == null) || value.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}        
}
