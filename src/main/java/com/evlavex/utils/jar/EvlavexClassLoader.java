package com.evlavex.utils.jar;

import com.google.common.reflect.ClassPath;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;
import java.util.Set;

/**
 * Opens a jar file as a class loader and lists and loads the classes that a class loader sees.
 */
public class EvlavexClassLoader {

    /**
     * A class loader over the jar file whose parent is the context class loader.
     */
    public static ClassLoader getClassLoader(String jarFilePath) {
        try {
            URL url = new File(jarFilePath).toURI().toURL();
            return new URLClassLoader(new URL[] {url}, Thread.currentThread().getContextClassLoader());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(jarFilePath, e);
        }
    }

    /**
     * The names of the top-level classes that the loader sees, its parents' included.
     */
    public static Set<String> getClassNames(ClassLoader classLoader) throws IOException {
        Set<String> classNames = new HashSet<> ();
        for (ClassPath.ClassInfo info : ClassPath.from(classLoader).getTopLevelClasses()) {
            classNames.add(info.getName());
        }
        return classNames;
    }

    public static Class getClass(ClassLoader classLoader, String className) {
        try {
            return Class.forName(className, true, classLoader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(className, e);
        }
    }
}
