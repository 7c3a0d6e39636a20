/*
 * Extracts key="value" pairs from a FaceId text answer with regular expressions, either one value
 * by name or every pair in order.
 */
package com.gardanex.faceid.sdk;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FaceId命令项
 */
public class FaceId_Item {
	
	public String name;
	public String value;

	public FaceId_Item(String keyName, String keyValue)
	{
		name = keyName;
	    value = keyValue;
	}
	
	/**
	 * 从FaceId应答中获取指定名字的参数值
	 * @param answer FaceId应答
	 * @param keyName 待获取的参数名
	 * @return 参数值
	 */
	public static String GetKeyValue(String answer, String keyName)
	{
		if (IsNullOrEmpty(answer)) return null;
	    
		// The value must be non-empty and free of double quotes, so key="" is not found and gives
		// null.
		Pattern p = Pattern.compile("\\b" + keyName + "\\s*=\\s*\"([^\"]+)\"");
	    Matcher m = p.matcher(answer); 
	    // Only the first match counts, so a repeated key yields its first value.
	    if (m.find()) {
	    	return m.group(1);
	    }
	    return null;
	}
	
	/**
	 * 从FaceId应答中获取所有的参数
	 * @param answer FaceId应答
	 * @return 参数对
	 */
	public static FaceId_Item[] GetAllItems(String answer)
	{
		if (IsNullOrEmpty(answer)) 
			return null;
		
		List<FaceId_Item> ItemList = new LinkedList<FaceId_Item>();
		
		// Names may contain lowercase letters, '_' and '|'; a name with an uppercase letter or
		// digit is skipped.
		Pattern p = Pattern.compile("\\b([a-z|_]+)\\s*=\\s*\"([^\"]+)\"");
	    Matcher m = p.matcher(answer); 
	    while(m.find()) {
	    	ItemList.add(new FaceId_Item(m.group(1), m.group(2)));
	    }
	    
	    // Gives null rather than an empty array when nothing matches.
	    return ItemList.size() > 0 ? ItemList.toArray(new FaceId_Item[ItemList.size()]) : null;
	}
	
	public static boolean IsNullOrEmpty(String value) {
		return (value == null || value.isEmpty());
	}
}
