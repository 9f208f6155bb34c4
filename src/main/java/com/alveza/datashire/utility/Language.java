/*
 * Lists the supported language settings; zh_CN is the only one.
 */
package com.alveza.datashire.utility;

/**
 * 语言配置
 * 
 * 
 */
public enum Language {
	zh_CN
}
