/*
 * Fills an activity's annotated fields with the views whose ids they name, so the layout must
 * already be set; an id not found stores null.
 */
package com.app.lib;

import android.app.Activity;

import com.app.lib.resource.annotation.ViewId;

import java.lang.reflect.Field;

public final class ViewInjector {

	/**
	 * 将界面中带 {@link ViewId} 注解的字段设为 findViewById(id) 找到的控件
	 *
	 * @param activity 已设置布局的界面
	 */
	public static void inject(Activity activity) {
		// getDeclaredFields covers only the activity's own class, so annotated superclass fields
		// are never filled.
		for(Field field : activity.getClass().getDeclaredFields()) {
			ViewId viewId = field.getAnnotation(ViewId.class);
			if(viewId != null) {
				field.setAccessible(true);
				try {
					field.set(activity, activity.findViewById(viewId.id()));
				} catch(IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
