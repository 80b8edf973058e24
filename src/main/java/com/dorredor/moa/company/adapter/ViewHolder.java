/*
 * Holds the four text views of one notice row, so getView can skip findViewById.
 */
package com.dorredor.moa.company.adapter;

import android.widget.TextView;

class ViewHolder {  
	TextView tvTitle;  
    TextView tvPerson;  
    TextView tvDate;
    TextView tvDateFeed;
}
