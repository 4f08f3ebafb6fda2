/*
 * Holds one immutable link: Graph files it under node1 as its source, node2 is the target id, and
 * toString prints both ids and then the data, e.g. 3 -> 7 followed by a setter.
 */
package com.evlavex.graph;

/**
 * A directed edge between two node ids, carrying its data.
 */
public class Edge<E> {
    private final int node1;
    private final int node2;
    private final E data;

    public Edge(int node1, int node2, E data) {
        this.node1 = node1;
        this.node2 = node2;
        this.data = data;
    }

    public int getNode1() {
        return this.node1;
    }

    public int getNode2() {
        return this.node2;
    }

    public E getData() {
        return this.data;
    }

    @Override
    public String toString() {
        return this.node1 + " -> " + this.node2 + " : " + this.data;
    }
}
