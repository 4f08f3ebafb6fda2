package com.evlavex.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a graph or of a tree: its data, its parent with the info that labels the link to it,
 * and its children. Every node gets an id unique in the run, so that tree nodes that belong to no
 * graph can be told apart too.
 */
public class Node<T> {
    private static int nextId = 0;

    private final int id;
    private final T data;
    private Node<T> parent;
    private Object infoParent;
    private final List<Node<T>> children;

    public Node(T data) {
        this.id = nextId++;
        this.data = data;
        this.children = new ArrayList<> ();
    }

    public int getId() {
        return this.id;
    }

    public T getData() {
        return this.data;
    }

    public Node<T> getParent() {
        return this.parent;
    }

    public void setParent(Node<T> parent) {
        this.parent = parent;
    }

    public boolean hasParent() {
        return this.parent != null;
    }

    public Object getInfoParent() {
        return this.infoParent;
    }

    public void setParentInfo(Object infoParent) {
        this.infoParent = infoParent;
    }

    public void addChild(Node<T> child) {
        this.children.add(child);
    }

    /**
     * The info labels the link, so it is kept on the child as its parent info.
     */
    public void addChild(Node<T> child, Object info) {
        this.addChild(child);
        child.setParentInfo(info);
    }

    /**
     * Returns the number of children; getChild gives each of them.
     */
    public int getChildren() {
        return this.children.size();
    }

    public Node<T> getChild(int index) {
        return this.children.get(index);
    }

    public int getIndexOfChild(Node<T> child) {
        return this.children.indexOf(child);
    }

    /**
     * 0 for a node with no parent, one more than its parent's otherwise.
     */
    public int getLevel() {
        return this.hasParent() ? this.parent.getLevel() + 1 : 0;
    }

    @Override
    public String toString() {
        return this.id + ": " + this.data;
    }
}
