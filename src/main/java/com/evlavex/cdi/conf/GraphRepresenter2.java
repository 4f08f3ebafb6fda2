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
import java.util.List;
import java.util.Set;

import org.reflections.Reflections;
import org.reflections.util.ClasspathHelper;

/**
 * Like GraphRepresenter, but no node is ever reused. Every parameter or subtype occurrence gets a
 * fresh node and is queued again, so a type used in two places is analyzed twice. A type is not
 * analyzed again below itself, so a cycle of setters ends.
 */
public class GraphRepresenter2 {
    
    private final Reflections reflections;
    private final Graph graph;
    private final Class startingClass;
    
    /**
     * This list, idsToAnalyze and pathsToAnalyze run in parallel. The same index in all three
     * refers to one pending node, so entries must be added and removed together. A path holds the
     * types that the pending node was reached through.
     */
    private final List<Class> classesToAnalyze;
    private final List<Integer> idsToAnalyze;
    private final List<Set<Class>> pathsToAnalyze;
    
    public GraphRepresenter2(Class startingClass) {
        this.reflections = new Reflections(ClasspathHelper.forJavaClassPath());
        this.graph = new Graph();
        this.startingClass = startingClass;
        this.classesToAnalyze = new ArrayList<> ();
        this.idsToAnalyze = new ArrayList<> ();
        this.pathsToAnalyze = new ArrayList<> ();
    }
    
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
    
    public Graph getGraph() {
        return this.graph;
    }
    
    public void analyze() {
        this.classesToAnalyze.clear();
        this.idsToAnalyze.clear();
        this.pathsToAnalyze.clear();

        int sourceId = this.graph.addNode(new Node(this.startingClass));
        
        this.classesToAnalyze.add(this.startingClass);
        this.idsToAnalyze.add(sourceId);
        this.pathsToAnalyze.add(new HashSet<> ());

        while (!this.classesToAnalyze.isEmpty()) {
            Class sourceClass = this.classesToAnalyze.remove(0);
            sourceId = this.idsToAnalyze.remove(0);
            Set<Class> path = new HashSet<> (this.pathsToAnalyze.remove(0));
            Node sourceNode = this.graph.getNode(sourceId);
            
            // A type already on its own path keeps its node but is not expanded again.
            if (!path.add(sourceClass)) {
                continue;
            }
            
            System.out.println("# " + sourceClass + ": " + sourceClass.isPrimitive());
            
            HashMap<Method, List<Class>> setters = this.getClassesInSetters(sourceClass);
                           
            Iterator<Method> iterator = setters.keySet().iterator();
            while (iterator.hasNext()) {
                Method setter = iterator.next();

                // Setters whose lower-cased name contains "referencesolver" add no nodes or edges.
                if (setter.getName().toLowerCase().contains("referencesolver")) {
                    continue;
                }
                
                System.out.println("\tMethod: " + setter);
                List<Class> classesInSetter = setters.get(setter);
                for (Class classInSetter : classesInSetter) {
                    System.out.println("\t\tParameter: " + classInSetter);
                    
                    // There is no lookup of an existing node here. A type used by two setters gets
                    // two separate nodes.
                    int targetId = this.graph.addNode(new Node(classInSetter));
                    this.classesToAnalyze.add(classInSetter);
                    
                    this.idsToAnalyze.add(targetId);
                    this.pathsToAnalyze.add(path);
                    
                    this.graph.addEdge(new Edge(sourceId, targetId, setter));
                }                         
            }
            
            Set<Class> subclasses = this.reflections.getSubTypesOf(sourceClass);
            
            // Every subtype Reflections reports, direct or indirect, becomes a child node. This
            // differs from GraphRepresenter, which keeps only the direct subclasses of a class.
            for (Class subClass : subclasses) {                             
                int targetId = this.graph.addNode(new Node(subClass));
                this.classesToAnalyze.add(subClass);

                this.idsToAnalyze.add(targetId);
                this.pathsToAnalyze.add(path);
        
                Node targetNode = this.graph.getNode(targetId);
                targetNode.setParent(sourceNode);
                sourceNode.addChild(targetNode);
                System.out.println("\tSubclass: " + subClass);
            }
        }                
    }

}
