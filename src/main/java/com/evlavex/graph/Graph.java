package com.evlavex.graph;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A directed graph whose nodes are kept under their ids and whose edges are kept per source node,
 * in the order added.
 */
public class Graph<N, E> {
    private final Map<Integer, Node<N>> nodes;
    private final Map<Integer, List<Edge<E>>> edges;

    public Graph() {
        this.nodes = new LinkedHashMap<> ();
        this.edges = new LinkedHashMap<> ();
    }

    public int addNode(Node<N> node) {
        this.nodes.put(node.getId(), node);
        return node.getId();
    }

    public Node<N> getNode(int id) {
        return this.nodes.get(id);
    }

    public void addEdge(Edge<E> edge) {
        this.edges.computeIfAbsent(edge.getNode1(), id -> new ArrayList<> ()).add(edge);
    }

    /**
     * The edges leaving the node, in the order added; empty when there are none.
     */
    public List<Edge<E>> adjEdges(int id) {
        return this.edges.getOrDefault(id, new ArrayList<> ());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("# Nodes: " + this.nodes.size() + "\n");
        for (Node<N> node : this.nodes.values()) {
            text.append("\t").append(node).append("\n");
        }
        text.append("# Edges:\n");
        for (List<Edge<E>> adjacent : this.edges.values()) {
            for (Edge<E> edge : adjacent) {
                text.append("\t").append(edge).append("\n");
            }
        }
        return text.toString();
    }
}
