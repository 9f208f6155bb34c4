/*
 * Holds the default extraction column name and a shared Spring application context that starts as
 * null.
 */
package com.alveza.datashire.server.utils;

import org.springframework.context.ApplicationContext;

public class Constants {
	// 默认抽取时间字段
	public static final String DEFAULT_EXTRACT_COLUMN_NAME = "extraction_date";

	public static ApplicationContext context = null;
}
