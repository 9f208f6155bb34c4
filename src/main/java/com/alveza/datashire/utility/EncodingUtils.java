/*
 * Maps a numeric encoding code to a charset name string.
 */
package com.alveza.datashire.utility;

public class EncodingUtils {
	/**
	 * 获取encoding
	 * @param encoding
	 * @return
	 */
	public static String getEncoding(int encoding) {
		int key = encoding;
		String backValue = "";
		// Codes 0 to 5 each map to their own name. Any other value, for example 7 or -1, falls
		// back to "GBK", the same result as code 2.
		if (0 == key) {
			backValue = "UTF-8";
		} else if (1 == key) {
			backValue = "ASCII";
		} else if (2 == key) {
			backValue = "GBK";
		} else if (3 == key) {
			backValue = "UNICODE";
		} else if (4 == key) {
			backValue = "GB2312";
		} else if (5 == key) {
			backValue = "BIG5";
		} else {
			backValue = "GBK";
		}
		return backValue;
	}
}
