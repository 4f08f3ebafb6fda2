package com.evlavex.cdi.newlife;

import com.evlavex.graph.Edge;
import com.evlavex.graph.Graph;
import com.evlavex.graph.Node;
import com.evlavex.utils.reflections.EvlavexReflections;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the nodes of the classes loaded from a jar, links them to their subtypes and, through
 * their setters, to the types they depend on, and classifies them by the rules of
 * ConfigurationAnalyzer. The jar is not on the class path, so subtypes are looked for among the
 * loaded classes.
 */
public class ClassAnalyzer {
    private Set<Class> classes;
    private final List<Node<Class>> nodes;
    private final Graph<Class, Method> graphDependencies;
    private final HashMap<Class, Integer> class_IdNode;
    private final List<Node<Class>> lost, configured, nonConfigured, primitives;

    public ClassAnalyzer() {
        this.nodes = new ArrayList<> ();
        this.graphDependencies = new Graph<> ();
        this.class_IdNode = new HashMap<> ();
        this.lost = new ArrayList<> ();
        this.configured = new ArrayList<> ();
        this.nonConfigured = new ArrayList<> ();
        this.primitives = new ArrayList<> ();
    }

    public void setClasses(Set<Class> classes) {
        this.classes = classes;
    }

    public List<Node<Class>> getNodes() {
        return this.nodes;
    }

    public Graph<Class, Method> getGraphDependencies() {
        return this.graphDependencies;
    }

    public List<Node<Class>> getLost() {
        return this.lost;
    }

    public List<Node<Class>> getConfigured() {
        return this.configured;
    }

    public List<Node<Class>> getNonConfigured() {
        return this.nonConfigured;
    }

    public List<Node<Class>> getPrimitives() {
        return this.primitives;
    }

    /**
     * The loaded classes that extend or implement the given type, directly or not.
     */
    private Set<Class> getSubTypes(Class aClass) {
        Set<Class> subTypes = new HashSet<> ();
        for (Class candidate : this.classes) {
            if (candidate != aClass && aClass.isAssignableFrom(candidate)) {
                subTypes.add(candidate);
            }
        }
        return subTypes;
    }

    public void generateNodes() {
        this.nodes.clear();
        for (Class aClass : this.classes) {
            this.nodes.add(new Node<> (aClass));
        }
    }

    /**
     * A class keeps only its direct subclasses as children, an interface every subtype, as in
     * GraphRepresenter.addSubClasses.
     */
    public void completeNodes() {
        for (Node<Class> sourceNode : this.nodes) {
            Class sourceClass = sourceNode.getData();
            System.out.println("# " + sourceClass);
            Set<Class> subTypes = this.getSubTypes(sourceClass);
            for (Node<Class> targetNode : this.nodes) {
                Class subClass = targetNode.getData();
                if (!subTypes.contains(subClass)) {
                    continue;
                }
                if (sourceClass.isInterface() || subClass.getSuperclass().equals(sourceClass)) {
                    targetNode.setParent(sourceNode);
                    sourceNode.addChild(targetNode);
                    System.out.println("\tImplementation: " + subClass + " -> " + subClass.getSuperclass());
                } else {
                    System.out.println("\t\tDESCARTADA: " + subClass + " -> " + subClass.getSuperclass());
                }
            }
        }
    }

    /**
     * One edge per setter parameter, from the class's node to the parameter type's node. A type
     * that is not one of the classes gets one node, reused by every setter that takes it.
     */
    public void identifyDependencies() {
        for (Node<Class> node : this.nodes) {
            this.class_IdNode.put(node.getData(), this.graphDependencies.addNode(node));
        }
        for (Node<Class> node : this.nodes) {
            Class sourceClass = node.getData();
            System.out.println("# " + sourceClass);
            for (Method setter : EvlavexReflections.getSetters(sourceClass)) {
                if (setter.getName().toLowerCase().contains("referencesolver")) {
                    continue;
                }
                System.out.println("\tMethod: " + setter);
                for (Class parameter : setter.getParameterTypes()) {
                    System.out.println("\t\tParameter: " + parameter);
                    Integer targetId = this.class_IdNode.get(parameter);
                    if (targetId == null) {
                        targetId = this.graphDependencies.addNode(new Node<> (parameter));
                        this.class_IdNode.put(parameter, targetId);
                    }
                    this.graphDependencies.addEdge(new Edge<> (node.getId(), targetId, setter));
                }
            }
        }
    }

    /**
     * Sorts every node of the dependency graph as ConfigurationAnalyzer does: primitive; interface
     * or abstract class with no subtype (lost); concrete class with no subtype (configured); any
     * type with a subtype (to configure).
     */
    public void classifyNodes() {
        this.lost.clear();
        this.configured.clear();
        this.nonConfigured.clear();
        this.primitives.clear();
        for (Integer id : this.class_IdNode.values()) {
            Node<Class> node = this.graphDependencies.getNode(id);
            Class aClass = node.getData();
            if (aClass.isPrimitive()) {
                this.primitives.add(node);
            } else if (!this.getSubTypes(aClass).isEmpty()) {
                this.nonConfigured.add(node);
            } else if (Modifier.isAbstract(aClass.getModifiers())) {
                this.lost.add(node);
            } else {
                this.configured.add(node);
            }
        }
    }

    /**
     * The number of alternatives of each setter that takes a type to configure, keyed by the
     * setter so that one inherited by several classes counts once. Alternatives are counted as in
     * ConfigurationAnalyzer.getAlternatives; a setter with several such parameters gets their
     * product.
     */
    public HashMap<String, Integer> getUniqueEdges() {
        HashMap<String, Integer> unique = new HashMap<> ();
        for (Node<Class> node : this.nodes) {
            HashMap<String, Integer> setters = new HashMap<> ();
            for (Edge<Method> edge : this.graphDependencies.adjEdges(node.getId())) {
                Node<Class> target = this.graphDependencies.getNode(edge.getNode2());
                if (!this.nonConfigured.contains(target)) {
                    continue;
                }
                Class aClass = target.getData();
                int alternatives = this.getSubTypes(aClass).size() + (Modifier.isAbstract(aClass.getModifiers()) ? 0 : 1);
                setters.merge(edge.getData().toString(), alternatives, (a, b) -> a * b);
            }
            unique.putAll(setters);
        }
        return unique;
    }
}
