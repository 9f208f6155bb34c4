/*
 * Runtime field annotation describing one column: a name, a description and an integer type code,
 * plus precision, nullability and a value pattern that default to 0, true and empty.
 */
package com.alveza.datashire.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface ColumnMpping {
    String name();
    String desc();
    int type();
    int precision() default 0;
    boolean nullable() default true;
    String valueReg() default "";
}
