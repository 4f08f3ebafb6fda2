/*
 * Marker annotation for methods and fields, kept at runtime so reflection can detect it; it
 * declares no elements.
 */
package com.evlavex.cdi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface EvlavexInject { }
