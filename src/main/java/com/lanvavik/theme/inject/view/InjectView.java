/*
 * Marks a View field to be filled, during injection, with the view whose id is its value.
 */
package com.lanvavik.theme.inject.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    public int value();
}
