/*
 * Shows the workstation screen: a grid of top-level apps whose definitions come from a per-company
 * JSON menu stored in the local menu table, plus a fixed driving-record entry appended in code.
 * Each onStart reloads that JSON into array, sizes popupWindow to match and fills the main grid
 * through loadWorkView. Tapping a main-grid cell either opens a native screen (entries flagged
 * apponly) or builds a popup of titled three-column sub-grids from the entry's menu.button list.
 * Tapping a sub-grid item checks login and network, then parses its key to choose between a native
 * screen, a web page in WebActivity or an under-construction toast.
 */
package com.dorredor.moa.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.change.skin.annotation.ChangeSkinUtils;
import com.dorredor.moa.BaseFragment;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.activity.ActivitySystemSetting;
import com.dorredor.moa.adapter.SecondMenuAdapter;
import com.dorredor.moa.beans.Menu;
import com.dorredor.moa.beans.SecondMenuItem;
import com.dorredor.moa.company.WebActivity;
import com.dorredor.moa.db.DBManagerMenu;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.utils.NetUtils;
import com.dorredor.moa.view.MyGridViewNoTouch;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作台界面
 */
public class WorkStationFragment2 extends BaseFragment {

	View view;
	ImageView right;
	@ChangeSkin(name = "bg_new.png")
	@ViewInject(R.id.fragPanel)
	public LinearLayout fragPanel;
	private Context mAppContext;

