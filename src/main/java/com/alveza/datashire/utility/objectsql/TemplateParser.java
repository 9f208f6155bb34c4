/*
 * Fills ${name} placeholders in an SQL template. Parameters are collected by name into one map,
 * either one at a time or from a bean's readable properties. parseTemplate then substitutes every
 * match in a single pass and trims the result.
 */
package com.alveza.datashire.utility.objectsql;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills ${name} placeholders in an SQL template from named parameters.
 */
public class TemplateParser {

	/**
	 * Names are word characters only, so ${a-b} is left in the text unchanged.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)\\}");

	private Map<String, Object> params = new HashMap<String, Object>();

	public void addParam(String name, Object value) {
		// A later value under the same name replaces the earlier one; beans added later also
		// overwrite.
		params.put(name, value);
	}

	/**
	 * Adds every readable property of the bean under its property name.
	 */
	public void addBeanParam(Object bean) {
		if (bean == null) {
			return;
		}
		try {
			// Stopping introspection at Object skips getClass, so no "class" parameter is added.
			BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				if (pd.getReadMethod() != null) {
					params.put(pd.getName(), pd.getReadMethod().invoke(bean));
				}
			}
		} catch (Exception e) {
			// Introspection and getter failures come out unchecked, wrapping the original
			// exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Replaces each ${name}: a missing or null parameter gives "", a Boolean gives the
	 * parameter name in upper case when true (so ${unique} gives UNIQUE) and "" when false,
	 * anything else its string value.
	 */
	public String parseTemplate(String template) {
		Matcher m = PLACEHOLDER.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			Object val = params.get(name);
			String text;
			if (val == null) {
				text = "";
			} else if (val instanceof Boolean) {
				text = ((Boolean) val) ? name.toUpperCase() : "";
			} else {
				text = val.toString();
			}
			// quoteReplacement stops a $ or \ in the value from being read as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(text));
		}
		m.appendTail(sb);
		// Trimming removes the spaces left at either end where a placeholder gave "".
		return sb.toString().trim();
	}
}
