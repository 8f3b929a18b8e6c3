/*
 * Defines a marker annotation with no members for classes. It is kept at runtime so it can be read
 * reflectively, and @Keep stops shrinking from removing it.
 */
package com.oplus.aipaint.base.activity;

import androidx.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Keep
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface PanelActivityControl { }
