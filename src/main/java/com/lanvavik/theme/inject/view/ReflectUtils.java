/*
 * Reflection helpers that gather declared members across a class hierarchy, so ViewInjector also
 * finds annotated members in superclasses.
 */
package com.lanvavik.theme.inject.view;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectUtils {

    /**
     * Takes the fields declared on type, then recurses into each superclass while that superclass
     * is stopType or a subclass of it, so stopType's own fields are included; with a null stopType
     * only type's own fields come back.
     */
    public static List<Field> getAllFields(Class<?> type, Class<?> stopType) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            fields.add(field);
        }
        if (stopType != null) {
            Class<?> superType = type.getSuperclass();
            if (superType != null && stopType.isAssignableFrom(superType)) {
                fields.addAll(getAllFields(superType, stopType));
            }
        }
        return fields;
    }

    /**
     * Finds a declared method of any visibility, climbing superclasses after each miss; when the
     * chain ends, the NoSuchMethodException from the topmost class is thrown, and for an interface
     * only its own declarations are searched.
     */
    public static Method getMethod(Class<?> type, String name, Class<?>... types) throws NoSuchMethodException {
        Method m = null;
        try {
            m = type.getDeclaredMethod(name, types);
        } catch (NoSuchMethodException e) {
            Class<?> superType = type.getSuperclass();
            if (superType == null) {
                throw e;
            }
            m = getMethod(superType, name, types);
        }
        return m;
    }

    /**
     * Same hierarchy walk and stopType rule as getAllFields, for declared methods.
     */
    public static List<Method> getAllMethods(Class<?> type, Class<?> stopType) {
        List<Method> methods = new ArrayList<Method>();
        for (Method method : type.getDeclaredMethods()) {
            methods.add(method);
        }
        if (stopType != null) {
            Class<?> superType = type.getSuperclass();
            if (superType != null && stopType.isAssignableFrom(superType)) {
                methods.addAll(getAllMethods(superType, stopType));
            }
        }
        return methods;
    }

}
