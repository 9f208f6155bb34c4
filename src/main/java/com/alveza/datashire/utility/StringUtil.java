/*
 * String helpers for splitting text on a literal delimiter, pulling out parameters marked by begin
 * and end strings, and rewriting expressions. In an expression, @name variables become "?" or
 * "$name" markers and a table prefix can be renamed. The three rewriters share one flow: pad the
 * input with spaces and park single-quoted literals behind generated GUID placeholders. Then they
 * run a regex over the rest, put the literals back and remove the padding. Quoted text is never
 * rewritten.
 */
package com.alveza.datashire.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Throws if toContains is null.
	 */
	public static boolean contains (String toContains, String delimiter) {
		if (toContains.indexOf(delimiter) != -1) 
			return true;
		return false;
	}
	/**
	 *  根据分隔符分割字符串
	 * @param toSplit 待分割的字符串
	 * @param delimiter 分隔符
	 * @return 分割好的字符串数组
	 */
	public static String[] split (String toSplit, String delimiter) {
		// Returns null if either argument is null or empty; otherwise splits recursively, keeping
		// empty pieces, e.g. "a,b,,c" on "," gives ["a","b","","c"] and "a," gives ["a",""].
		if (hasLength(toSplit) && hasLength(delimiter)) { //若toSplit和delimiter都有值
			int offset = toSplit.indexOf(delimiter); //定位delimiter在toSplit的起点
			if (offset < 0) {
				return new String[]{toSplit}; //若delimiter没在toSplit中,直接返回toSplit
			} else {
				String beforeDelimiter = toSplit.substring(0, offset); //分割点前的字符串
				String afterDelimiter = toSplit.substring(offset + delimiter.length()); //分割点后的字符串
				if (-1 != afterDelimiter.indexOf(delimiter)) {  //若afterDelimiter中还存在分割符,则递归
					String[] tos = split(afterDelimiter, delimiter);
					String[] s =  new String[tos.length+1];
					s[0] = beforeDelimiter;
					for (int i=1; i<=tos.length; i++) {
						s[i] = tos[i-1];
					}
					return s;
				} else {
					return new String[]{beforeDelimiter, afterDelimiter};
				}
			}
		}
		return null;
	}
	/**
	 * Joins the split pieces back with value between them, e.g. "a-b-c" with "-" and "+" gives
	 * "a+b+c"; an empty input gives "".
	 */
	public static String replace ( String toReplace, String displace, String value ) {
		String ret = "";
		if (!hasLength(toReplace))
			return ret;
		String[] ss = split(toReplace, displace);
		for (int i=0; i<ss.length; i++) {
			if (i != 0)
				ret += value + ss[i];
			else
				ret += ss[i];
		}
		return ret;
	}
	public static boolean hasLength (CharSequence str) {
		return (str != null && str.length() > 0);
	}
 	/**
 	 * 根据起始符提取字符串中的动态参数
 	 * @param source 源字符串
 	 * @param begin 动态参数的起始字符串
 	 * @param end 动态参数结尾的字符串
 	 * @return 动态参数字符串数组
 	 */
		public static String[] getParam (String source, String begin, String end){
			// Each piece after the first starts just after a begin marker, e.g. "x${a}y${b}" split
			// on "${" gives ["x","a}y","b}"], so params are ["a","b"].
			String[] begins = split(source, begin);
			if (begins != null && begins.length > 1) {
				String[] param = new String[begins.length-1];
	
				for (int i = 0; i<begins.length-1;i++) {
					String s = begins[i+1];
					String[] parts = split(s, end);
					// A piece without the end marker is kept whole; an empty piece (begin marker
					// at the very end) makes split return null and becomes "".
					param[i] = parts == null ? null : parts[0];
					if (param[i] == null) {
						param[i]="";
					}
				}
				return param;
			}
			return new String[]{};
		}

		/**
		 * Prints a sample SQL string before and after variable replacement, with the collected
		 * names.
		 */
		private static void dd(){
  	  	String sql = "a>'@@c' and c<@b or c<@@b or @c<10 or 'dd\\\"'' @c 22dd'+1<2 or 'dd@d22dd+1<2 or @d22dd asfa '+1<2";
			List<String> variableNames = new ArrayList<String>();
			System.out.println("1:"+sql);
			sql = ReplaceVariableForName(sql,variableNames);
			System.out.println("2:"+sql);
			System.out.println("list:"+variableNames.toString());

		}
	/**
	 * Prints a sample expression before and after renaming s_table_1 to s_xxx; run by main.
	 */
	private static void ff(){
		String sql = " s_table_1 . column = 1 or s_table1_1.column = 2 or s_table_1. column = 3 " +
				"or 's_table_1 .column =1' and s_table_1.column =2";
		System.out.println("1:"+sql);
		sql = ReplaceExpressionForParams(sql, "s_table_1", "s_xxx");
		System.out.println("2:"+sql);
	}

	/**
	 * 把字符串中的@name替换成?数据值
	 */
	public static String ReplaceVariableForName(String str,List<String> variableNames){
		// Maps each GUID placeholder to the quoted literal it hides, so "@" inside quotes is never
		// treated as a variable.
		Map<String,Object> map = new HashMap<String, Object>();

		Pattern pattern = Pattern.compile("\\'[^\\']*\\'");
		// The padding spaces let the \W before "@" and the \W lookahead match at the very start
		// and end of the input.
		Matcher m = pattern.matcher(" "+str+" ");
		StringBuffer sb = new StringBuffer();
		// 标记是否还继续有匹配的
		boolean result = m.find();
		while (result) {
			String guid = StringUtils.generateGUID();
			m.appendReplacement(sb, guid);
			map.put(guid,m.group());
			result = m.find();
		}
		m.appendTail(sb);

		// A non-word character, "@" not followed by "@", then the name. In "@@b" the first "@" can
		// serve as the \W, so that match is skipped below and left unchanged.
		Pattern pattern1 = Pattern.compile("\\W@(?!@)([_A-Za-z0-9]*)(?=\\W)");
		Matcher m1 = pattern1.matcher(sb.toString());
		StringBuffer sb1 = new StringBuffer();
		// 标记是否还继续有匹配的
		boolean result1 = m1.find();
		while (result1) {
			// 把匹配得到的结果放到sb里面,当前结果的前一个
			String s1 = m1.group();
			if(!s1.contains("@@")) {
				// Removing non-word characters from e.g. " @b" leaves the key "b". Names are added
				// in order of appearance, so they line up with the "?" markers.
				String key = s1.replaceAll("\\W","");
				variableNames.add(key);
				s1 = s1.replace("@"+key,"?");
				m1.appendReplacement(sb1, s1);
			}
			result1 = m1.find();
		}
		m1.appendTail(sb1);

		String temp = sb1.toString();
		// The placeholders are put back last, e.g. "a=@x and b='@y'" becomes "a=? and b='@y'" with
		// names [x].
		if(map!=null&&map.keySet().size()>0){
			for(String s:map.keySet()){
				temp = temp.replace(s,map.get(s)+"");
			}
		}

		// Removes the two padding spaces added before matching.
		if(!StringUtils.isEmpty(temp)) {
			temp = temp.substring(1);
			temp = temp.substring(0,temp.length()-1);
		}

		return temp;
	}

	/**
	 * 把字符串中的@name替换成$name
	 */
	public static String ReplaceVariableForNameToJep(String str,List<String> variableNames){
		Map<String,Object> map = new HashMap<String, Object>();

		Pattern pattern = Pattern.compile("\\'[^\\']*\\'");
		Matcher m = pattern.matcher(" "+str+" ");
		StringBuffer sb = new StringBuffer();
		// 标记是否还继续有匹配的
		boolean result = m.find();
		while (result) {
			String guid = StringUtils.generateGUID();
			m.appendReplacement(sb, guid);
			map.put(guid,m.group());
			result = m.find();
		}
		m.appendTail(sb);

		Pattern pattern1 = Pattern.compile("\\W@(?!@)([_A-Za-z0-9]*)(?=\\W)");
		Matcher m1 = pattern1.matcher(sb.toString());
		StringBuffer sb1 = new StringBuffer();
		// 标记是否还继续有匹配的
		boolean result1 = m1.find();
		while (result1) {
			// 把匹配得到的结果放到sb里面,当前结果的前一个
			String s1 = m1.group();
			if(!s1.contains("@@")) {
				String key = s1.replaceAll("\\W","");
				variableNames.add(key);
				// "\\$" makes appendReplacement write a literal "$", so "@x" becomes "$x" rather
				// than a group reference.
				s1 = s1.replace("@"+key,"\\$"+key);
				m1.appendReplacement(sb1, s1);
			}
			result1 = m1.find();
		}
		m1.appendTail(sb1);

		String temp = sb1.toString();
		if(map!=null&&map.keySet().size()>0){
			for(String s:map.keySet()){
				temp = temp.replace(s,map.get(s)+"");
			}
		}

		if(!StringUtils.isEmpty(temp)) {
			temp = temp.substring(1);
			temp = temp.substring(0,temp.length()-1);
		}

		return temp;
	}

	/**
		 * 把字符串中引号外的target替换成replacement
		 * 把target.替换成replacement.
		 */
		public static String ReplaceExpressionForParams(String expression,String target,String replacement){
			Map<String,Object> map = new HashMap<String, Object>();

			// Quoted literals are hidden first, so text like 's_table_1 .column =1' keeps its
			// prefix.
			Pattern pattern = Pattern.compile("\\'[^\\']*\\'");
			Matcher m = pattern.matcher(" "+expression+" ");
			StringBuffer sb = new StringBuffer();
			// 标记是否还继续有匹配的
			boolean result = m.find();
			while (result) {
				String guid = StringUtils.generateGUID();
				// 把匹配得到的结果放到sb里面,当前结果的前一个
				m.appendReplacement(sb, guid);
				map.put(guid,m.group());
				System.out.println("匹配后sb的内容是："+m.group());
				// 继续向下匹配
				result = m.find();
			}
			// 对最后一个结果的处理
			m.appendTail(sb);
			System.out.println("第一次的结果："+sb.toString());

			// The target is used as a regex as it stands. After a name, \b is tried before "\.",
			// so "s_table_1.column" matches without the dot and the dot stays in the text.
			Pattern pattern1 = Pattern.compile(target+"(\\b|\\.)");
			Matcher m1 = pattern1.matcher(sb.toString());
			StringBuffer sb1 = new StringBuffer();
			boolean result1 = m1.find();
			while (result1) {
				// Matches also go through placeholders, so the replacement is inserted by
				// String.replace as literal text rather than read as a regex replacement.
				String guid = StringUtils.generateGUID();
				// 把匹配得到的结果放到sb里面,当前结果的前一个
				m1.appendReplacement(sb1, guid);
				if(m1.group().indexOf(".")==-1){
					map.put(guid,replacement);
				}else{
					map.put(guid,replacement+".");
				}
				System.out.println("匹配后sb1的内容是："+m1.group());
				// 继续向下匹配
				result1 = m1.find();
			}
			// 对最后一个结果的处理
			m1.appendTail(sb1);
			System.out.println(sb1.toString());

			String temp = sb1.toString();
			if(map!=null&&map.keySet().size()>0){
				for(String s:map.keySet()){
					temp = temp.replace(s,map.get(s)+"");
				}
			}

			if(!StringUtils.isEmpty(temp)) {
				temp = temp.substring(1);
				temp = temp.substring(0,temp.length()-1);
			}

			return temp;
		}

		/**
		 * Runs the renaming demo only.
		 */
		public static void main(String[] args) {
			ff();
	    }

	}
