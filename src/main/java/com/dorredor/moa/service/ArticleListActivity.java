/*
 * Lists the article titles from the msg extra and opens a tapped article in WebActivity. onCreate
 * parses the JSON array into articles and titles in the same order, so a list position indexes
 * articles directly. A missing or malformed extra is caught, and the lists keep whatever was
 * parsed before the error, possibly nothing. onItemClick turns the stored url into a notice
 * address with MessageListActivity.noticeUrl and starts WebActivity in notice mode.
 */
package com.dorredor.moa.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.R;
import com.dorredor.moa.company.WebActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The articles of one push message (extra "msg", a JSON array of {"title", "url"}); a tap opens the
 * article's page as MessageListActivity opens a message with a single article.
 */
public class ArticleListActivity extends BaseActivity implements OnItemClickListener {

	private List<JSONObject> articles = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_article_list);
		init();
		setFragTitle("通知消息", "返回", "");

		List<String> titles = new ArrayList<String>();
		try {
			JSONArray jsons = new JSONArray(getIntent().getStringExtra("msg"));
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject object = jsons.getJSONObject(i);
				articles.add(object);
				// optString yields an empty title when one is missing, so each row still lines up
				// with its article.
				titles.add(object.optString("title"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.article_list_item, R.id.title, titles));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// getString throws for an article without a url, and noticeUrl can throw on encoding.
			// Both are caught, and the tap then does nothing.
			String url = MessageListActivity.noticeUrl(articles.get(position).getString("url"));
			Intent i = new Intent();
			i.putExtra("FLAG_WEB", "notice");
			i.putExtra("NOTICE_url", url);
			i.setClass(this, WebActivity.class);
			startActivity(i);
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
