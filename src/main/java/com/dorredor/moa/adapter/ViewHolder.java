package com.dorredor.moa.adapter;

import android.widget.ImageView;
import android.widget.TextView;

 /**
  * Holds the title, icon and count views of one SecondMenuAdapter grid cell.
  */
 class ViewHolder {
	TextView tvTitle; 
	ImageView tvIcon;
	TextView tvNum;
  
};
