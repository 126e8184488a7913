package com.garmerex.gdpc.lib.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Injects views, fragments and click handlers into the annotated fields and methods of a class
 * marked {@link Injectable} (and of its superclasses for as long as they are marked too).
 * <p>
 * Without an id the id is taken from the member's name: field {@code listView} is looked up as
 * {@code R.id.list_view}, method {@code onImsafeContainerClick} as {@code R.id.imsafe_container}.
 * A view the root does not hold is skipped and its field left as it was, so one object can be
 * injected from several roots.
 */
public class Views {
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
    public @interface Injectable {}

    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
    public @interface InjectView {
        int value() default 0;
    }

    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
    public @interface InjectViews {
        int[] value();
    }

    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
    public @interface InjectFragment {
        int value();
    }

    /**
     * The method takes the clicked view (or a subclass of View, to which it is cast).
     */
    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
    public @interface OnClick {
        int value() default 0;
    }

    private static final String TAG = "Views";

    public static void inject(Activity target) {
        inject(target, target.getWindow().getDecorView());
    }

    public static void inject(final Object target, View root) {
        Context context = root.getContext();

        // Stops at the first superclass not marked Injectable. Fields of that class and of classes
        // above it are not injected.
        for (Class<?> type = target.getClass(); type != null && type.isAnnotationPresent(Injectable.class); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Lets private fields be set.
                field.setAccessible(true);

                if (field.isAnnotationPresent(InjectView.class)) {
                    // 0, the default, means the id comes from the field's name.
                    int id = field.getAnnotation(InjectView.class).value();
                    set(target, field, root.findViewById(id != 0 ? id : idFromName(context, field.getName())));
                } else if (field.isAnnotationPresent(InjectViews.class)) {
                    // In the given order; kept only when the root holds at least one of them.
                    List<View> views = new ArrayList<>();
                    boolean found = false;
                    for (int id : field.getAnnotation(InjectViews.class).value()) {
                        View view = root.findViewById(id);
                        // Views the root lacks stay in the list as null, at their position.
                        found |= view != null;
                        views.add(view);
                    }

                    set(target, field, found ? views : null);
                } else if (field.isAnnotationPresent(InjectFragment.class) && target instanceof FragmentActivity) {
                    set(target, field, ((FragmentActivity) target).getSupportFragmentManager().findFragmentById(field.getAnnotation(InjectFragment.class).value()));
                }
            }

            for (final Method method : type.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(OnClick.class)) {
                    continue;
                }

                int id = method.getAnnotation(OnClick.class).value();
                // The pattern drops an optional leading "on" and a trailing "Click":
                // onImsafeContainerClick gives ImsafeContainer. A name without "Click" is used
                // whole.
                View view = root.findViewById(id != 0 ? id : idFromName(context, method.getName().replaceAll("^(on)?(.*)Click$", "$2")));
                if (view == null) {
                    continue;
                }

                method.setAccessible(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        try {
                            // The method must take exactly one parameter that accepts the clicked
                            // view. Any other signature fails here, on each click, and is logged.
                            method.invoke(target, clicked);
                        } catch (InvocationTargetException e) {
                            // The handler's own failure surfaces as it would from a plain listener.
                            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                        } catch (IllegalAccessException | IllegalArgumentException e) {
                            Log.e(TAG, "Cannot call " + method + " with " + clicked, e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Id of the resource named after the member: camelCase becomes camel_case. 0 when no such id
     * exists, which finds no view.
     */
    private static int idFromName(Context context, String name) {
        // An underscore goes before each capital that follows another character: listView becomes
        // list_view, and ImsafeContainer becomes imsafe_container. Locale.ENGLISH keeps
        // lower-casing the same in every device locale.
        String resource = name.replaceAll("(.)([A-Z])", "$1_$2").toLowerCase(Locale.ENGLISH);
        int id = context.getResources().getIdentifier(resource, "id", context.getPackageName());
        if (id == 0) {
            Log.w(TAG, "No id named " + resource);
        }

        return id;
    }

    /**
     * Leaves the field unchanged when nothing was found or the value does not fit its type.
     */
    private static void set(Object target, Field field, Object value) {
        // Null means nothing was found. The field keeps its value, so that injecting from another
        // root can leave it filled.
        if (value == null) {
            return;
        }

        try {
            // A value of the wrong type throws IllegalArgumentException, which is logged, and the
            // field is left as it was.
            field.set(target, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.e(TAG, "Cannot inject " + value + " into " + field, e);
        }
    }
}
