package com.evlavex.cdi.newlife;

import com.evlavex.utils.jar.EvlavexClassLoader;
import com.evlavex.utils.reflections.EvlavexReflections;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Loads the classes found only in a jar and builds one default-constructed instance per class.
 */
public class CDIFactory {
    //Nombre del Archivo que contiene las clases a contextualizar.
    private String jarFilePath = "";
    private ClassLoader jarClassLoader;
    private Set<String> classNamesInJar = null;    
    private Set<Class> classesInJar = null;  
    private HashMap<Class, Object> instances = new HashMap<>();

    public String getJarFilePath() {
        return jarFilePath;
    }

    public void setJarFilePath(String jarFilePath) {
        this.jarFilePath = jarFilePath;
    }
    
    public ClassLoader getClassLoader() {
        return jarClassLoader;
    }

    public Set<String> getClassNames() {
        return classNamesInJar;
    }

    public Set<Class> getClasses() {
        return classesInJar;
    }

    /**
     * Returns the cached instance, building it on first request. Classes that yield null are built
     * again on every call, because a stored null cannot be told apart from a missing entry.
     */
    public Object getInstance(Class aClass) {
        Object instance = instances.get(aClass);
        if (instance == null) {
            instance = generateInstance(aClass);
            instances.put(aClass, instance);
        }
        return instance;
    }

    /**
     * Returns null when the class has no default constructor or when construction throws. The
     * exception is discarded.
     */
    private Object generateInstance(Class aClass) {
        Object instance = null;
        Constructor<?> constructor = EvlavexReflections.getDefaultConstructor(aClass);
        if (constructor != null) {
            try {
                instance = constructor.newInstance();
            } catch (Exception e) {
            }
        }
        return instance;
    }

    /**
     * Order matters: findClassNamesInJar collects the jar's class names, loadClassesInJar loads them
     * through the jar loader, and generateInstances instantiates them. An error reading the names
     * is thrown as an UncheckedIOException.
     */
    public void analyze() {
        findClassNamesInJar();
        loadClassesInJar();
        generateInstances();
    }
    
    private void findClassNamesInJar(){
        //Antes de obtener las clases, veo las clases disponibles por defecto:
        Set<String> defaultClasses = null;
        try {
            defaultClasses = EvlavexClassLoader.getClassNames(Thread.currentThread().getContextClassLoader());
        } catch (IOException ex) {
            System.err.println("ERROR. There was an error while obtaining the default class loader");
            throw new UncheckedIOException(ex);
        }

        //Obtengo las clases cargadas desde un jar.
        jarClassLoader = EvlavexClassLoader.getClassLoader(jarFilePath);
        classNamesInJar = null;

        try {
            classNamesInJar = EvlavexClassLoader.getClassNames(jarClassLoader);
        } catch (IOException ex) {
            System.err.println("ERROR. There was an error while obtaining the class loader from jar file "+ jarFilePath);
            throw new UncheckedIOException(ex);
        }
        //A partir de un set de strings que representan el nombre de las clases
        //se eliminan aquellas clases propias del loader por defecto.
        classNamesInJar.removeAll(defaultClasses);
    }
    
    /**
     * Iterates classNamesInJar, so it relies on findClassNamesInJar having set it.
     */
    private void loadClassesInJar(){
        classesInJar = new HashSet<>();
        
        //Se recorre el conjunto de clases:
        Iterator<String> iterator = classNamesInJar.iterator();
        while(iterator.hasNext()){
            String className = iterator.next();
            Class newClass = EvlavexClassLoader.getClass(jarClassLoader, className);
            classesInJar.add(newClass);
        }
    }
    
    /**
     * Instantiates every loaded class up front and overwrites any cached entry, including null
     * results.
     */
    private void generateInstances(){
        classesInJar.stream().forEach(aClass -> {
            Object instance = generateInstance(aClass);
            instances.put(aClass, instance);
        });
    }
}