    /**
     * Sized to the length of array in initData so each tappable index has a slot;
     * createPopupWindow reads the slot for the tapped index and builds a popup only when it is
     * null.
     */
    private PopupWindow[] popupWindow;// 弹出窗口
    Menu menu = null;
    /**
     * Holds the stored menu entries plus the appended driving-record entry; createPopupWindow
     * indexes it by the main grid position, so it is rebuilt together with the grid.
     */
    JSONArray array =null;
	/**
	 * Created in onCreateView, which the fragment lifecycle runs before onStart, so initData can
	 * use it.
	 */
	DBManagerMenu manager;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_workstation, container,false);
		init(view);
		right = (ImageView) view.findViewById(R.id.rightImage);
		right.setBackgroundDrawable(ChangeSkinUtils.getAssetBit(getActivity(), "set_icon.png"));
		right.setOnClickListener(this);
		// A View keeps a single click listener, so this one replaces the fragment set just above
		// and taps on the icon open the settings screen.
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActivitySystemSetting.class);
				startActivity(intent);
			}
		});
		setSkin();
		// Application context used later by loadWorkView for the main grid's adapter.
		mAppContext = inflater.getContext().getApplicationContext();

		manager = new DBManagerMenu(getActivity());
		return view;
	}


	/**
	 * Rebuilds the menu data from storage; if the stored menu string is malformed, the
	 * JSONException is caught, popupWindow is not reallocated and the grid keeps its previous
	 * contents.
	 */
	private void initData(){

		setFragTitle("工作台");// 设置标题
		setLeftBtn("");
        try {
            // If the company id is empty in memory, the one saved at login is read back before the
            // menu table is queried.
            if (TextUtils.isEmpty(CommonData.companyId)) {
                CommonData.companyId =AndroidUtils.getIns().getSP(getActivity(), CommonData.SAVE_companyId_KEY);
            }
            // With no stored row for the company, array starts empty and the grid shows only the
            // driving-record entry.
            menu = manager.getItem(CommonData.companyId);
            if(menu != null){
                array = new JSONArray(menu.getMenu());
            } else {
                array = new JSONArray();
            }

            // 添加行车记录
            JSONObject obj = new JSONObject();
            // The apponly flag sends this entry past the popup: createPopupWindow jumps straight
            // to the screen named by func, here car.
            obj.put("apponly", "1");
            obj.put("func", "car");
            obj.put("appName", "行车记录");
            array.put(obj);
            // Sized after the append so the last grid position also has a slot.
            popupWindow = new PopupWindow[array.length()];
            loadWorkView(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs again whenever the fragment returns, and each run reloads the menu from
		// storage; the isAdded check keeps getActivity non-null for initData.
		if (isAdded()) {
			initData();
		}
	}


	/**
	 * 点击工作台中的菜单项
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent,view,position,id);

        // Taps reported by a MyGridViewNoTouch open no popup; for the main grid, position is used
        // directly as the index into array.
        if (parent instanceof GridView && !(parent instanceof MyGridViewNoTouch)) {
			createPopupWindow(position);
		}

	}

	private void createPopupWindow(int index){
		ViewGroup contentView = (ViewGroup) LayoutInflater.from(getActivity())
				.inflate(R.layout.popup_window, null);

		try {
            PopupWindow popup = popupWindow[index];
            if(popup == null){
                JSONObject m = array.getJSONObject(index);
                // Entries without apponly must carry appName and a menu object with a button
                // array; a missing key throws JSONException, caught below, and no popup appears.
                if(!m.has("apponly")){
                    setPopTitle(contentView, m.getString("appName"));

                    JSONObject menu = m.getJSONObject("menu");
                    JSONArray buttons = menu.getJSONArray("button");
                    int button_len = buttons.length();
                    // The fixed table bounds the input: a fourth button or a sixth sub-button
                    // throws ArrayIndexOutOfBoundsException, which the catch below swallows, so no
                    // popup is shown.
                    String[][] strs = new String[3][5];// 3组  每组5个
                    ArrayList<SecondMenuItem> list = new ArrayList<SecondMenuItem>(); // 显示数据的集合

                    for(int i=0; i< button_len; i++){
                        JSONObject button = buttons.getJSONObject(i);
                        strs[i][0] = button.getString("name");
                        if(button.has("sub_button")){
                            JSONArray sub_buttons = button.getJSONArray("sub_button");
                            for(int j=0; j< sub_buttons.length(); j++){
                                JSONObject sub_button = sub_buttons.getJSONObject(j);
                                // At j = 0 this overwrites the group name stored just above, so
                                // when sub-buttons exist strs[i][0] holds the first sub-button's
                                // name, and that is what addGvView receives.
                                strs[i][j] = sub_button.getString("name");
                                SecondMenuItem item = new SecondMenuItem();

                                item.setMenuTitle(strs[i][j]);// 设置标题
                                item.setUrl(sub_button.getString("url"));// 设置url
                                item.setKey(sub_button.getString("key"));// 设置key
                                list.add(item);
                            }
                        } else {
                            strs[i][0] = button.getString("name");

                            SecondMenuItem item = new SecondMenuItem();
                            item.setMenuTitle(strs[i][0]);// 设置标题
                            item.setUrl(button.getString("url"));// 设置url
                            item.setKey(button.getString("key"));// 设置key
                            list.add(item);
                        }

                        contentView.setBackgroundColor(getResources().getColor(R.color.popbg));// 设置背景颜色

                        // Each button adds three children in order: its name as a heading, a
                        // 1-pixel divider and a sub-grid.
                        TextView title = new TextView(getActivity());
                        LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        title_params.setMargins(20, 30, 0, 0);
                        title.setLayoutParams(title_params);
                        title.setText(button.getString("name"));
                        title.setTextColor(getResources().getColor(R.color.blue));
                        title.setTextSize(16);
                        contentView.addView(title);

                        View view = new View(getActivity());
                        LinearLayout.LayoutParams view_params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        view.setLayoutParams(view_params);
                        view.setBackgroundColor(getResources().getColor(R.color.list_gery_divider));
                        contentView.addView(view);

                        MyGridViewNoTouch gv = new MyGridViewNoTouch(getActivity());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        gv.setLayoutParams(params); // 设置GridView布局参数
                        gv.setGravity(Gravity.CENTER); // 位置居中
                        gv.setHorizontalSpacing(5);
                        gv.setNumColumns(3); // 三列
                        gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                        gv.setVerticalSpacing(15);
                        contentView.addView(addGvView(gv, strs[i][0], list));// 设置数据
                        // addGvView copies the items into its own list, so clearing here only
                        // readies list for the next button and does not empty the grid just added.
                        list.clear();
                    }

                    PopupWindow popup1 = new PopupWindow(contentView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
                    popup1.setContentView(contentView);
                    // 如果不使用BackgroundDrawable则点击外面和back键弹窗不会消失,必须为空白bitmap
                    popup1.setBackgroundDrawable(new BitmapDrawable());
                    // 以下两条语句则使点击着能够捕捉到外部事件，不然点击外部不会隐藏弹窗
                    popup1.setFocusable(true);
                    popup1.setOutsideTouchable(true);
                    // view here is the fragment's root field, because the divider variable of the
                    // same name is scoped to the loop; the popup is centred in that window.
                    popup1.showAtLocation(view, Gravity.CENTER, 0, 0);
                } else {
                    String apponly = m.getString("apponly");
                    // Only the value "1" acts; any other apponly value leaves the tap without
                    // effect.
                    if(apponly.equals("1")){
                        AndroidUtils.getIns().jumpToActivity(getActivity(), m.getString("func"));
                    }
                }
            }

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills gv with copies of the non-null items in menus and attaches the sub-item click
	 * handling; the copy keeps the adapter and listener on a list the caller is free to clear
	 * afterwards.
	 */
	private GridView addGvView(MyGridViewNoTouch gv, String title, List<SecondMenuItem> menus) {
		ArrayList<SecondMenuItem> lstImageItem = new ArrayList<SecondMenuItem>();
		SecondMenuItem map = new SecondMenuItem(title, "", 0, "", "", "");

        try {
            for(int i=0; i<menus.size(); i++){

                if(menus.get(i) == null){

                } else {
                    SecondMenuItem m = menus.get(i);

                    // Copies carry title, URL, key and company id; the icon fields are left blank
                    // and 0 for sub-menu items.
                    SecondMenuItem item = new SecondMenuItem(m.getMenuTitle(), "", 0, m.getUrl(), m.getKey(), m.getCompanyId());
                    lstImageItem.add(item);
                }
            }

            SecondMenuAdapter adapter = new SecondMenuAdapter(
                    getActivity(), lstImageItem);
            gv.setFocusable(false);
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Checks run in order: no logged-in user id shows the login toast, then no
                    // network shows the network toast, and only then is the key examined.
                    if (TextUtils.isEmpty(CommonData.userId)) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.need2Login), Toast.LENGTH_SHORT).show();
                    } else if(! NetUtils.isNetworkConnected(getActivity())){
                        Toast.makeText(getActivity(),getResources().getString(R.string.needNet), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent inte = new Intent();
                        inte.setClass(getActivity(), WebActivity.class);
                        inte.putExtra("FLAG_WEB", "FLAG_WEB_VISIT");

                        // position indexes lstImageItem, the same list the adapter shows, so null
                        // items skipped above do not shift it.
                        String key = lstImageItem.get(position).getKey();

                        // key 形如 "func_phone:type"
                        if (!TextUtils.isEmpty(key) && !key.equals("null") && key.contains("_phone:")) {
                            // For key "mail_phone:app" the split at the first "_phone:" gives func
                            // "mail" and type "app"; a key that is empty, the text "null" or lacks
                            // the marker leaves the tap without effect.
                            String type = key.substring(key.indexOf("_phone:") + "_phone:".length(), key.length());
                            String func = key.substring(0, key.indexOf("_phone:"));

                            // "pc" and "all" go on to open the URL in WebActivity. "app" opens a
                            // screen directly, "none" shows the under-construction toast, and
                            // unknown types do nothing.
                            switch (type) {
                                case "pc": // pc

                                    break;
                                case "app": // app
                                    AndroidUtils.getIns().jumpToActivity(getActivity(), func);
                                    return;
                                case "all":
                                    break;
                                case "none": // 未建设
                                    AndroidUtils.getIns().showToast("正在建设中...", getActivity());
                                    return;
                                default:
                                    return;
                            }

                            // Reached only for types pc and all; func is not used on this path.
                            String url = lstImageItem.get(position).getUrl();
                            String title = lstImageItem.get(position).getMenuTitle();

                            // A stored URL may be empty or the text "null"; both show the
                            // under-construction toast instead of opening WebActivity.
                            if (TextUtils.isEmpty(url) || url.equals("null")) {
                                AndroidUtils.getIns().showToast("正在建设中...", getActivity());
                            } else {
                                // WebActivity receives FLAG_WEB_VISIT, url and title as extras.
                                inte.putExtra("url", url);
                                inte.putExtra("title", title);
                                startActivity(inte);
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }



		return gv;
	}

    /**************************************************  设置Title  ***************************************************/
	private void setPopTitle(ViewGroup contentView, String title) {
		TextView tvPopTitle = (TextView)contentView.findViewById(R.id.tvPopTitle);
		tvPopTitle.setText(title);

		ImageView ivPopTitle = (ImageView) contentView.findViewById(R.id.ivPopTitle);
		ImageLoader.getInstance().displayImage("assets://" + ChangeSkinUtils.getAssetBitName(getActivity(), "tanchu.png"), ivPopTitle);
	}

    /**************************************************  展示主菜单  ***************************************************/
	private void loadWorkView(JSONArray array) {
        // Entries without appName get no cell, and a JSON error mid-loop keeps the cells built so
        // far; either way the grid still receives an adapter.
        ArrayList<SecondMenuItem> lstImageItem = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).has("appName")) {
                    // Every main cell uses the same icon asset, workstation_staff.png.
                    SecondMenuItem item = new SecondMenuItem(array.getJSONObject(i).getString("appName"), "workstation_staff.png", 0, "", "", "");
                    lstImageItem.add(item);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        SecondMenuAdapter adapter = new SecondMenuAdapter(mAppContext, lstImageItem);
        gridView.setAdapter(adapter);// 配置适配器
        // Routes main-grid taps to this fragment's onItemClick, which opens the popup or native
        // screen for that position.
        gridView.setOnItemClickListener(this);

	}

    @Override
    public void atferChange() {
        // Loads set_icon.png again through ChangeSkinUtils, matching what onCreateView sets on the
        // same view.
        right.setBackground(ChangeSkinUtils.getAssetBit(getActivity(), "set_icon.png"));

    }

}
