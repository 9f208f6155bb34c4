/*
 * Holds two extract-source lookups that return null, plus a main that prints an empty line.
 */
package com.alveza.datashire.utility;

import java.util.List;

public class ReadFileUtils {

	public static void main(String[] args) throws Exception {

		new ReadFileUtils();

		String str = "";
		
		System.out.println(str);

	}

	/**
	 * Returns null for any IDs, so callers must check for null rather than expect an empty list.
	 */
	public static List<String> getDocExtractSourceList(int sourceTableID,
			int docExtractSquidID) {
		return null;
	}
	
	public static String getXmlExtractSourceList(int sourceTableID,
			int xmlExtractSquidID) {
		return null;
	}

}
