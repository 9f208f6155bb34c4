/*
 * Field annotation kept at runtime that pairs a required property name with a StartTypeEnum value,
 * which is valid unless set.
 */
package com.alveza.datashire.common.webService;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控制方法使用
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface StartController {
    StartTypeEnum valid() default StartTypeEnum.valid;
    String propertyName();
}
