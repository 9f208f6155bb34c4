/*
 * Builds a fieldName in (...) clause from a Collection, an array or a single value, converting
 * each element with ObjectSQL.convertVal.
 */
package com.alveza.datashire.utility.objectsql;

import java.lang.reflect.Array;
import java.util.Collection;

public class InCondation extends SimpleCondation {

	@Override
	public String generateConditionSql() {
		String in = "";
		if (value instanceof Collection) {
			Collection valueList = (Collection) value;
			for (Object val: valueList) {
				in += ObjectSQL.convertVal(val) + ",";
			}
		} else if (value.getClass().isArray()) {
			// java.lang.reflect.Array reads primitive arrays such as int[] as well as object
			// arrays.
			for (int i = 0; i < Array.getLength(value ); i++) {
				Object val = Array.get(value, i);
				in += ObjectSQL.convertVal(val) + ",";
			}
		} else {
			in = ObjectSQL.convertVal(value);
		}
		in = in.replaceAll(",$", "");
		
		// The loops leave a trailing comma that was stripped above, so elements 1 and 2 give
		// fieldName in (v1,v2).
		return fieldName + " in (" + in + ")";
	}
}
