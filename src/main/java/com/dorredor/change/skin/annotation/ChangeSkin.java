/*
 * Marks a public view field with the asset name that ChangeSkinUtils loads as that view's
 * background.
 */
package com.dorredor.change.skin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)   
@Target(ElementType.FIELD)   
public @interface ChangeSkin {
    String name();
}
