package com.evlavex.cdi.main;

import com.google.common.reflect.ClassPath;

import java.io.IOException;

/**
 * Lists top-level classes visible to the context class loader whose name starts with
 * "evlavex.opt", compared case-insensitively.
 */
public class NewLife {
    public static void main(String[] args) throws IOException {
        System.out.println("# Classes:");
        ClassPath cp = ClassPath.from(Thread.currentThread().getContextClassLoader()); 
        System.out.println(cp);
        // getTopLevelClasses leaves out nested classes.
        for (ClassPath.ClassInfo info : cp.getTopLevelClasses()) {
            if(!info.getName().toLowerCase().startsWith("evlavex.opt"))
                continue;
            System.out.println("\t" + info.getName());
        }
    }
}
