/*
 * Turns a string of hex digit pairs into text: each pair becomes one byte, read as a one-character
 * string, and each two such characters combine into one output character.
 */
package com.mivaro.util;

import java.util.ArrayList;

public class StringDecoder {

	public StringDecoder() {
	}
	public static String decodeString(String str) {
		// Check if the String is null or an empty one
		if (str == null || str.length() == 0) 
			return null;
		
		StringBuffer buffer = new StringBuffer();
		int len = str.length();
		
		ArrayList list = new ArrayList();
		// An odd trailing digit is dropped, and an unpaired last decoded character is dropped by
		// the halving below.
		for (int i = 0; i < len - 1; i += 2) {
			list.add(decodeHexPair(str.substring(i, i + 2)));
		}
		
		// Every two decoded letters (lower case, then upper case) form one output character
		int n = list.size() / 2;
		for (int i = 0; i < n; i++) {
			char[] ch1 = ((String)list.get(2 * i)).toCharArray(); 
			char[] ch2 = ((String)list.get(2 * i + 1)).toCharArray();
			// Only the first char of each decoded string is used: the first counts from 'a' as 10,
			// the second counts from 'A' as 5 and is scaled by 13, so 'a' and 'A' give 10 + 5 × 13
			// = 75.
			char ch = (char)((char)(ch1[0] - 'a' + 10) + (char)(ch2[0] - 'A' + 5) * 13);
			buffer.append(ch);
		}
		
		return buffer.toString();
	}
	
	private static byte[] hexToBytes(final String hexString) {
		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++) 
			bytes[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		return bytes;
	}
	
	private static String decodeHexPair(final String hexString) {
		return new String(hexToBytes(hexString));
	}
}
