/*
 * Runtime-retained field marker read by ViewInjector; RUNTIME retention is what lets reflection
 * see it.
 */
package com.app.lib.resource.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记由 {@link com.app.lib.ViewInjector} 注入的控件，id 为布局中的控件id
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {
	int id();
}
