/*
 * Message-level reader and writer over a socket where each message ends with the ')' byte, passing
 * data through an ISecurity when its secret key is non-empty. Read blocks until a chunk holds the
 * terminator, returns everything up to and including it, and keeps the bytes after it in
 * RemainBytes for the next Read on the same instance. Write encrypts each call from key position 0
 * and Read decrypts each message from position 0, so both ends stay aligned per message. Query
 * writes and then reads.
 */
package com.gardanex.faceid.sdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

/**
 * 透传加解密的Socket读写流
 */
public class NetworkStreamPlus {
	
	/**
	 * May be null; null or an empty secret key means data passes unchanged.
	 */
	protected final ISecurity Protector;
	public final Socket Client;
	
	public NetworkStreamPlus(Socket tcpClient, ISecurity protector)
	{
		this.Client = tcpClient;
		this.Protector = protector;
	}
	
	/**
	 * Compared with plaintext bytes, after decryption when a key is set.
	 */
	private byte StreamEndByteMark = ')';
	/**
	 * Kept as received, so it is still encrypted when a key is set.
	 */
	private byte[] RemainBytes = new byte[0];	// 上次读取中终结符之后的原始数据，留给下次读取
 	
	/// <summary>
	/// 从网路流中读取一串数据，此函数为阻塞读取，当读取到以')'为结尾的数据或其它异常时退出
	/// </summary>
	/// <returns>原始二进制数据或字节数组</returns>
    public byte[] Read() throws Exception
    {
    	ByteArrayOutputStream memoryStream = null;
    	try {
	        int ReceiveBufferSize = this.Client.getReceiveBufferSize();
	        memoryStream = new ByteArrayOutputStream(ReceiveBufferSize);
	        InputStream netStream = this.Client.getInputStream();
	        
	        int ReceiveBytes = 0;		// 接收到的字节数
	        // Sized so that a leftover longer than the socket receive buffer still fits.
	        byte[] buffer = new byte[Math.max(ReceiveBufferSize, RemainBytes.length)];
	        while (true)
	        {
	            // 数据以抛出异常的方式响应停止请求！
	            int numberOfBytesRead = RemainBytes.length;
	            // The leftover is used before the socket, so a leftover holding a whole message
	            // returns without blocking.
	            if (numberOfBytesRead > 0) { // 先取上次读取剩余的数据
	            	System.arraycopy(RemainBytes, 0, buffer, 0, numberOfBytesRead);
	            	RemainBytes = new byte[0];
	            } else {
	            	// Blocks until data arrives; with SO_TIMEOUT set, a silent peer raises
	            	// SocketTimeoutException.
	            	numberOfBytesRead = netStream.read(buffer);
	            }
	            // read returns -1 once the peer closes; turning that into an exception keeps the
	            // loop from spinning.
	            if (numberOfBytesRead <= 0) {
	            	throw new SocketException();
	            }
	
	            // 若读取到的数据中有终结符则提前返回，否则继续读取
	            if (Protector == null || IsNullOrEmpty(Protector.getSecretKey()))// 未设置密码，无需解密
	            {
	                int EndIndex = ArrayUtils.IndexOf(buffer, StreamEndByteMark, 0, numberOfBytesRead);
	                if (EndIndex == -1) 
	                {
	                	memoryStream.write(buffer, 0, numberOfBytesRead);
	                }
	                else
	                {
	                	memoryStream.write(buffer, 0, EndIndex + 1);
	                	// Bytes after the terminator belong to the next message, e.g. 10 bytes
	                	// with ')' at index 3 keep bytes 4 to 9.
	                	RemainBytes = Arrays.copyOfRange(buffer, EndIndex + 1, numberOfBytesRead);
	                    break;
	                }
	            }
	            else
	            {
	            	// 二进制数据解密
	                byte[] Octets = Protector.decrypt(buffer, 0, numberOfBytesRead, ReceiveBytes);
	                // The running count is the key position for the next chunk, so a message split
	                // over several reads decrypts as one stream.
	                ReceiveBytes += numberOfBytesRead;
	                
	                // The terminator is searched in decrypted bytes because the cipher hides it on
	                // the wire.
	                int EndIndex = ArrayUtils.IndexOf(Octets, StreamEndByteMark, 0, Octets.length);
	                if (EndIndex == -1)
	                {
	                	memoryStream.write(Octets, 0, Octets.length);
	                }
	                else
	                {
	                	memoryStream.write(Octets, 0, EndIndex + 1);
	                	// Copied from the raw buffer, so the leftover stays encrypted; it starts
	                	// the next message, which the peer encrypted from position 0, matching
	                	// ReceiveBytes starting at 0 on the next Read.
	                	RemainBytes = Arrays.copyOfRange(buffer, EndIndex + 1, numberOfBytesRead);
	                    break;
	                }
	            }
	        }
	        
	        return memoryStream.size() > 0 ? memoryStream.toByteArray() : null;
    	} finally {
    		if (memoryStream != null) memoryStream.close();
    	}
    }
    
