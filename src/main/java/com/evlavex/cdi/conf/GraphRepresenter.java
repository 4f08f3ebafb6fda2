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

/**
 * Clase encargada de generar un grafo para mostrar todos los atributos o componentes
 * que posee una clase. La implementación se realiza en base a una clase inicial como referencia.
 */
public class GraphRepresenter {
    /**
     * Reflections over the class path's URLs is used for every subtype lookup below.
     */
    private final Reflections reflections;
    private final Graph graph;
    private final Class startingClass; // clase de partida
    
    private final Queue<Class> nonAnalyzed;
    private final Set<Class> analyzed;
    public final HashMap<Class, Integer> class_IdNode;

    
    public GraphRepresenter(Class startingClass) {
        this.reflections = new Reflections(ClasspathHelper.forJavaClassPath());
        this.graph = new Graph();
        this.startingClass = startingClass;
        this.nonAnalyzed = new LinkedList<> ();
        this.analyzed = new HashSet<> ();
        this.class_IdNode = new HashMap<> ();
    }
    
    /**
     * Maps each setter to its parameter types in declaration order. The setters themselves are
     * kept in a HashMap, so edge order between runs is not fixed.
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
       
    /**
     * Agrega las subclases como hijos del nodo suministrado mediante la misma clase.
     * Por cada subclase se creará su nodo para posteriormente ser configurado.
     * @param sourceNode nodo que contiene la clase padre.
     */
    private void addSubClasses(Node sourceNode) {
        Class sourceClass = (Class)sourceNode.getData();
        
        // Se buscan todas las subclases de la clase del nodo suministrado
        Set<Class> subclasses = this.reflections.getSubTypesOf(sourceClass);
        
        // Se guardan las subclases para ser configuradas posteriormente        
        for (Class subClass : subclasses) {    
            // The superclass test is skipped for interfaces, since no implementing class has an
            // interface as its superclass. The || short-circuits, so getSuperclass is only
            // dereferenced when sourceClass is a class, whose subtypes are classes.
            if (sourceClass.isInterface() || (subClass.getSuperclass().equals(sourceClass))) {
                // A subtype that already has a node, as a parameter or under another type, keeps it.
                Integer targetId = this.class_IdNode.get(subClass);
                if (targetId == null) {
                    targetId = this.graph.addNode(new Node(subClass));
                    this.class_IdNode.put(subClass, targetId);
                    this.nonAnalyzed.add(subClass);
                }

                // Por cada nodo añadido se debe indicar 
                // que este es hijo de otro.
                Node targetNode = this.graph.getNode(targetId);
                targetNode.setParent(sourceNode);
                sourceNode.addChild(targetNode);
                
                System.out.println("\tImplementation: " + subClass + " -> " + subClass.getSuperclass());
            } else {
                System.out.println("\t\tDESCARTADA: " + subClass + " -> " + subClass.getSuperclass());
            }
        }
    }
    
    public Graph getGraph() {
        return this.graph;
    }
    
    /**
     * Breadth-first over classes, starting from startingClass. The graph is not cleared, so
     * calling this again adds a second set of nodes.
     */
    public void analyze() {
        // Se limpian las variables que almacenan el estado del análisis
        this.nonAnalyzed.clear();
        this.analyzed.clear();
        this.class_IdNode.clear();

        // guarda la primera clase
        int sourceId = this.graph.addNode(new Node(this.startingClass));
        
        // se añaden a las listas
        this.nonAnalyzed.add(this.startingClass);
        this.class_IdNode.put(this.startingClass, sourceId);

        while (!this.nonAnalyzed.isEmpty()) {
            Class sourceClass = this.nonAnalyzed.poll();
            sourceId = this.class_IdNode.get(sourceClass);
            Node sourceNode = this.graph.getNode(sourceId);

            // A class may be queued more than once, as a parameter and as a subtype. The analyzed
            // set keeps it from being expanded twice.
            if (this.analyzed.contains(sourceClass)) {
                System.out.println("#\t\t\t\t\t" + sourceClass + " -> has been analyzed");
            } else {
                System.out.println("# " + sourceClass + ": " + sourceClass.isPrimitive());

                // Se obtiene todos los datos que serán inyectados, ya que estos de igual 
                // manera deben ser configurados previamente a la clase inicial.
                HashMap<Method, List<Class>> setters = this.getClassesInSetters(sourceClass);                    

                Iterator<Method> iterator = setters.keySet().iterator();
                while (iterator.hasNext()) {
                    Method setter = iterator.next();
                    
                    // Setters whose lower-cased name contains "referencesolver" are skipped and
                    // add no edges.
                    if (setter.getName().toLowerCase().contains("referencesolver")) {
                        continue;
                    }

                    System.out.println("\tMethod: " + setter);
                    List<Class> classesParameters = setters.get(setter);
                    
                    for (Class classParameter : classesParameters) {
                        System.out.println("\t\tParameter: " + classParameter);

                        // An existing node is reused when one is found. A shared type therefore
                        // has one node and gets one incoming edge per setter parameter that uses
                        // it.
                        Integer targetId = this.class_IdNode.get(classParameter);
                        if (targetId == null) {
                            targetId = this.graph.addNode(new Node(classParameter));
                            this.class_IdNode.put(classParameter, targetId);
                            this.nonAnalyzed.add(classParameter);
                        }
                        this.graph.addEdge(new Edge(sourceId, targetId, setter));
                    }
                }

                this.addSubClasses(sourceNode);  
        
                this.analyzed.add(sourceClass);                
            }
        }                
    }

}
