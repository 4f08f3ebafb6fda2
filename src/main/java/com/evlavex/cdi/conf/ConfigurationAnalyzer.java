/*
 * Builds a tree of setter references from startingClass over a class graph. It then sorts the
 * tree's nodes into four lists by how many subtypes Reflections finds on the class path for each
 * node's class. generateReferenceTree must run first, with class_IdNode already assigned. analyze
 * then refills lost, configured, nonConfigured and primitives, which the getters return and
 * summary prints. Every traversal shares one stack list and clears it at its start, so no two
 * traversals may run at the same time or nest.
 */
package com.evlavex.cdi.conf;

import com.evlavex.graph.Edge;
import com.evlavex.graph.Graph;
import com.evlavex.graph.Node;
import com.evlavex.utils.string.EvlavexFormatter;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.reflections.Reflections;
import org.reflections.util.ClasspathHelper;

public class ConfigurationAnalyzer {
    /**
     * Scans the URLs of the Java class path; every subtype count and alternative set below comes
     * from its getSubTypesOf.
     */
    private final Reflections reflections;
    private final Graph graph;
    private final Class startingClass;
    /**
     * Work list shared by every traversal: removing from the front and appending at the back gives
     * breadth-first order, while generateReferenceTree inserts at the front for depth-first order.
     */
    private final List<Node> stack;
    /**
     * The constructor does not set this, so it must be assigned before generateReferenceTree; a
     * class in the graph without an entry fails there when the null lookup result is unboxed to
     * int.
     */
    public HashMap<Class, Integer> class_IdNode;
    
    /**
     * Null until generateReferenceTree runs; the four generate passes all start from it.
     */
    private Node<Class> rootTree;
    /**
     * After analyze, each tree node sits in exactly one of these lists: primitives for primitive
     * types, otherwise lost, configured or nonConfigured by the tests in their generate methods. A
     * class reached along several paths appears once per node.
     */
    private final List<Node<Class>> lost, configured, nonConfigured, primitives;
    
    public ConfigurationAnalyzer(Graph graph, Class startingClass) {
        this.reflections = new Reflections(ClasspathHelper.forJavaClassPath());
        this.graph = graph;
        this.startingClass = startingClass;
        this.stack = new LinkedList<> ();
        this.rootTree = null;
        this.lost = new ArrayList<> ();
        this.configured = new ArrayList<> ();
        this.nonConfigured = new ArrayList<> ();
        this.primitives = new ArrayList<> ();        
    }
    
    /**
     * Collects nodes whose class is an interface or abstract and has no subtype on the class path.
     * Example: an interface with no implementing class is lost; with one implementation it goes to
     * nonConfigured instead.
     */
    private void generateLostNodes() {
        this.lost.clear();
        this.stack.clear();
        this.stack.add(this.rootTree);
        while (!this.stack.isEmpty()) {
            Node<Class> sourceNode = this.stack.remove(0);
            Class sourceClass = sourceNode.getData();
            
            // A primitive node is neither classified nor expanded here; generatePrimitiveNodes
            // collects it.
            if (sourceClass.isPrimitive()) {
                continue;
            }
            
            int implementations = this.getNumberOfImplementations(sourceNode);
           
            if (implementations == 0 && (sourceClass.isInterface() || Modifier.isAbstract(sourceClass.getModifiers()))) {
                this.lost.add(sourceNode);                
            }            
            
            for (int i = 0; i < sourceNode.getChildren(); i++) {
                Node child = sourceNode.getChild(i);
                this.stack.add(child);
            }
        }        
    }

    /**
     * Collects concrete classes with no subtypes, whose only alternative is the class itself;
     * interfaces carry the abstract modifier and never land here.
     */
    private void generateConfiguredNodes() {
        this.configured.clear();
        this.stack.clear();
        this.stack.add(this.rootTree);
        while (!this.stack.isEmpty()) {
            Node<Class> sourceNode = this.stack.remove(0);
            Class sourceClass = sourceNode.getData();
            
            if (sourceClass.isPrimitive()) {
                continue;
            }
            
            int implementations = this.getNumberOfImplementations(sourceNode);
           
            if (!Modifier.isAbstract(sourceClass.getModifiers()) && implementations == 0) {
                this.configured.add(sourceNode);                
            }
            
            for (int i = 0; i < sourceNode.getChildren(); i++) {
                Node child = sourceNode.getChild(i);
                this.stack.add(child);
            }
        }
    }
    
    /**
     * Collects every non-primitive node whose class has at least one subtype, abstract or
     * concrete; getAlternatives lists the choices for such a node.
     */
    private void generateNonConfiguredNodes() {
        this.nonConfigured.clear();
        this.stack.clear();
        this.stack.add(this.rootTree);
        while (!this.stack.isEmpty()) {
            Node<Class> sourceNode = this.stack.remove(0);
            Class sourceClass = sourceNode.getData();
            
            if (sourceClass.isPrimitive()) {
                continue;
            }
            
            int implementations = this.getNumberOfImplementations(sourceNode);
           
            if (implementations > 0) {
                this.nonConfigured.add(sourceNode);                
            }
            
            for (int i = 0; i < sourceNode.getChildren(); i++) {
                Node child = sourceNode.getChild(i);
                this.stack.add(child);
            }
        }
    }

