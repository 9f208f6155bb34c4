/*
 * Tells LikeCondation where to put % wildcards: left, right or both.
 */
package com.alveza.datashire.utility.objectsql;

/**
 * 匹配模式(左匹配、右匹配或是全匹配)
 * @category 匹配模式
 */
public enum EMatchRange {
	LEFT, RIGHT, ALL
}
