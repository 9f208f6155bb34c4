/*
 * Runtime, inherited class annotation that maps one type to several tables, giving an array of
 * table names, an array of key names and a single description.
 */
package com.alveza.datashire.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 多表映射注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface MultitableMapping {
    String[] name();
    String[] pk();
    String desc();
}