    /**
     * Collects primitive nodes without visiting their children while expanding every other node,
     * so it walks the same nodes as the other three passes.
     */
    private void generatePrimitiveNodes() {
        this.primitives.clear();
        this.stack.clear();
        this.stack.add(this.rootTree);
        while (!this.stack.isEmpty()) {
            Node<Class> sourceNode = this.stack.remove(0);
            Class sourceClass = sourceNode.getData();
            
            if (sourceClass.isPrimitive()) {
                this.primitives.add(sourceNode);
            } else {
                for (int i = 0; i < sourceNode.getChildren(); i++) {
                    Node child = sourceNode.getChild(i);
                    this.stack.add(child);
                }
            }
        }
    }

    /**
     * Each getter returns the live list, which the next analyze clears and refills.
     */
    public List<Node<Class>> getLost() {
        return this.lost;
    }
    
    public List<Node<Class>> getConfigured() {
        return configured;
    }

    public List<Node<Class>> getNonConfigured() {
        return nonConfigured;
    }

    public List<Node<Class>> getPrimitives() {
        return primitives;
    }
    
    /**
     * Returns the class itself unless it is abstract (interfaces count as abstract), plus every
     * subtype found, abstract ones included. Example: a concrete class with two subclasses gives
     * 3; an interface with one implementation gives 1.
     */
    public Set<Class> getAlternatives(Node<Class> node) {
        Class sourceClass = node.getData();
        
        Set<Class> alternatives = new HashSet<> ();
        
        if (!Modifier.isAbstract(sourceClass.getModifiers())) {
            alternatives.add(sourceClass);
        }
        
        Set<Class> subclasses = this.reflections.getSubTypesOf(sourceClass);
        for (Class c : subclasses) {
            alternatives.add(c);
        }
        
        return alternatives;
    }
    
    public int getNumberOfAlternatives(Node<Class> node) {
        return this.getAlternatives(node).size();
    }
    
    /**
     * Counts every subtype Reflections returns, abstract ones included; the three classifying
     * passes compare this number with zero.
     */
    public int getNumberOfImplementations(Node<Class> node) {
        Class sourceClass = node.getData();
        
        Set<Class> subclasses = this.reflections.getSubTypesOf(sourceClass);
        return subclasses.size();
    }
    
    public Node getRoot() {
        return this.rootTree;
    }
    
    /**
     * Runs the passes in sequence from rootTree; if generateReferenceTree has not run, the null
     * root is taken from the stack and getData fails. Each pass clears its own list first, so
     * analyze can be repeated after the tree is rebuilt.
     */
    public void analyze() {                
        this.generateLostNodes();
        this.generateConfiguredNodes();
        this.generateNonConfiguredNodes();
        this.generatePrimitiveNodes();
    }
    
    /**
     * Expands the setter edges of the graph into a tree, starting at startingClass. Every edge
     * produces a new Node, so a class reached through two setters appears twice. Subclass links
     * are not followed. A class that is already above a node is not expanded again there, so a
     * cycle of setters ends.
     */
    public void generateReferenceTree() {
        this.stack.clear();
        
        // The root carries startingClass but no parent or setter info.
        rootTree = new Node(this.startingClass);
        this.stack.add(rootTree);
        
        while (!this.stack.isEmpty()) {
            Node sourceNode = this.stack.remove(0);
            // The walk starts at the parent, so the node's class is compared only with classes
            // above it; a repeated class stays in the tree as a leaf, since it was already
            // attached to its parent.
            Node ancestor = sourceNode.getParent();
            while (ancestor != null && !ancestor.getData().equals(sourceNode.getData())) {
                ancestor = ancestor.getParent();
            }
            if (ancestor != null) {
                continue;
            }
            int idInGraph = this.class_IdNode.get(sourceNode.getData());
            List<Edge> adjacentClasses = graph.adjEdges(idInGraph);
            
            ArrayList<Node> newNodes = new ArrayList<> ();
            for (int i = 0; i < adjacentClasses.size(); i++) {
                Edge adj = adjacentClasses.get(i);
                Node node2 = this.graph.getNode(adj.getNode2());
                // Each edge's data is cast to Method, so every edge leaving a reached class must
                // carry its setter, as GraphRepre's edges do.
                Method method = (Method)adj.getData();
                // A fresh node wraps the target class, so tree nodes are never shared even when
                // graph nodes are; the setter is kept both as parent info and on the child link.
                Node newNode = new Node(node2.getData());
                newNode.setParent(sourceNode);
                newNode.setParentInfo(method);
                
                sourceNode.addChild(newNode, method);
                
                newNodes.add(newNode);
            }
            
            // Push children in reverse so they are visited in their original order (depth-first)
            for (int i = newNodes.size() - 1; i >= 0; i--) {
                Node node = newNodes.get(i);
                this.stack.add(0, node);
            }
        }
    }
    
    /**
     * Prints each list's size, then each node's formatted id and class; before analyze all four
     * counts are zero.
     */
    public void summary() {               
        System.out.println("# Lost:               " + this.lost.size());    
        for (Node<Class> node : this.lost) {
            System.out.println("\t" + EvlavexFormatter.getFormat(node.getId(), 5) + " " + node.getData());            
        }
        System.out.println("# Configured Nodes:   " + this.configured.size());
        for (Node<Class> node : this.configured) {
            System.out.println("\t" + EvlavexFormatter.getFormat(node.getId(), 5) + " " + node.getData());            
        }
        System.out.println("# Nodes to Configure: " + this.nonConfigured.size());
        for (Node<Class> node : this.nonConfigured) {
            System.out.println("\t" + EvlavexFormatter.getFormat(node.getId(), 5) + " " + node.getData());            
        }
        System.out.println("# Primitives:         " + this.primitives.size());
        for (Node<Class> node : this.primitives) {
            System.out.println("\t" + EvlavexFormatter.getFormat(node.getId(), 5) + " " + node.getData());            
        }
    }
}
