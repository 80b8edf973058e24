/*
 * Shows stored push messages in a pull-to-refresh list and lets the user turn those notices on or
 * off. onCreate loads every row from DBManagerMessage into mListItems. A pull starts GetDataTask,
 * which reads the database again off the main thread and refills that same list. A tap parses the
 * message text as a JSON array: several entries open ArticleListActivity, and a single entry opens
 * WebActivity on that entry's url after noticeUrl. The image at img_notification_on shows and
 * flips the SAVE_NOTIFICATION_ON preference, which NoticeUtils.sendNotice checks before posting.
 */
package com.dorredor.moa.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.R;
import com.dorredor.moa.adapter.MqttMessageAdapter;
import com.dorredor.moa.beans.MqttMessage;
import com.dorredor.moa.company.WebActivity;
import com.dorredor.moa.db.DBManagerMessage;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.view.pulltorefresh.library.PullToRefreshBase;
import com.dorredor.moa.view.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity implements OnItemClickListener {

	/**
	 * Holds the activity itself so the anonymous listener and GetDataTask can use it as their
	 * Context.
	 */
	Context context = this;

	private PullToRefreshListView mPullRefreshListView;
	private MqttMessageAdapter adapter;
	private ArrayList<MqttMessage> mListItems;
	ImageView img_notification_on;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_messagelist);
		init();

		setFragTitle("通知消息", "返回", "");
		img_notification_on = (ImageView) this.findViewById(R.id.img_notification_on);
		// Taps go to this class's onClick override, which calls BaseActivity's handler first.
		img_notification_on.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefresh);

		// Same preference key that onClick flips and NoticeUtils.sendNotice reads; the icon shown
		// here must match its stored value.
		boolean notification_on = AndroidUtils.getIns().getBP(getApplicationContext(), "SAVE_NOTIFICATION_ON");
		if (notification_on) {
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.toggle_me_on, img_notification_on);
		} else {
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.toggle_me_off, img_notification_on);
		}

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});

		// Add an end-of-list listener
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				Toast.makeText(MessageListActivity.this, "End of List!", Toast.LENGTH_SHORT).show();
			}
		});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);

		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);
		// ListView和Adapter绑定
		mListItems = new ArrayList<MqttMessage>();
		adapter = new MqttMessageAdapter(context, mListItems);
		DBManagerMessage dbManagerMessage = new DBManagerMessage(context);
		// The list is filled after the adapter was built from it. GetDataTask later clears and
		// refills this same object in place, so the field must not be pointed at a new list.
		mListItems.addAll(dbManagerMessage.query());
		actualListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent();
		// List positions are shifted by one here: position 1 reads mListItems[0].
		MqttMessage item = mListItems.get(position - 1);
		String msg = item.getMsg();
		try {
			// If the message is not a JSON array, is an empty array, or has an entry without
			// "url", the tap starts nothing.
			JSONArray jsons = new JSONArray(msg);
			if (jsons.length() > 1) {
				i.putExtra("msg", msg);
				i.setClass(context, ArticleListActivity.class);
				startActivity(i);
			} else if (jsons.length() == 1) {
				i.putExtra("FLAG_WEB", WebActivity.class);
				JSONObject object = jsons.getJSONObject(0);
				String url = noticeUrl(object.getString("url"));
				// This replaces the class put under the same key above, so WebActivity receives
				// "notice".
				i.putExtra("FLAG_WEB", "notice");
				i.putExtra("NOTICE_url", url);
				i.setClass(context, WebActivity.class);
				startActivity(i);
			}
		} catch (Exception e) {
		}
	}

	/** The address that WebActivity's "notice" page reads from an article's url (ArticleListActivity too). */
	static String noticeUrl(String url) throws UnsupportedEncodingException {
		// 微信授权链接只取 redirect_uri 之后的地址
		if (url.contains("open.weixin.qq.com")) {
			// If the url holds no "redirect_uri=", indexOf gives -1 and the cut starts at index 12
			// of the full url. For example, a value of "a%2Fb&state=1" after the marker becomes
			// "a/b&state=1".
			int redirect_uri = url.indexOf("redirect_uri=");
			// "redirect_uri=" is 13 characters long, so this keeps everything after it,
			// including any later parameters, percent-decoded.
			url = URLDecoder.decode(url.substring("redirect_uri=".length() + redirect_uri, url.length()), "UTF-8");
		}
		return url;
	}

	/**
	 * Runs on each pull: it waits one second, then returns a fresh query of all stored messages,
	 * or null if the sleep is interrupted.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<MqttMessage>> {

		@Override
		protected ArrayList<MqttMessage> doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
				DBManagerMessage dbManagerMessage = new DBManagerMessage(context);
				return dbManagerMessage.query();
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<MqttMessage> result) {
			// 列表数据只在主线程里换,随即通知列表
			if (result != null) {
				mListItems.clear();
				mListItems.addAll(result);
			}
			// Also runs when result is null, so the old rows stay and the refresh indicator still
			// stops.
			adapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_notification_on:
			// Reads the current value, then shows and saves its opposite. For example, when it is
			// true the off image is shown and false is stored, so the next NoticeUtils.sendNotice
			// posts nothing.
			boolean notification_on = AndroidUtils.getIns().getBP(getApplicationContext(), "SAVE_NOTIFICATION_ON");
			if (notification_on) {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.toggle_me_off, img_notification_on);
				AndroidUtils.getIns().saveBP(getApplicationContext(), "SAVE_NOTIFICATION_ON", false);
			} else {
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.toggle_me_on, img_notification_on);
				AndroidUtils.getIns().saveBP(getApplicationContext(), "SAVE_NOTIFICATION_ON", true);
			}
			break;
		default:
			break;
		}
	}

}
