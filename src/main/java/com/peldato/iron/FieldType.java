/*
 * Runtime-retained field annotation carrying a single class value that reflection can read.
 */
package com.peldato.iron;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldType {
	Class<?> value();
}
