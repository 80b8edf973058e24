package com.zhy.tree.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the organisation tree: the entry's id, parent id, name and type, plus its place in the
 * tree (parent, children, expanded or not). A node without children is a leaf.
 */
public class Node {

	private String id;
	private String pId;
	private String name;
	private String type;
	private boolean expand;
	private Node parent;
	private List<Node> children = new ArrayList<Node>();

	public Node(String id, String pId, String name, String type) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getpId() {
		return pId;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public Node getParent() {
		return parent;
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
