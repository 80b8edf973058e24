/*
 * Shows the company's personalized menu as a grid. Each time the fragment resumes, it loads the
 * selected and non-selected channel lists for CommonData.companyId, turns the selected ones into
 * grid items and shows a prompt when none are selected. The add button sends both lists to
 * ChannelActivity2 and, on an OK result, refills them from the database. Tapping a grid item
 * checks login and network, then reads the item's key to open a web page, jump to a named activity
 * or show an under-construction toast.
 */
package com.dorredor.moa.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.moa.BaseFragment;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.adapter.SecondMenuAdapter;
import com.dorredor.moa.beans.SecondMenuItem;
import com.dorredor.moa.company.WebActivity;
import com.dorredor.moa.db.DBManager;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.ChannelSetting;
import com.dorredor.moa.utils.ChannelSetting2;
import com.dorredor.moa.utils.NetUtils;
import com.example.slidingmenuwangyi.addmenu.ChannelActivity2;
import com.example.slidingmenuwangyi.bean.ChannelItem;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 个性化Fragment
 */
public class MyDiyFragment2 extends BaseFragment {

	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static int request_diyicon = 2000;
	SecondMenuAdapter adapter;
	private Context mAppContext;

	ImageView right;
	/**
	 * Selected channels: replaced in initData, cleared and refilled in onActivityResult, and sent
	 * to ChannelActivity2 as "userlist".
	 */
	ArrayList<ChannelItem> diylist = new ArrayList<>();
	/**
	 * Non-selected channels, kept alongside diylist and sent to ChannelActivity2 as "nlist".
	 */
	ArrayList<ChannelItem> nlist = new ArrayList<>();
	ImageView ivPrompt;
	RelativeLayout rlPrompt;
	ChannelSetting setting;
	@ChangeSkin(name = "bg_new.png")
	@ViewInject(R.id.fragPanel)
	public LinearLayout fragPanel;

	/**
	 * Grid items built from diylist; onItemClick looks items up by adapter position, so this list
	 * must stay in the adapter's order.
	 */
	ArrayList<SecondMenuItem> lstImageItem;

