/*
 * Loads the classes of a jar through CDIFactory, then passes them to ClassAnalyzer, which builds
 * nodes, completes their children, identifies dependencies and classifies them, in that order. It
 * then prints the dependency graph and the number of combinations, which is the product of the
 * alternatives counted for each unique edge key. Static helpers read an "interface :
 * implementation" file into a map, drop nodes that already have a known implementation, count
 * implementations per node, and print a reference tree depth-first with chosen nodes in upper
 * case.
 */
package com.evlavex.cdi.main;

import com.evlavex.cdi.conf.ConfigurationAnalyzer;
import com.evlavex.cdi.conf.GraphRepresenter;
import com.evlavex.cdi.newlife.CDIFactory;
import com.evlavex.cdi.newlife.ClassAnalyzer;
import com.evlavex.graph.Graph;
import com.evlavex.graph.Node;
import com.evlavex.utils.string.EvlavexFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Main {

    /**
     * Default jar to analyze, used by main only when no command-line argument is given.
     */
    private static final String JAR = "/home/user/Dropbox/EvlaVex/Projects/EvlaVexOpt/target/optimization-1.0-SNAPSHOT.jar";
    /**
     * File read by getImplementations, one "class : class" pair per line.
     */
    private static final String IMPLEMENTATIONS 
            = "/home/user/Dropbox/WorkingOn/SourceCode/Library/implementations.txt";
    /**
     * A trimmed line starting with this prefix is skipped by getImplementations.
     */
    private static final String COMMENT = "#";
    /**
     * The first occurrence splits a line into key class name (left) and value class name (right).
     */
    private static final String DELIMITER = ":";

    /**
     * Extracts an HashMap of the interfaces and Objects defined in a file.
     * @param fileImplementations A file.
     * @return An HashMap.
     * @throws FileNotFoundException
     * @throws IOException
     * @throws ClassNotFoundException 
     */
    private static HashMap<Class, Class> getImplementations(File fileImplementations) 
            throws FileNotFoundException, IOException, ClassNotFoundException {
        // Keys are unique, so if two lines name the same first class, the later line's second
        // class replaces the earlier one.
        HashMap<Class, Class> implementations = new HashMap<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileImplementations)))) {
            String strLine;
            while ((strLine = br.readLine()) != null) {
                // Trimming first lets blank or indented comment lines be skipped by the checks
                // below.
                strLine = strLine.trim();
                if (strLine.isEmpty()) {
                    continue;
                }
                if (strLine.startsWith(COMMENT)) {
                    continue;
                }
                // A non-comment line without ":" gives -1 here, so substring(0, -1) throws
                // StringIndexOutOfBoundsException and reading stops.
                int indexDelimiter = strLine.indexOf(DELIMITER);
                String class1 = strLine.substring(0, indexDelimiter).trim();
                String class2 = strLine.substring(indexDelimiter + 1).trim();
                // Both names must resolve through Class.forName, otherwise ClassNotFoundException
                // propagates and no map is returned.
                Class c1 = Class.forName(class1);
                Class c2 = Class.forName(class2);
                implementations.put(c1, c2);
            }
        }
        return implementations;
    }

    /**
     * Gets a List<Node> of the nodes that need to be configured after an
     * analysis considering an implementation.
     *
     * @param nodesToConfigure A List of Nodes to configure.
     * @param implementations An HashMap of the known implementations.
     * @return A List of Node.
     */
    public static List<Node<Class>> getNodesToConfigureAfterImplementations(List<Node<Class>> nodesToConfigure,
            HashMap<Class, Class> implementations) {
        // Keeps the input order and only the nodes whose data class is not a key of
        // implementations. For example, with nodes [A, B] and map {A -> AImpl}, only B is
        // returned.
        List<Node<Class>> newNodes = new ArrayList<>();
        for (Node<Class> node : nodesToConfigure) {
            Class aClass = node.getData();
            if (!implementations.containsKey(aClass)) {
                newNodes.add(node);
            }
        }
        return newNodes;
    }

    /**
     * Returns the number of Implementations for each Node.
     *
     * @param analyzer A ConfigurationAnalyzer.
     * @param nodesToConfigure A List<Node>.
     * @return An int[].
     */
    public static int[] getNumberOfImplementations(ConfigurationAnalyzer analyzer, List<Node<Class>> nodesToConfigure) {
        // variants[i] holds the count for nodesToConfigure.get(i), so the result has the list's
        // size and order; an empty list gives an empty array.
        int variants[] = new int[nodesToConfigure.size()];
        for (int i = 0; i < nodesToConfigure.size(); i++) {
            Node node = nodesToConfigure.get(i);
            int implementations = analyzer.getNumberOfImplementations(node);
            variants[i] = implementations;
        }
        return variants;
    }

    /**
     * Shows the nodes of a tree
     *
     * @param analyzer A ConfigurationAnalyzer that gives the graph and the tree
     * to represent.
     */
    public static void showTree(ConfigurationAnalyzer analyzer) {
        // An empty highlight list makes every node print in lower case.
        showTree(analyzer, new ArrayList<>());
    }

    /**
     * Shows the nodes of a tree
     *
     * @param analyzer A ConfigurationAnalyzer that gives the graph and the tree
     * to represent.
     * @param nodesToShow A List of nodes to highlight. These nodes are
     * displayed in UpperCase. The rest are displayed in lowecase.
     */
    public static void showTree(ConfigurationAnalyzer analyzer, List<Node<Class>> nodesToShow) {
        Node<Class> root = analyzer.getRoot();
        // Used as a stack with index 0 as its top, giving a depth-first pre-order walk from the
        // root.
        ArrayList<Node<Class>> stack = new ArrayList<>();
        stack.add(root);
        int nodesToConfigure = 0;
        while (!stack.isEmpty()) {
            // Pops the top node, which is the next node in pre-order.
            Node<Class> sourceNode = stack.remove(0);
            int implementations = analyzer.getNumberOfImplementations(sourceNode);
            // One tab per tree level indents each node under its parent.
            for (int i = 0; i < sourceNode.getLevel(); i++) {
                System.out.print("\t");
            }
            if (sourceNode.hasParent()) {
                Node<Class> parent = sourceNode.getParent();
                // Position of this node among its parent's children, printed before the node id.
                // The root has no parent, so it skips this column.
                int indexOfChild = parent.getIndexOfChild(sourceNode);
                System.out.print(EvlavexFormatter.getFormat(indexOfChild, 5) + " ");
            }
            System.out.print(EvlavexFormatter.getFormat(sourceNode.getId(), 5) + " ");
            // Membership uses List.contains, so it depends on Node's equals.
            if (nodesToShow.contains(sourceNode)) {
                System.out.print(sourceNode.getData().toString().toUpperCase());
                nodesToConfigure++;
            } else {
                System.out.print(sourceNode.getData().toString().toLowerCase());
            }
            System.out.print(" (" + implementations + ") ");
            // getChildren returns the child count here, which also bounds the loop below.
            System.out.print(" (" + sourceNode.getChildren() + ") ");
            if (sourceNode.getParent() != null) {
                System.out.print("Parent Method: " + sourceNode.getInfoParent());
            }
            System.out.println();
            ArrayList<Node<Class>> newNodes = new ArrayList<>();
            for (int i = 0; i < sourceNode.getChildren(); i++) {
                Node<Class> child = sourceNode.getChild(i);
                newNodes.add(child);
            }
            // Pushing the children in reverse order onto the front leaves child 0 on top. With
            // children [c0, c1, c2], the stack becomes c0, c1, c2, and then the rest, so c0 and
            // its subtree print before c1.
            for (int i = newNodes.size() - 1; i >= 0; i--) {
                Node<Class> node = newNodes.get(i);
                stack.add(0, node);
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws IOException, FileNotFoundException, ClassNotFoundException {

        CDIFactory factory = new CDIFactory();
        // The first argument, if present, replaces the default jar path.
        factory.setJarFilePath(args.length > 0 ? args[0] : JAR);
        // Sets the class set read on the next line; getClasses returns null before this call.
        factory.analyze();
        
        System.out.println("# Classes: " + factory.getClasses().size());
        factory.getClasses().stream().forEach((node) -> {
            System.out.println(node);
        });
        
        Set<Class> classesInJar = factory.getClasses();
        ClassAnalyzer classAnalyzer = new ClassAnalyzer();
        // ClassAnalyzer works on the same set the factory holds.
        classAnalyzer.setClasses(classesInJar);
        
        System.out.println("===================================================");
        System.out.println("Generating Nodes:");
        System.out.println("===================================================");
        // Nodes must exist before completeNodes links their children.
        classAnalyzer.generateNodes();
        System.out.println("# Nodes: " + classAnalyzer.getNodes().size());
        classAnalyzer.getNodes().stream().forEach((node) -> {
            System.out.println(node);
        });
        

        System.out.println("===================================================");
        System.out.println("Generating Children:");
        System.out.println("===================================================");
        classAnalyzer.completeNodes();


        System.out.println("===================================================");
        System.out.println("Identifying Dependencies:");
        System.out.println("===================================================");

        // Runs after completeNodes so that dependencies can be found over the completed nodes.
        classAnalyzer.identifyDependencies();

        System.out.println("===================================================");
        System.out.println("Classifying Nodes:");
        System.out.println("===================================================");
        
        classAnalyzer.classifyNodes();

        // Read after classifyNodes so the graph reflects all four analysis steps.
        Graph<Class, Method> dependencies = classAnalyzer.getGraphDependencies();

        System.out.println(dependencies);
        
        // Maps each unique edge key to its number of alternatives.
        HashMap<String, Integer> unique = classAnalyzer.getUniqueEdges();
        System.out.println("# Unique nodes (" + unique.size() + "):");
        
        // Starts at 1, the neutral value for a product, so an empty map gives 1 combination.
        long combinations = 1; 
        Iterator<String> iterator = unique.keySet().iterator();
        while (iterator.hasNext()) {
            String method = iterator.next();
            int alternatives = unique.get(method);
            System.out.println(method + " -> " + alternatives);
            
            //Las posibilidades seran el producto de las alternativas
            combinations *= alternatives;
        }
        
        System.out.println("# Combinations: " + combinations);
        
        
        
        System.exit(0);
        
        
        
        

        System.out.println("# Lost nodes: " + classAnalyzer.getLost().size());
        classAnalyzer.getLost().stream().forEach((node) -> {
            System.out.println(node);
        });
        
        System.out.println("# Configured: " + classAnalyzer.getConfigured().size());
        classAnalyzer.getConfigured().stream().forEach((node) -> {
            System.out.println(node);
        });
        
        System.out.println("# NonConfigured: " + classAnalyzer.getNonConfigured().size());
        classAnalyzer.getNonConfigured().stream().forEach((node) -> {
            System.out.println(node);
        });
        
        System.out.println("# Primitives: " + classAnalyzer.getPrimitives().size());
        classAnalyzer.getPrimitives().stream().forEach((node) -> {
            System.out.println(node);
        });
        
        System.exit(0);
        
        
        GraphRepresenter definer = new GraphRepresenter(Main.class);
        definer.analyze();
        
        Graph graph = definer.getGraph();
        
        System.out.println();
        System.out.println();
        System.out.println();

        System.out.println("# Graph of classes:");
        System.out.println(graph);
        
        //Los tipos de Clases que posiblemente serán asignadas a 
        //las intefaces tendran valores
        System.out.println("# Implementations from File:");
        HashMap<Class, Class> implementations = getImplementations(new File(IMPLEMENTATIONS));
        Iterator<Class> keys = implementations.keySet().iterator();
        while (keys.hasNext()) {
            Class key = keys.next();
            Class implementation = implementations.get(key);
            System.out.println("\t" + key + " -> " + implementation);
        }

        ConfigurationAnalyzer analyzer = new ConfigurationAnalyzer(graph, Main.class);
        //Mapeo el conjunto de Nodes de cada clase a sus Ids.
        analyzer.class_IdNode = definer.class_IdNode;
        analyzer.generateReferenceTree();

        System.out.println("# Reference Tree:");
        showTree(analyzer);

        System.out.println("# Realizando análisis:");
        analyzer.analyze();

        List<Node<Class>> lost = analyzer.getLost();
        List<Node<Class>> nodesConfigured = analyzer.getConfigured();
        List<Node<Class>> nodesToConfigure = analyzer.getNonConfigured(); 
        List<Node<Class>> nodesPrimitives = analyzer.getPrimitives(); 

        System.out.println("# Lost implementations:");
        showTree(analyzer, lost);
        System.out.println("\t==> Nodes: " + lost.size());
        for (Node<Class> node : lost){
            System.out.println("\t\t" + node.getData() + " -> " + lost.contains(node));
        }
        
        System.out.println("# Configured Nodes:");
        showTree(analyzer, nodesConfigured);
        System.out.println("\t==> Nodes: " + nodesConfigured.size());

        System.out.println("# Nodes to Configure:");
        showTree(analyzer, nodesToConfigure);
        System.out.println("\t==> Nodes: " + nodesToConfigure.size());
        
        System.out.println("# Primitives:");
        showTree(analyzer, nodesPrimitives);
        System.out.println("\t==> Nodes: " + nodesPrimitives.size());

        analyzer.summary();
    }
}
