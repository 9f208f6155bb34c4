/*
 * Tells whether a Column's name is one of the fixed system column names, such as start_date,
 * version or key.
 */
package com.alveza.datashire.utility;

import com.alveza.datashire.entity.Column;

public class ColumnUtility {

	/**
	 * 判断此column是否是目标拥有的系统变量column.(start_date,end_date,active_flag,version,key)
	 * 
	 * 
	 * @param currentColumn
	 * @return
	 */
	public static boolean checkIsSystemColumn(Column currentColumn) {
		// The match is exact and case-sensitive, so "Version" returns false. A column whose name
		// is null throws NullPointerException here.
		if (currentColumn.getName().equals("start_date")
				|| currentColumn.getName().equals("end_date")
				|| currentColumn.getName().equals("end_date")
				|| currentColumn.getName().equals("active_flag")
				|| currentColumn.getName().equals("version")
				|| currentColumn.getName().equals("key")) {
			return true;
		} else {
			return false;
		}
	}

}
