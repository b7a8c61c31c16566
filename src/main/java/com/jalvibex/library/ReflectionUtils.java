/*
 * Reflection lookups that search a class and then each superclass, making the found member
 * accessible before returning it. getField and getMethod simply call the search versions.
 * isUnrecoverable lets callers tell lookup and access failures, which would fail the same way
 * again, apart from other errors.
 */
package com.jalvibex.library;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /**
     * Declared by the class itself, made accessible.
     */
    public static Field getDeclaredField(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Declared by the class or one of its superclasses, made accessible.
     */
    public static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        // Stops at the first class that declares the name, so a subclass field hides a parent
        // field of the same name.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return getDeclaredField(c, name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name + " in " + cls.getName());
    }

    public static Field getField(Class<?> cls, String name) throws NoSuchFieldException {
        return findField(cls, name);
    }

    public static Method findMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                // getDeclaredMethod needs the exact parameter types; a widened or boxed type won't
                // match.
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(name + " in " + cls.getName());
    }

    public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        return findMethod(cls, name, parameterTypes);
    }

    /**
     * Errors that will happen again on every try: the member is missing or not reachable.
     */
    public static boolean isUnrecoverable(Exception e) {
        // Only one level is unwrapped: an InvocationTargetException is judged by its direct cause
        // alone.
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        return cause instanceof NoSuchFieldException || cause instanceof NoSuchMethodException
                || cause instanceof IllegalAccessException || cause instanceof SecurityException
                || cause instanceof ClassCastException;
    }
}
