/*
 * Holds a row's four text views so a recycled row can reuse them.
 */
package com.dorredor.moa.mywork.adapter;

import android.widget.TextView;

class ViewHolder{
	TextView tvTitle;
	TextView tvPerson;
	TextView tvDate;
	TextView tvDateFeed;
}
