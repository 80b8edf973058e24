/*
 * Runs a two-grid editor for channels. Tapping an item takes it out of its grid's list, flips its
 * selected flag and appends it to the other list, then both grids redraw. Leaving through back or
 * the title button writes both lists through ChannelSetting2, but only after a move, and always
 * returns RESULT_OK.
 */
package com.example.slidingmenuwangyi.addmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.adapter.CommonAdapter;
import com.dorredor.moa.inter.IOnLeftBtn;
import com.dorredor.moa.utils.ChannelSetting2;
import com.example.slidingmenuwangyi.bean.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道管理：上面是用户的频道(extra "userlist")，下面是更多频道(extra "nlist")；点一个频道就移到另一边。
 * 离开时把选中状态存入 table_diyicon 并返回 RESULT_OK。
 */
public class ChannelActivity2 extends BaseActivity implements AdapterView.OnItemClickListener {

	GridView userGridView;
	GridView otherGridView;
	ArrayList<ChannelItem> userList;
	ArrayList<ChannelItem> otherList;
	ChannelAdapter userAdapter;
	ChannelAdapter otherAdapter;
	/** 是否移动过频道 */
	boolean changed = false;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channel);
		init();
		setFragTitle("频道管理", "返回", "");
		setOnLeftClick(new IOnLeftBtn() {
			@Override
			public void OnLeftBtn() {
				onBackPressed();
			}
		});

		// The casts are unchecked, so a list holding another type would only fail later, when
		// getView casts an element.
		userList = (ArrayList<ChannelItem>) getIntent().getSerializableExtra("userlist");
		otherList = (ArrayList<ChannelItem>) getIntent().getSerializableExtra("nlist");
		// A missing extra yields null; an empty list keeps the adapters and the click handler
		// working.
		if (userList == null) {
			userList = new ArrayList<ChannelItem>();
		}
		if (otherList == null) {
			otherList = new ArrayList<ChannelItem>();
		}
		userGridView = (GridView) findViewById(R.id.userGridView);
		otherGridView = (GridView) findViewById(R.id.otherGridView);
		userAdapter = new ChannelAdapter(userList);
		otherAdapter = new ChannelAdapter(otherList);
		userGridView.setAdapter(userAdapter);
		otherGridView.setAdapter(otherAdapter);
		userGridView.setOnItemClickListener(this);
		otherGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent tells which grid was tapped. For example, with userList [A, B, C], tapping
		// position 1 moves B to the end of otherList and leaves [A, C].
		if (parent == userGridView) {
			ChannelItem item = userList.remove(position);
			item.setSelected(CommonData.MenuNonSelected);
			otherList.add(item);
		} else {
			ChannelItem item = otherList.remove(position);
			item.setSelected(CommonData.MenuSelected);
			userList.add(item);
		}
		// The changed flag decides whether onBackPressed writes anything.
		changed = true;
		userAdapter.notifyDataSetChanged();
		otherAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		if (changed) {
			saveChannel();
		}
		// The result has to be set before super.onBackPressed finishes the activity, or it is not
		// delivered.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * 按 id 更新各频道的选中状态(其余各列不变)
	 */
	private void saveChannel() {
		ChannelSetting2 setting = new ChannelSetting2(this);
		// Both lists are written because an item moved either way carries its new flag in
		// whichever list now holds it.
		setting.updateChannelList(userList);
		setting.updateChannelList(otherList);
	}

	private class ChannelAdapter extends CommonAdapter {

		ChannelAdapter(List<ChannelItem> list) {
			super(ChannelActivity2.this, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, so only its text is set. Passing false gives the row its
			// grid's layout params without attaching it.
			if (convertView == null) {
				convertView = LayoutInflater.from(con).inflate(R.layout.channel_item, parent, false);
			}
			ChannelItem item = (ChannelItem) objList.get(position);
			((TextView) convertView.findViewById(R.id.text_item)).setText(item.getName());
			return convertView;
		}
	}
}
