/*
 * Reports the server version by returning the CommonConsts.VERSION constant.
 */
package com.alveza.datashire.utility;

public class VersionUtils {
	public static String getServerVersion(){
		return CommonConsts.VERSION;
	}
}