	/**
	 * Instance flag, so checkUpdate runs on the first onCreateView of this fragment object only,
	 * not each time its view is recreated.
	 */
	boolean isCheck = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_my_diy, container, false);
		init(v);
		// loadWorkView builds the adapter with this application context; it first runs from
		// onResume, after this assignment.
		mAppContext = inflater.getContext().getApplicationContext();
		right = (ImageView) v.findViewById(R.id.rightImage);

		Drawable left = ChangeSkinUtils.getAssetBit(getActivity(),
				"add.png");
		right.setBackgroundDrawable(left);
		// A View keeps one click listener, so the anonymous listener set next replaces this one.
		right.setOnClickListener(this);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ChannelActivity2.class);
				Bundle bundle = new Bundle();
				// The lists go into the intent serialized; the edited result is read back from the
				// database in onActivityResult, not from these objects.
				bundle.putSerializable("userlist", diylist);
				bundle.putSerializable("nlist", nlist);
				intent.putExtras(bundle);
				startActivityForResult(intent, request_diyicon);
			}
		});
		ivPrompt = (ImageView) v.findViewById(R.id.ivPrompt);
		rlPrompt = (RelativeLayout) v.findViewById(R.id.rlPrompt);

		setFragTitle("个性化");
		setLeftBtn("");
		if (isCheck) {
			checkUpdate();
			isCheck = false;
		}
		setSkin();
		return v;
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		// initData needs getActivity() for DBManager, settings and image loading, so it runs only
		// while the fragment is attached.
		if (isAdded()) {
			initData();
		} 

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == request_diyicon) {
			// Only an OK result refreshes; a cancelled ChannelActivity2 leaves both lists as they
			// were.
			if (resultCode == Activity.RESULT_OK) {
				DBManager dbManager = new DBManager(getActivity());
				Cursor c = dbManager.queryTheCursor(CommonData.MenuSelected, CommonData.companyId);
				Cursor nc = dbManager.queryTheCursor(CommonData.MenuNonSelected, CommonData.companyId);
				// Cleared before reading so rows are not appended to stale entries; this method
				// refills the lists only and leaves the grid to be rebuilt by initData.
				diylist.clear();
				nlist.clear();
				try {
					if (c.moveToFirst()) {
						// Walks the cursor by its count, mapping the id, name, orderId, selected,
						// url, key and companyId columns of each row onto a ChannelItem.
						for (int i = 0; i < c.getCount(); i++) {
							ChannelItem item = new ChannelItem();
							item.setId(c.getInt(c.getColumnIndex("id")));
							item.setName(c.getString(c.getColumnIndex("name")));
							item.setOrderId(c.getInt(c
									.getColumnIndex("orderId")));
							item.setSelected(c.getInt(c
									.getColumnIndex("selected")));
							item.setUrl(c.getString(c.getColumnIndex("url")));
							item.setKey(c.getString(c.getColumnIndex("key")));
							item.setCompanyId(c.getString(c
									.getColumnIndex("companyId")));

							diylist.add(item);
							c.moveToNext();
						}

					}
					if (nc.moveToFirst()) {

						for (int i = 0; i < nc.getCount(); i++) {
							ChannelItem item = new ChannelItem();
							item.setId(nc.getInt(nc.getColumnIndex("id")));
							item.setName(nc.getString(nc.getColumnIndex("name")));
							item.setOrderId(nc.getInt(nc
									.getColumnIndex("orderId")));
							item.setSelected(nc.getInt(nc
									.getColumnIndex("selected")));
							item.setUrl(nc.getString(nc.getColumnIndex("url")));
							item.setKey(nc.getString(nc.getColumnIndex("key")));
							item.setCompanyId(nc.getString(nc
									.getColumnIndex("companyId")));

							nlist.add(item);
							nc.moveToNext();
						}

					} 
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Both cursors are closed even when reading a row throws.
					c.close();
					nc.close();
				}
			}

		}
	}

	/**
	 * 根据频道列表生成菜单项并绑定到九宫格
	 */
	private void loadWorkView(ArrayList<ChannelItem> list) {
		// A fresh list and adapter are built on every call, so the grid is replaced as a whole
		// rather than updated.
		lstImageItem = new ArrayList<SecondMenuItem>();
		lstImageItem.clear();
		for (int i = 0; i < list.size(); i++) {
			SecondMenuItem item = new SecondMenuItem();
			item.setId(list.get(i).getId());
			// Count and icon are 0 and the text background is 1 for every item; only id, title,
			// url, key and companyId come from the channel.
			item.setMenuNum(0);
			item.setMenuIcon(0);
			item.setMenuTitle(list.get(i).getName());
			item.setTxtBackground(1);
			item.setUrl((list.get(i).getUrl()));
			item.setKey(list.get(i).getKey());
			item.setCompanyId(list.get(i).getCompanyId());
			lstImageItem.add(item);
		}

		adapter = new SecondMenuAdapter(mAppContext, lstImageItem);
		gridView.setAdapter(adapter);
		// Taps are handled by this fragment's onItemClick.
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// Login is checked first, then the network; either failing only shows a toast.
		if (TextUtils.isEmpty(CommonData.userId)) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.need2Login),
					Toast.LENGTH_SHORT).show();
		} else if (!NetUtils.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.needNet),
					Toast.LENGTH_SHORT).show();
		} else {
			SecondMenuItem app = lstImageItem.get(position);

			String url = app.getUrl();
			if (!TextUtils.isEmpty(url)) {
				// A literal "null" string marks an unfinished entry and shows the
				// under-construction toast; an empty url does nothing.
				if (url.equals("null")) {

					AndroidUtils.getIns().showToast("正在建设中...",
							getActivity());

				} else {
					Intent inte = new Intent();
					String key = lstImageItem.get(position).getKey();
					// An empty or "null" key does nothing, and so does a key without the "_phone:"
					// marker.
					if (TextUtils.isEmpty(key) || key.equals("null")) {

					} else {
						String phone = "_phone:";
						if (key.contains(phone)) {
							// Splits at the first "_phone:". For key "leave_phone:app", type is
							// "app" and func is "leave", which is passed to jumpToActivity; a type
							// outside the four cases does nothing.
							String type = key.substring(
									key.indexOf(phone) + phone.length(),
									key.length());
							String func = key.substring(0, key.indexOf(phone));
							switch (type) {
							case "all":
							case "pc":
								url = lstImageItem.get(position).getUrl();
								String title = lstImageItem.get(position)
										.getMenuTitle();
								if (TextUtils.isEmpty(url)
										|| url.equals("null")) {

									AndroidUtils.getIns().showToast(
											"正在建设中...", getActivity());

								} else {
									// "all" and "pc" open the url in WebActivity, titled with the
									// menu title.
									inte.setClass(getActivity(),
											WebActivity.class);
									inte.putExtra("FLAG_WEB",
											"FLAG_WEB_VISIT");
									inte.putExtra("url", url);
									inte.putExtra("title", title);
									startActivity(inte);
								}
								break;
							case "none":
								AndroidUtils.getIns().showToast("正在建设中...",
										getActivity());
								break;
							case "app":
								AndroidUtils.getIns().jumpToActivity(
										getActivity(), func);
								break;
							}
						}
					}
				}
			}
		}
	}

	private void initData() {
		AndroidUtils.getIns().getBP(getActivity(), "SAVE_firstIN_DB");

		setting = new ChannelSetting(getActivity());
		// The lists are cleared first, so an early return on a null companyId leaves them empty
		// while the grid keeps its last adapter.
		diylist.clear();
		nlist.clear();
		DBManager dbManager = new DBManager(getActivity());
		if (dbManager == null) {
			return;
		} else if (CommonData.companyId == null) {
			return;
		} else {
			// The cursors only gate the load: when the selected-menu cursor is non-null, both
			// lists come from ChannelSetting2 and the cursors are just closed.
			Cursor c = dbManager.queryTheCursor(CommonData.MenuSelected, CommonData.companyId);
			if (c != null) {
				
				nlist = new ArrayList<ChannelItem>();
				Cursor nc = dbManager.queryTheCursor(CommonData.MenuNonSelected, CommonData.companyId);
				try { 
						ChannelSetting2 setting = new ChannelSetting2(
								getActivity());
						diylist = setting.getChannelSelected(CommonData.MenuSelected);
						nlist = setting.getChannelSelected(CommonData.MenuNonSelected);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					c.close();
					nc.close();
				}

				// The prompt image is loaded from assets under the current skin's file name.
				ImageLoader
						.getInstance()
						.displayImage(
								"assets://"
										+ ChangeSkinUtils.getAssetBitName(
												getActivity(), "prompt.png"),
								ivPrompt);
				// The prompt shows only when no channel is selected; the grid is still rebuilt,
				// empty in that case.
				if (diylist.size() == 0) {
					rlPrompt.setVisibility(View.VISIBLE);
				} else {
					rlPrompt.setVisibility(View.GONE);
				}
				loadWorkView(diylist);
			}
		}

	}

	@Override
	public void atferChange() {
		// Called on a skin change to reload the prompt image under the new skin's asset name.
		ImageLoader.getInstance().displayImage(
				"assets://"
						+ ChangeSkinUtils.getAssetBitName(getActivity(),
								"prompt.png"), ivPrompt);
	}

}
