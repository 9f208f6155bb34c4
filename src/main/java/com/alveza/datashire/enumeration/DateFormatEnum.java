/*
 * Lists date and time formats, each pairing a zero-based key, a pattern shown to users and the
 * matching SimpleDateFormat pattern. valueOf(int) finds a format by key through a map built on its
 * first call and throws EnumException when no key matches. main prints one SQL update per format,
 * which replaces a stored key with its Java pattern.
 */
package com.alveza.datashire.enumeration;

import com.alveza.datashire.utility.EnumException;

import java.util.HashMap;
import java.util.Map;

public enum DateFormatEnum {
	/**
	 * Display patterns use mm for months, mi for minutes and mon for month names; the Java pattern
	 * writes these as MM, mm and MMM. For example, TYPE25 (key 24) maps "yyyy-mm-dd hh:mi:ss" to
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	TYPE1(0, "mm/dd/yy", "MM/dd/yy"),
	TYPE2(1, "mm/dd/yyyy", "MM/dd/yyyy"),
	TYPE3(2, "yy.mm.dd", "yy.MM.dd"),
	TYPE4(3, "yyyy.mm.dd", "yyyy.MM.dd"),
	TYPE5(4, "dd/mm/yy", "dd/MM/yy"),
	TYPE6(5, "dd/mm/yyyy", "dd/MM/yyyy"),
	TYPE7(6, "dd.mm.yy", "dd.MM.yy"),
	TYPE8(7, "dd.mm.yyyy", "dd.MM.yyyy"),
	TYPE9(8, "dd-mm-yy", "dd-MM-yy"),
	TYPE10(9, "dd-mm-yyyy", "dd-MM-yyyy"),
	TYPE11(10, "dd mon yy", "dd MMM yy"),
	TYPE12(11, "dd mon yyyy", "dd MMM yyyy"),
	TYPE13(12, "Mon dd), yy", "MMM dd), yy"),
	TYPE14(13, "Mon dd), yyyy", "MMM dd), yyyy"),
	TYPE15(14, "hh:mi:ss", "HH:mm:ss"),
	TYPE16(15, "mon dd yyyy hh:mi:ss", "MMM dd yyyy HH:mm:ss"),
	TYPE17(16, "mm-dd-yy", "MM-dd-yy"),
	TYPE18(17, "mm-dd-yyyy", "MM-dd-yyyy"),
	TYPE19(18, "yy-mm-dd", "yy-MM-dd"),
	TYPE20(19, "yyyy-mm-dd", "yyyy-MM-dd"),
	TYPE21(20, "yymmdd", "yyMMdd"),
	TYPE22(21, "yyyymmdd", "yyyyMMdd"),
	TYPE23(22, "dd mon yyyy hh:mi:ss:mmm", "dd MMM yyyy HH:mm:ss:SSS"),
	TYPE24(23, "hh:mi:ss:mmm", "HH:mm:ss:SSS"),
	TYPE25(24, "yyyy-mm-dd hh:mi:ss", "yyyy-MM-dd HH:mm:ss"),
	TYPE26(25, "yyyy-mm-dd hh:mi:ss.mmm", "yyyy-MM-dd HH:mm:ss.SSS"),
	/**
	 * The T is quoted in the Java pattern so SimpleDateFormat reads it as a literal letter rather
	 * than a pattern field.
	 */
	TYPE27(26, "yyyy-mm-ddThh:mi:ss.mmm", "yyyy-MM-dd'T'HH:mm:ss.SSS"),
	TYPE28(27, "yyyy-mm-ddThh:mi:ss.mmmZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ"),
	TYPE29(28, "dd mon yyyy hh:mi:ss:mmm", "dd MMM yyyy HH:mm:ss:SSS"),
	TYPE30(29, "dd/mm/yyyy hh:mi:ss:mmm", "dd/MM/yyyy HH:mm:ss:SSS");
	
	private int _key;//转换类型映射
	private String _show;//用于前台显示
	private String _value;//用于Java的SimpleDateFormat格式化显示
	
	private static Map<Integer, DateFormatEnum> map;
	 
	DateFormatEnum(int key, String show, String value) {
		_key = key;
		_show = show;
		_value = value;
	}
	
	public int key() {
		return _key;
	}
	
	public String show() {
		return _show;
	}
	
	public String value() {
		return _value;
	}
	
	public static DateFormatEnum valueOf(int value) throws EnumException {
		DateFormatEnum type = null;
		// The map is keyed by key(), not by the TYPE number, so valueOf(19) returns TYPE20.
		if (map == null) {
			map = new HashMap<Integer, DateFormatEnum>();
			DateFormatEnum[] types = DateFormatEnum.values();
			for (DateFormatEnum tmp : types) {
				map.put(tmp.key(), tmp);
			}
        }
        type = map.get(value);
        if (type == null) {
        	throw new EnumException();
        }
        return type;
	}
	
	//生成sql语句
	public static void main(String[] args) {
		DateFormatEnum[] types = DateFormatEnum.values();
		for (DateFormatEnum tmp : types) {
			try {
				if(tmp.value() != "") {
					// For TYPE1 this prints an update that sets date_format to 'MM/dd/yy' where
					// date_format is '0'.
					System.out.println("update ds_transformation set date_format='" + 
							tmp.value() + "' where transformation_type_id='" + 35 + "' and date_format='" + tmp.key() + "';");
				}
				
			} catch (Exception e) {
				continue;
			}
		}
	}
}
