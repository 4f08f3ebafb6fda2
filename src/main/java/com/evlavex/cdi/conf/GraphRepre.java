/*
 * Builds a class graph from startingClass with one node per class, recorded in class_IdNode, and
 * visits classes breadth-first from a queue. For each class, every setter's parameter types become
 * nodes, joined to it by edges that carry the setter Method. Subtypes are attached through the
 * nodes' parent and child links rather than as edges. A class is queued only when it first gets a
 * node, so each class is expanded once even when many setters or a cycle reach it. The resulting
 * graph and map have the shape that ConfigurationAnalyzer reads.
 */
package com.evlavex.cdi.conf;

import com.evlavex.graph.Edge;
import com.evlavex.graph.Graph;
import com.evlavex.graph.Node;
import com.evlavex.utils.reflections.EvlavexReflections;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.reflections.Reflections;
import org.reflections.util.ClasspathHelper;

public class GraphRepre {
    
    private final Reflections reflections;
    private final Graph graph;
    private final Class startingClass;
    
    private final Queue<Class> nonAnalyzed;
    private final Set<Class> analyzed;
    /**
     * Readable after analyze; holds the node id of every class that got a node, and is cleared at
     * the start of each run.
     */
    public final HashMap<Class, Integer> class_IdNode;
    
    public GraphRepre(Class startingClass) {
        this.reflections = new Reflections(ClasspathHelper.forJavaClassPath());
        this.graph = new Graph();
        this.startingClass = startingClass;
        this.nonAnalyzed = new LinkedList<> ();
        this.analyzed = new HashSet<> ();
        this.class_IdNode = new HashMap<> ();
    }
    
    /**
     * Maps each setter found by EvlavexReflections.getSetters to its parameter types in declared
     * order; as a HashMap, it gives analyze the setters, and so the edges, in no fixed order.
     */
    private HashMap<Method, List<Class>> getClassesInSetters(Class aClass) {
        HashMap<Method, List<Class>> methods = new HashMap<> ();

        ArrayList<Method> setters = EvlavexReflections.getSetters(aClass);
        for (Method setter : setters) {
            List<Class> ps = new ArrayList<> ();
            Class[] parameters = setter.getParameterTypes();
            ps.addAll(Arrays.asList(parameters));
            methods.put(setter, ps);
        }
        return methods;
    }
    
    private void addSubClasses(Node sourceNode) {
        Class sourceClass = (Class)sourceNode.getData();
        
        Set<Class> subclasses = reflections.getSubTypesOf(sourceClass);

        for (Class subClass : subclasses) {    
            // Below a class, only direct subclasses are kept; deeper ones are linked when their
            // own superclass is analyzed. Example: with B extends A and C extends B, C is skipped
            // under A and attached under B. Below an interface, every returned subtype is kept.
            if (!sourceClass.isInterface()) {
                if (!subClass.getSuperclass().equals(sourceClass)) {
                    System.out.println("\t\tDESCARTADA: " + subClass + " -> " + subClass.getSuperclass());
                    continue;
                }
            }
            
            // A subtype that already has a node, as a parameter or under another type, keeps it.
            Integer targetId = this.class_IdNode.get(subClass);
            if (targetId == null) {
                targetId = this.graph.addNode(new Node(subClass));
                this.class_IdNode.put(subClass, targetId);
                this.nonAnalyzed.add(subClass);
            }

            Node targetNode = this.graph.getNode(targetId);
            // A class that is a subtype of several analyzed types is added as a child of each, and
            // setParent is called with each of them in turn.
            targetNode.setParent(sourceNode);
            sourceNode.addChild(targetNode);
            System.out.println("\tImplementation: " + subClass + " -> " + subClass.getSuperclass());
        }
    }
    
    public Graph getGraph() {
        return this.graph;
    }
    
    /**
     * Clears the queue, visited set and map but not the graph, so a second call adds a new start
     * node to the same graph.
     */
    public void analyze() {      
        this.nonAnalyzed.clear();
        this.analyzed.clear();
        this.class_IdNode.clear();
        
        int sourceId = this.graph.addNode(new Node(this.startingClass));
        
        this.nonAnalyzed.add(this.startingClass);
        this.class_IdNode.put(this.startingClass, sourceId);

        while (!this.nonAnalyzed.isEmpty()) {
            Class sourceClass = this.nonAnalyzed.poll();
            sourceId = this.class_IdNode.get(sourceClass);

            Node sourceNode = this.graph.getNode(sourceId);
            
            if (analyzed.contains(sourceClass)) {
                System.out.println("#\t\t\t\t\t" + sourceClass + " -> has been analyzed");
            } else {
                System.out.println("# " + sourceClass + ": " + sourceClass.isPrimitive());

                HashMap<Method, List<Class>> setters = getClassesInSetters(sourceClass);                    

                Iterator<Method> iterator = setters.keySet().iterator();
                while (iterator.hasNext()) {
                    Method setter = iterator.next();
                    
                    // Setters whose name contains referencesolver, in any letter case, are left
                    // out of the graph.
                    if (setter.getName().toLowerCase().contains("referencesolver")) {
                        continue;
                    }

                    System.out.println("\tMethod: " + setter);
                    List<Class> classesParameters = setters.get(setter);
                    for (Class classParameter : classesParameters) {
                        System.out.println("\t\tParameter: " + classParameter);

                        Integer targetId = class_IdNode.get(classParameter);
                        if (targetId == null) {
                            targetId = graph.addNode(new Node(classParameter));
                            class_IdNode.put(classParameter, targetId);
                            nonAnalyzed.add(classParameter);
                        }
                        // A setter with two parameters gives two edges from this class that carry
                        // the same Method; a parameter type repeated in one setter gives two edges
                        // to the same node.
                        graph.addEdge(new Edge(sourceId, targetId, setter));
                    }
                }

                this.addSubClasses(sourceNode);  
        
                this.analyzed.add(sourceClass);                
            }
        }                
    }

}
