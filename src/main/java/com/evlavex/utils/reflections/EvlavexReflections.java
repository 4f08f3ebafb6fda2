package com.evlavex.utils.reflections;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Reflection helpers to find the setters and the default constructor of a class.
 */
public class EvlavexReflections {

    /**
     * The public methods of the class, inherited ones included, whose name starts with "set" and
     * that take at least one parameter.
     */
    public static ArrayList<Method> getSetters(Class aClass) {
        ArrayList<Method> setters = new ArrayList<> ();
        for (Method method : aClass.getMethods()) {
            if (method.getName().startsWith("set") && method.getParameterCount() > 0) {
                setters.add(method);
            }
        }
        return setters;
    }

    /**
     * The no-argument constructor of the class, or null when it has none.
     */
    public static Constructor<?> getDefaultConstructor(Class aClass) {
        try {
            return aClass.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
