package com.alveza.datashire.server.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@code String x(String)} method of a {@link SocketApi} bean as the handler of one child command.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SocketApiMethod {
    /** The child command id (last 4 characters of the command). */
    String commandId();
}
