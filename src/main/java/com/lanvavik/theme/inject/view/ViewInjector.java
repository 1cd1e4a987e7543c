/*
 * Reflection-based view binding for an Activity, Dialog or View holder. It may first set the
 * target class's LayoutId layout on the holder. It then fills InjectView fields with views found
 * in the holder and attaches click listeners for OnClick fields and methods. The work runs in
 * three passes in a fixed order: fields, then annotated methods, then listener fields. A listener
 * field bound to an id therefore replaces any method handler on that id. Views found while filling
 * fields are cached by id and reused by the later passes.
 */
package com.lanvavik.theme.inject.view;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实现 Android 的 View 自动注入 <br/>
 */
public class ViewInjector {

    /**
     * @param target 要注入注解的目标对象
     * @param holder 提供 View 的 Activity
     * @param stopType 顶层父类，不会往该类之上的层级取注解
     */
    public static void inject(Object target, Activity holder, Class<?> stopType) {
        // Any checked reflection exception is rethrown wrapped in a RuntimeException; bindings
        // made before the failure stay in place.
        try {
            injectViews(target, holder, stopType);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns 0 when neither the class nor an inherited superclass annotation gives a LayoutId,
     * and injectViews takes 0 to mean "set no layout".
     */
    public static int getLayoutId(Class<?> type) {
        LayoutId layoutId = type.getAnnotation(LayoutId.class);
        return layoutId == null ? 0 : layoutId.value();
    }

    private static void injectViews(final Object target, Object holder, Class<?> stopType) throws Exception {
        // A View holder already has its content, so the layout is set only for an Activity or
        // Dialog holder, and only for a positive id.
        if (!(holder instanceof View)) {
            int layoutId = getLayoutId(target.getClass());
            if (layoutId > 0) {
                if (holder instanceof Activity) {
                    ((Activity) holder).setContentView(layoutId);
                } else if (holder instanceof Dialog) {
                    ((Dialog) holder).setContentView(layoutId);
                }
            }
        }

        // views caches the injected views by id for the later passes; listeners maps each listener
        // instance to the ids it should be set on.
        SparseArray<View> views = new SparseArray<View>();
        Map<View.OnClickListener, ClickIds> listeners = new HashMap<View.OnClickListener, ClickIds>();

        // inject fields
        for (Field field : ReflectUtils.getAllFields(target.getClass(), stopType)) {
            Class<?> clazz = field.getType();
            if (View.class.isAssignableFrom(clazz)) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView != null) {
                    View view = findView(holder, injectView.value());
                    if (view != null) {
                        field.setAccessible(true);
                        field.set(target, view);
                        // A View field that also carries OnClick gets the target itself as its
                        // listener, so the target must implement View.OnClickListener or the cast
                        // throws ClassCastException.
                        if (field.getAnnotation(OnClick.class) != null) {
                            view.setOnClickListener((View.OnClickListener) target);
                        }
                        views.put(injectView.value(), view);
                    }
                }
            } else if (View.OnClickListener.class.isAssignableFrom(clazz)) {
                OnClick onClick = field.getAnnotation(OnClick.class);
                if (onClick != null) {
                    field.setAccessible(true);
                    // The field is read at this moment, so it must already be assigned before
                    // inject runs; a null value is skipped.
                    View.OnClickListener listener = (View.OnClickListener) field.get(target);
                    field.setAccessible(false);
                    if (listener != null) {
                        listeners.put(listener, onClick.value());
                    }
                }
            }
        }

        // inject methods
        List<Method> methods = ReflectUtils.getAllMethods(target.getClass(), stopType);
        // The interface's own onClick method, compared with each annotated method to decide
        // whether the target itself can serve as the listener.
        final Method onClickMethod = ReflectUtils.getMethod(View.OnClickListener.class, "onClick", View.class);

        for (final Method method : methods) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick != null) {
                // Each id is looked up in the cache first, then in the holder; an id with no
                // matching view is skipped without error.
                for (int id : onClick.value().value()) {
                    View view = views.get(id);
                    if (view == null) {
                        view = findView(holder, id);
                    }
                    if (view != null) {
                        if (method.equals(onClickMethod) && target instanceof View.OnClickListener) {
                            view.setOnClickListener((View.OnClickListener) target);
                        } else if (method.getParameterTypes().length <= 0) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        method.setAccessible(true);
                                        method.invoke(target);
                                        method.setAccessible(false);
                                    } catch (Exception e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            });
                        } else {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        method.setAccessible(true);
                                        method.invoke(target, v);
                                        method.setAccessible(false);
                                    } catch (Exception e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

        // set listeners
        for (Map.Entry<View.OnClickListener, ClickIds> entry : listeners.entrySet()) {
            for (int id : entry.getValue().value()) {
                View view = views.get(id);
                if (view == null) {
                    view = findView(holder, id);
                }
                if (view != null) {
                    view.setOnClickListener(entry.getKey());
                }
            }
        }
    }

    /**
     * Returns null for a holder that is none of Activity, Dialog or View, so every lookup in
     * injectViews is then skipped.
     */
    private static View findView(Object holder, int id) {
        View view = null;
        if (holder instanceof Activity) {
            view = ((Activity) holder).findViewById(id);
        } else if (holder instanceof Dialog) {
            view = ((Dialog) holder).findViewById(id);
        } else if (holder instanceof View) {
            view = ((View) holder).findViewById(id);
        }
        return view;
    }

}
