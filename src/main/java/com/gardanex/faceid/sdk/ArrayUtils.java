package com.gardanex.faceid.sdk;

/**
 * 数组辅助函数
 */
class ArrayUtils {

	/**
	 * 在字节数组的指定范围内查找指定字节第一次出现的位置
	 * @param array 待查找的字节数组
	 * @param value 待查找的字节
	 * @param startIndex 查找的起始位置
	 * @param count 查找的字节数
	 * @return 找到时返回该字节的索引，否则返回-1
	 */
	public static int IndexOf(byte[] array, byte value, int startIndex, int count) {
		for (int i = startIndex; i < startIndex + count; i++) {
			if (array[i] == value) return i;
		}
		return -1;
	}
}
