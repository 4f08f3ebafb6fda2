/*
 * Checks the jar analysis. CDIFactory loads the sample jar, ClassAnalyzer sorts its classes and
 * counts alternatives per setter, and the factory keeps one instance per class. Further tests
 * cover a jar whose manifest cannot be parsed and an inherited two-parameter setter on nested
 * types.
 */
package com.evlavex.cdi.newlife;

import com.evlavex.graph.Node;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ClassAnalyzerTest {

    private static CDIFactory analyzeSample() {
        CDIFactory factory = new CDIFactory();
        factory.setJarFilePath("target/sample.jar");
        factory.analyze();
        return factory;
    }

    /**
     * The steps run in a fixed order: classifyNodes walks the class_IdNode map that
     * identifyDependencies fills, and getUniqueEdges reads the nonConfigured list that
     * classifyNodes fills.
     */
    private static ClassAnalyzer analyze(Set<Class> classes) {
        ClassAnalyzer analyzer = new ClassAnalyzer();
        analyzer.setClasses(classes);
        analyzer.generateNodes();
        analyzer.completeNodes();
        analyzer.identifyDependencies();
        analyzer.classifyNodes();
        return analyzer;
    }

    private static Set<String> names(List<Node<Class>> nodes) {
        return nodes.stream().map(node -> node.getData().getSimpleName()).collect(Collectors.toSet());
    }

    @Test
    void analyzesTheClassesOnlyTheJarHolds() {
        CDIFactory factory = analyzeSample();
        assertEquals(Set.of("Solver", "GreedySolver", "ExactSolver", "Heuristic", "LocalSearch", "TabuSearch",
                "Logger", "Problem", "Optimizer"),
                factory.getClasses().stream().map(Class::getSimpleName).collect(Collectors.toSet()));

        ClassAnalyzer analyzer = analyze(factory.getClasses());
        // Logger has no implementation, so it is lost. Solver has two implementations, Heuristic
        // has LocalSearch and TabuSearch, and LocalSearch has TabuSearch, so all three need
        // configuring. The int comes from setIterations.
        assertEquals(Set.of("Logger"), names(analyzer.getLost()));
        assertEquals(Set.of("Solver", "Heuristic", "LocalSearch"), names(analyzer.getNonConfigured()));
        assertEquals(Set.of("int"), names(analyzer.getPrimitives()));

        HashMap<String, Integer> unique = analyzer.getUniqueEdges();
        // setSolver gives 2 implementations plus 0 for the interface, and setHeuristic gives 2
        // subclasses plus 0 for the abstract class. setReferenceSolver is skipped by its name, and
        // no setter takes LocalSearch.
        assertEquals(Map.of("public void evlavex.opt.Optimizer.setSolver(evlavex.opt.Solver)", 2,
                "public void evlavex.opt.Optimizer.setHeuristic(evlavex.opt.Heuristic)", 2), unique);
        // The product, 2 * 2, is the number of configurations.
        assertEquals(4, unique.values().stream().reduce(1, (a, b) -> a * b));
    }

    @Test
    void instancesAreKeptAndNullWithoutDefaultConstructor() throws ClassNotFoundException {
        CDIFactory factory = analyzeSample();
        // Loaded through the factory's loader, since only the jar holds these classes.
        Class optimizer = factory.getClassLoader().loadClass("evlavex.opt.Optimizer");
        assertNotNull(factory.getInstance(optimizer));
        assertSame(factory.getInstance(optimizer), factory.getInstance(optimizer));
        // Problem has only an int constructor, so no instance is made.
        assertNull(factory.getInstance(factory.getClassLoader().loadClass("evlavex.opt.Problem")));
    }

    @Test
    void aJarWhoseManifestCannotBeReadFailsTheAnalysis(@TempDir Path dir) throws IOException {
        Path jar = dir.resolve("broken.jar");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(jar))) {
            // The line without a colon makes the manifest unreadable.
            out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            out.write("Manifest-Version: 1.0\nno colon on this line\n".getBytes());
        }
        CDIFactory factory = new CDIFactory();
        factory.setJarFilePath(jar.toString());
        assertThrows(UncheckedIOException.class, factory::analyze);
    }

    public interface Choice { }

    public static class First implements Choice { }

    public static abstract class Second implements Choice { }

    public static class Holder {
        public void setPair(Choice left, Choice right) { }
    }

    /**
     * Inherits setPair, and its Method.toString names Holder, so both classes give the same key.
     */
    public static class SubHolder extends Holder { }

    @Test
    void inheritedSetterCountsOnceAndMultipliesItsParameters() {
        // Choice has First and Second and adds 0 for being an interface, giving 2; the two
        // parameters multiply to 4, stored once.
        ClassAnalyzer analyzer = analyze(Set.of(Choice.class, First.class, Second.class, Holder.class, SubHolder.class));
        // Choice has two subtypes; the abstract one counts, as in ConfigurationAnalyzer.getAlternatives.
        assertEquals(Map.of("public void " + Holder.class.getName() + ".setPair(" + Choice.class.getName() + ","
                + Choice.class.getName() + ")", 4), analyzer.getUniqueEdges());
        // Holder needs configuring because SubHolder is its subtype.
        assertEquals(Set.of("Holder", "Choice"), names(analyzer.getNonConfigured()));
    }
}
