/*
 * Runtime field annotation naming a class; Ironizer reads it on collection fields as the element
 * type when deironizing.
 */
package com.peldato.iron;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentType {
	Class<?> value();
}
