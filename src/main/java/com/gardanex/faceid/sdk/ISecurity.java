package com.gardanex.faceid.sdk;

public interface ISecurity {
	
	/**
	 * 加密通信数据，支持增量堆加密
	 * @param data 待加密的数据
	 * @param offset 待加密数据的起始位置
	 * @param count 待加密的字节数
	 * @param encryptedBytes 已加密的字节数
	 * @return 加密后的数据
	 */
	byte[] encrypt(byte[] data, int offset, int count, int encryptedBytes) throws Exception;
	
	/**
	 * 解密通信数据，支持增量堆解密
	 * @param data 待解密的数据
	 * @param offset 待解密数据的起始位置
	 * @param count 待解密的字节数
	 * @param decryptedBytes 已解密的字节数
	 * @return 解密后的数据
	 */
	byte[] decrypt(byte[] data, int offset, int count, int decryptedBytes) throws Exception;
	
	/**
	 * 关闭加解密器，用于释放所占用资源
	 */
	void close();
	
	/**
	 * 设置数据通信密码
	 * @param value 需要设置的密码，空字符串（""）或null表示不加密
	 * @throws Exception
	 */
	void setSecretKey(String value) throws Exception;
	
	/**
	 * 获取最后一次设置的数据通信密码
	 * @return 返回数据通信密码
	 */
	String getSecretKey();
}
