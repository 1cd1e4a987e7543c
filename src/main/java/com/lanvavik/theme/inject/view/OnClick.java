/*
 * Marks a listener field or method to be bound to clicks on the ids in its ClickIds; with no value
 * it carries the single id 0.
 */
package com.lanvavik.theme.inject.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface OnClick {
    public ClickIds value() default @ClickIds(0);
}
