/*
 * Builds grid cells for SecondMenuItem entries, reusing recycled cells through the ViewHolder
 * stored in each cell's tag. Each cell gets an icon from a resource id or else a named asset, a
 * title tinted with the color string in CommonData.curCol, an optional title background chosen by
 * txtBackground, and a count badge that appears only for positive counts.
 */
package com.dorredor.moa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.beans.SecondMenuItem;

import java.util.List;

public class SecondMenuAdapter extends CommonAdapter {

	public SecondMenuAdapter(Context con, List<?> objList) {
		super(con, objList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the root's layout parameters from grid_item are
			// not applied by inflate.
			convertView = inflater.inflate(R.layout.grid_item, null);	
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.ItemText);
			holder.tvIcon = (ImageView) convertView.findViewById(R.id.ItemImage);
			holder.tvNum = (TextView)convertView.findViewById(R.id.untreatNum);
			convertView.setTag(holder); 
		} else {
			holder = (ViewHolder) convertView.getTag();
		}     

		// The list must hold SecondMenuItem objects; any other element type throws
		// ClassCastException here.
		SecondMenuItem item = (SecondMenuItem) objList.get(position);
		
		////////////// 设置图标   //////////////////////////////////////////////////////////////
		int iconId = item.getMenuIcon();
		// A positive resource id takes priority; menuIcon 0, the value when no setter call gave
		// one, falls through to loading the asset named by iconName through ChangeSkinUtils.
		if (iconId > 0) {
			Drawable draw = con.getResources().getDrawable(iconId);
			holder.tvIcon.setImageDrawable(draw);
		} else {
			Drawable draw = ChangeSkinUtils.getAssetBit(con, item.getIconName());
			if (draw == null) {
				// When the asset lookup returns no drawable, the icon view is removed from the
				// layout instead of showing an empty image.
				holder.tvIcon.setVisibility(View.GONE);
			} else {
				holder.tvIcon.setImageDrawable(draw);	
			}	
		}	
		//////////////////  设置标题  ////////////////////////////////////////////////////////////
		holder.tvTitle.setTextColor(Color.parseColor(CommonData.curCol)); 
		holder.tvTitle.setText(item.getMenuTitle());
		
		//////////////////  设置标题背景  ///////////////////////////////////////////////////////
		if (item.getTxtBackground() == 0) {
			holder.tvTitle.setBackground(null);
		} else { 
			holder.tvTitle.setBackground(ChangeSkinUtils.getAssetBit(con, "bg_tit.png"));
		}
		//////////////////  设置 未处理数量  ///////////////////////////////////////////////////////
		if (item.getMenuNum() > 0) {
			holder.tvNum.setVisibility(View.VISIBLE);
			holder.tvNum.setText(""+item.getMenuNum());	
		} else {
			holder.tvNum.setVisibility(View.GONE);
		}
		
		return convertView;	
	}

}
