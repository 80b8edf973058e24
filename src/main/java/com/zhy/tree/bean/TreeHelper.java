package com.zhy.tree.bean;

import com.zhy.bean.SelPersonBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the tree from flat id/pId entries and lists the nodes to show.
 */
public class TreeHelper {

	/**
	 * All nodes in display order: each root (an entry whose pId is its own id or names no entry),
	 * then its subtree, children in input order. Nodes above defaultExpandLevel start expanded
	 * (1: the roots are open, so their children show). An entry repeating an id is dropped.
	 */
	public static List<Node> getSortedNodes(List<? extends SelPersonBean> datas, int defaultExpandLevel) {
		Map<String, Node> byId = new LinkedHashMap<String, Node>();
		for (SelPersonBean bean : datas) {
			if (!byId.containsKey(bean.getId())) {
				byId.put(bean.getId(), new Node(bean.getId(), bean.getpId(), bean.getName(), bean.getType()));
			}
		}
		List<Node> roots = new ArrayList<Node>();
		for (Node node : byId.values()) {
			Node parent = node.getId().equals(node.getpId()) ? null : byId.get(node.getpId());
			if (parent == null) {
				roots.add(node);
			} else {
				node.setParent(parent);
				parent.getChildren().add(node);
			}
		}
		List<Node> result = new ArrayList<Node>();
		for (Node root : roots) {
			addNode(result, root, defaultExpandLevel);
		}
		return result;
	}

	private static void addNode(List<Node> result, Node node, int defaultExpandLevel) {
		result.add(node);
		if (node.getLevel() < defaultExpandLevel) {
			node.setExpand(true);
		}
		for (Node child : node.getChildren()) {
			addNode(result, child, defaultExpandLevel);
		}
	}

	/** The nodes that are shown: roots, and nodes whose ancestors are all expanded. */
	public static List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isVisible()) {
				result.add(node);
			}
		}
		return result;
	}
}
