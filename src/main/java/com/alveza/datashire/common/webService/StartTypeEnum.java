/*
 * Two states, valid and invalid, used by StartController.valid().
 */
package com.alveza.datashire.common.webService;

/**
 * 控制方法执行
 */
public enum StartTypeEnum {
    valid, invalid
}
