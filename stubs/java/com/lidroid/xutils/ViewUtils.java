// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: written for this app, with
// just the members it calls. inject sets each @ViewInject field of the target, in its own class and
// in the app's superclasses, to the view with that id, found in the activity's window or in the
// given view.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View view) {
        for (Class<?> type = handler.getClass(); type != null && !isFrameworkClass(type); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject annotation = field.getAnnotation(ViewInject.class);
                if (annotation == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(handler, view.findViewById(annotation.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot inject " + field, e);
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
