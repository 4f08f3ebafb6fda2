/*
 * Runs the class-path analysis on small nested types. The analyzer tests build a GraphRepresenter
 * from a root class and hand its graph and class_IdNode map to a ConfigurationAnalyzer, which then
 * runs generateReferenceTree before anything reads the tree. The other tests compare
 * GraphRepresenter2 and GraphRepre by counting, in Graph.toString, the nodes that hold one type.
 */
package com.evlavex.cdi.conf;

import com.evlavex.cdi.main.Main;
import com.evlavex.graph.Graph;
import com.evlavex.graph.Node;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigurationAnalyzerTest {

    /**
     * Implemented by two concrete classes, so two alternatives are expected for it.
     */
    public interface Choice { }

    public static class First implements Choice { }

    public static class Second implements Choice { }

    /**
     * Abstract, with Derived as its one subclass, so it adds no alternative of its own and the
     * count is 1.
     */
    public static abstract class Base { }

    public static class Derived extends Base { }

    public interface Missing { }

    /**
     * The root type: its setters reach an interface with implementations, an abstract class, an
     * interface nothing implements, and int.
     */
    public static class Start {
        public void setChoice(Choice choice) { }

        public void setBase(Base base) { }

        public void setMissing(Missing missing) { }

        public void setCount(int count) { }
    }

    /**
     * Both setters take String, which tells a graph that reuses a node per type from one that does
     * not.
     */
    public static class Twice {
        public void setFirst(String first) { }

        public void setSecond(String second) { }
    }

    /**
     * Its only setter takes its own class, which forms a cycle.
     */
    public static class Chain {
        public void setNext(Chain next) { }
    }

    /**
     * First is reached twice, as an implementation of Choice and as the parameter of setFirst.
     */
    public static class Shared {
        public void setChoice(Choice choice) { }

        public void setFirst(First first) { }
    }

    private static Set<Class> classes(List<Node<Class>> nodes) {
        return nodes.stream().map(Node::getData).collect(Collectors.toSet());
    }

    /**
     * Matches children by class identity and fails, naming the class, when no child holds it.
     */
    private static Node<Class> child(Node<Class> root, Class aClass) {
        for (int i = 0; i < root.getChildren(); i++) {
            if (root.getChild(i).getData() == aClass) {
                return root.getChild(i);
            }
        }
        throw new AssertionError(aClass + " is not a child");
    }

    @Test
    void analyzesTheReferenceTreeOfAClassPathClass() throws Exception {
        GraphRepresenter definer = new GraphRepresenter(Start.class);
        definer.analyze();
        ConfigurationAnalyzer analyzer = new ConfigurationAnalyzer(definer.getGraph(), Start.class);
        // The representer's class_IdNode map is handed over before the reference tree is
        // generated.
        analyzer.class_IdNode = definer.class_IdNode;
        analyzer.generateReferenceTree();
        analyzer.analyze();

        assertEquals(Set.of(Missing.class), classes(analyzer.getLost()));
        assertEquals(Set.of(Start.class), classes(analyzer.getConfigured()));
        assertEquals(Set.of(Choice.class, Base.class), classes(analyzer.getNonConfigured()));
        assertEquals(Set.of(int.class), classes(analyzer.getPrimitives()));
        Node<Class> root = analyzer.getRoot();
        // Choice gives 2 implementations plus 0 for the interface, so 2; Base gives Derived plus 0
        // for the abstract class, so 1.
        assertEquals(2, analyzer.getNumberOfAlternatives(child(root, Choice.class)));
        assertEquals(1, analyzer.getNumberOfAlternatives(child(root, Base.class)));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The finally block puts the real stream back even when showTree throws.
        System.setOut(new PrintStream(out));
        try {
            Main.showTree(analyzer);
        } finally {
            System.setOut(stdout);
        }
        List<String> lines = Arrays.asList(out.toString().split("\n"));
        assertEquals(5, lines.size());
        String setChoice = Start.class.getMethod("setChoice", Choice.class).toString();
        // Needs a tab-indented line that holds Choice's lower-cased binary name followed by " (2)"
        // and ends with the setChoice Method.toString; on failure the supplier shows the whole
        // output.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("\t")
                && line.contains(Choice.class.getName().toLowerCase() + " (2)") && line.endsWith(setChoice)), out::toString);
    }

    @Test
    void graphRepresenter2NeverReusesANode() {
        // Twice reaches String through two setters, giving one shared node in the first graph and
        // one node per setter in the second.
        GraphRepresenter reused = new GraphRepresenter(Twice.class);
        reused.analyze();
        GraphRepresenter2 fresh = new GraphRepresenter2(Twice.class);
        fresh.analyze();
        assertEquals(1, nodes(reused.getGraph(), String.class));
        assertEquals(2, nodes(fresh.getGraph(), String.class));
    }

    @Test
    void aSetterCycleEndsInALeaf() {
        GraphRepresenter definer = new GraphRepresenter(Chain.class);
        definer.analyze();
        ConfigurationAnalyzer analyzer = new ConfigurationAnalyzer(definer.getGraph(), Chain.class);
        analyzer.class_IdNode = definer.class_IdNode;
        // The timeout stops a run that loops on the self-reference; the cycle should end in one
        // childless child.
        assertTimeoutPreemptively(Duration.ofSeconds(10), analyzer::generateReferenceTree);
        assertEquals(1, analyzer.getRoot().getChildren());
        assertEquals(0, analyzer.getRoot().getChild(0).getChildren());

        GraphRepresenter2 fresh = new GraphRepresenter2(Chain.class);
        assertTimeoutPreemptively(Duration.ofSeconds(10), fresh::analyze);
        assertEquals(2, nodes(fresh.getGraph(), Chain.class));
    }

    @Test
    void aSubtypeThatIsAlsoAParameterKeepsOneNode() {
        GraphRepresenter representer = new GraphRepresenter(Shared.class);
        representer.analyze();
        GraphRepre repre = new GraphRepre(Shared.class);
        repre.analyze();
        assertEquals(1, nodes(representer.getGraph(), First.class));
        assertEquals(1, nodes(repre.getGraph(), First.class));
    }

    /**
     * Node lines end in ": " plus Class.toString, such as "class ...$First"; edge lines end with a
     * setter signature, so only node lines are counted.
     */
    private static long nodes(Graph graph, Class aClass) {
        return graph.toString().lines().filter(line -> line.endsWith(": " + aClass)).count();
    }
}
