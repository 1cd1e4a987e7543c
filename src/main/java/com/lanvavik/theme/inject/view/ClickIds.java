/*
 * Holds a list of view ids; it can annotate only annotation types and serves as the nested value
 * of OnClick.
 */
package com.lanvavik.theme.inject.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ClickIds {
    public int[] value();
}
