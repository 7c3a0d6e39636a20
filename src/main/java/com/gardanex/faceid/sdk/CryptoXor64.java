/*
 * Symmetric cipher that XORs data with a repeating 8-byte key built from the UTF-8 bytes of a
 * secret string; decrypt just calls encrypt because XOR undoes itself. The last argument is the
 * count of bytes already handled, so a message can be processed in chunks with a continuous key
 * phase.
 */
package com.gardanex.faceid.sdk;

import java.io.UnsupportedEncodingException;

class CryptoXor64 implements ISecurity {
	
	public CryptoXor64() {
	}
	
	public CryptoXor64(String secretKey) throws UnsupportedEncodingException {
		this.setSecretKey(secretKey);
	}

	@Override
	public byte[] encrypt(byte[] data, int offset, int count, int encryptedBytes) {
		byte[] Cipher = new byte[count];
		// Start at the key byte for this stream position, e.g. encryptedBytes 10 gives index 10 %
		// 8 = 2.
		int index = encryptedBytes % _commukey.length;
		for(int i=0; i<count; i++) {
			Cipher[i] = (byte)(data[offset++] ^ _commukey[index++]);
			if (index == _commukey.length) index = 0;
		}
		return Cipher;
	}

	// ! 解密通信数据，透传加密
	@Override
	public byte[] decrypt(byte[] data, int offset, int count, int decryptedBytes) {
		return this.encrypt(data, offset, count, decryptedBytes);
	}

	@Override
	public void close() {
		// do nothing
	}

	@Override
	public void setSecretKey(String value) throws UnsupportedEncodingException {
		 this._secretKey = value;
		 // Null or empty stores the string but keeps the previous 8-byte key; callers treat an
		 // empty key string as no encryption.
		 if (IsNullOrEmpty(value)) return;
	        
	     byte[] Salt = { 0, 0, 0, 0, 0, 0, 0, 0 };
	     byte[] Key = value.getBytes("UTF-8");
	     // Keys longer than 8 bytes are cut to 8; shorter ones fill the remaining slots from Salt.
	     for (int i = 0; i < Salt.length; i++)
	     {
	         if (i < Key.length)
	             _commukey[i] = (byte)(Key[i] + Salt[i]);
	         else
	             _commukey[i] = Salt[i];
	     }
	 }

	@Override
	public String getSecretKey() {
		return _secretKey;
	}
	
 	public static boolean IsNullOrEmpty(String value)
	{
	    return (value == null || value.isEmpty());
	}

	private byte[] _commukey = new byte[8];
	private String _secretKey;
}
