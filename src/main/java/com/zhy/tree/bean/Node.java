package com.zhy.tree.bean;

import com.zhy.bean.SelPersonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the organisation tree: the entry (id, parent id, name, type) plus its place in the tree
 * (parent, children, expanded or not). A node without children is a leaf.
 */
public class Node extends SelPersonBean {

	private boolean expand;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	public Node(String id, String pId, String name, String type) {
		super(id, pId, name, type);
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	/** 0 for a root, one more for each level below. */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpand() {
		return expand;
	}

	/** Collapsing a node collapses everything below it too. */
	public void setExpand(boolean expand) {
		this.expand = expand;
		if (!expand) {
			for (Node child : children) {
				child.setExpand(false);
			}
		}
	}

	/** True when every ancestor is expanded, so the node is shown. */
	public boolean isVisible() {
		return parent == null || (parent.isExpand() && parent.isVisible());
	}
}