    /**
     * 从网路流中读取一串字符串，此函数为阻塞读取，当读取到以')'为结尾的字符串或其它异常时退出
     * @param charsetName 编码格式
     * @return 返回字符串
     * @throws Exception
     */
    public String Read(String charsetName) throws Exception {
    	byte[] data = this.Read();
    	// A null byte result stays null instead of becoming an empty string.
    	return data != null ? new String(data, charsetName) : null;
    }

    /**
     * 向远程主机发送指定的原始数据块
     * @param buffer 需要发送的字节数组
     * @param offset 需要发送的字节数组偏移量
     * @param size 需要发送的字节数组字节数
     * @throws Exception
     */
    public void Write(byte[] buffer, int offset, int size) throws Exception
    {
        // The key is checked on every call, so changing it takes effect on the next write.
        if (Protector == null || IsNullOrEmpty(Protector.getSecretKey()))// 未设置密码，无需加密
        {
            this.Client.getOutputStream().write(buffer, offset, size);
        }
        else
        {
        	// 二进制数据加密
            byte[] Cipher = Protector.encrypt(buffer, offset, size, 0);
            // Position 0 on every call treats each Write as the start of a message, so one message
            // must go out in a single Write.
            this.Client.getOutputStream().write(Cipher, 0, Cipher.length);
        }
    }

    /**
     * 向远程主机发送指定的原始数据块
     * @param buffer 需要发送的字节数组
     * @throws Exception
     */
    public void Write(byte[] buffer) throws Exception {
    	this.Write(buffer, 0, buffer.length);
    }

    /**
     * 向远程主机发送指定的字符串
     * @param command 需要发送的字符串
     * @param charsetName 编码格式
     * @throws Exception
     */
    public void Write(String command, String charsetName) throws Exception {
        this.Write(command.getBytes(charsetName));
    }
    
    /**
     * 发送指定的数据块并等待响应
     * @param command 需要发送的数据块
     * @param offset 需要发送的数据块偏移
     * @param size 需要发送的数据块字节
     * @return 返回的原始数据块
     * @throws Exception
     */
    public byte[] Query(byte[] command, int offset, int size) throws Exception
    {
    	// A null command skips sending and only waits for the next message.
    	if (command != null) 
    		this.Write(command, offset, size);
        return this.Read();
    }

    /**
     * 发送指定的数据块并等待响应
     * @param command 需要发送的数据块
     * @param offset 需要发送的数据块偏移
     * @param size 需要发送的数据块字节
     * @param charsetName 响应数据的编码格式
     * @return 返回字符串
     * @throws Exception
     */
    public String Query(byte[] command, int offset, int size, String charsetName) throws Exception {
    	if (command != null)
            this.Write(command, offset, size);
        return this.Read(charsetName);
    }

    /**
     * 发送指定的数据块并等待响应
     * @param command 需要发送的数据块
     * @return 返回的原始数据块
     * @throws Exception
     */
    public byte[] Query(byte[] command) throws Exception
    {
    	if (command != null) 
    		this.Write(command);
        return this.Read();
    }

    /**
     * 发送指定的数据块并等待响应
     * @param command 需要发送的数据块
     * @param charsetName 响应数据的编码格式
     * @return 返回字符串
     * @throws Exception
     */
    public String Query(byte[] command, String charsetName) throws Exception {
    	if (command != null) 
    		this.Write(command);
        return this.Read(charsetName);
    }

    /**
     * 发送指定的字符串并等待响应
     * @param command 需要发送的字符串
     * @param charsetName 响应数据的编码格式
     * @return 返回字符串
     * @throws Exception
     */
    public String Query(String command, String charsetName) throws Exception {
    	if (command != null) 
    		this.Write(command, charsetName);
        return this.Read(charsetName);
    }

 	public static boolean IsNullOrEmpty(String value)
	{
	    return (value == null || value.isEmpty());
	}
}
