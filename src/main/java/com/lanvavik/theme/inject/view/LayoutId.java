/*
 * Gives a class the layout resource that ViewInjector sets as content before binding; subclasses
 * inherit it.
 */
package com.lanvavik.theme.inject.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LayoutId {
    public int value();
}
