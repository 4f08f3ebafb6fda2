/*
 * Runs NewLife.main with the sample jar as the thread's context class loader and checks the
 * tab-indented lines it prints. After trimming and sorting, these must be exactly the nine sample
 * class names, so the order they are printed in does not matter.
 */
package com.evlavex.cdi.main;

import com.evlavex.utils.jar.EvlavexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NewLifeTest {

    @Test
    void listsTheSampleClassesOnTheContextClassLoader() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        System.setOut(new PrintStream(out));
        // Both the old loader and System.out are restored in finally, so later tests see the
        // originals.
        Thread.currentThread().setContextClassLoader(EvlavexClassLoader.getClassLoader("target/sample.jar"));
        try {
            NewLife.main(new String[0]);
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
            System.setOut(stdout);
        }
        // Trim drops the leading tab, and the sort makes the comparison independent of print
        // order.
        List<String> listed = out.toString().lines().filter(line -> line.startsWith("\t"))
                .map(String::trim).sorted().collect(Collectors.toList());
        assertEquals(List.of("evlavex.opt.ExactSolver", "evlavex.opt.GreedySolver", "evlavex.opt.Heuristic",
                "evlavex.opt.LocalSearch", "evlavex.opt.Logger", "evlavex.opt.Optimizer", "evlavex.opt.Problem",
                "evlavex.opt.Solver", "evlavex.opt.TabuSearch"), listed);
    }
}
