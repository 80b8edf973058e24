/*
 * Fills each row of the approver tree with an icon and a name. The base adapter picks the node for
 * each row and indents the row after this fills it.
 */
package com.zhy.tree_view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorredor.moa.R;
import com.zhy.bean.SelPersonBean;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;

import java.util.List;

/**
 * Rows of the approver tree (sel_person_view): an open/closed icon for nodes with children, none
 * for leaves, and the name.
 */
public class SimpleTreeAdapter<T extends SelPersonBean> extends TreeListViewAdapter<T> {

	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel) {
		super(mTree, context, datas, defaultExpandLevel);
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		// Reused rows are only refilled. Every branch below resets the icon so that a recycled row
		// shows no stale state.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sel_person_view, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
		TextView label = (TextView) convertView.findViewById(R.id.id_treenode_label);
		if (node.isLeaf()) {
			// INVISIBLE rather than GONE keeps the icon's space, so a leaf's name lines up with
			// its siblings' names.
			icon.setVisibility(View.INVISIBLE);
		} else {
			icon.setVisibility(View.VISIBLE);
			// The icon follows the expanded flag, which the base adapter flips on each click
			// before it redraws.
			icon.setImageResource(node.isExpand() ? R.drawable.tree_ex : R.drawable.tree_ec);
		}
		label.setText(node.getName());
		return convertView;
	}
}
