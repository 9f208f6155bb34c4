/*
 * Debugging helpers that are fixed in the off state: the switch is a false constant, and both
 * squidDetail overloads return an empty string.
 */
package com.alveza.datashire.utility;

import com.alveza.datashire.entity.DataSquid;
import com.alveza.datashire.entity.DocExtractSquid;

/**
 * 调试工具类。
 */
public class DebugUtil {
    /**
     * Because this is a compile-time constant false, isDebugenabled always returns false and
     * isDebugdisabled always returns true.
     */
    private static final boolean debugEnabled = false;

    // 创建squid debug 数据串。
    public static String squidDetail(DataSquid squid){
        return "";
    }

    // 创建squid debug 数据串。
    public static String squidDetail(DocExtractSquid squid){
        return "";
    }

    // 判断是否debug开启状态。
    public static boolean isDebugenabled(){
        return debugEnabled;
    }
    // 判断是否debug关闭状态。
    public static boolean isDebugdisabled(){
        return !debugEnabled;
    }
}
