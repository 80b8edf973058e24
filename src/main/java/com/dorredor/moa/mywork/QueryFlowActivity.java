/*
 * Lists approval flows in three pages (in progress, done, and record) inside a ViewPager, with
 * three tab labels above it. Selecting a page, by swiping or by tapping its tab, highlights that
 * tab, maps the page index to a status string and posts a request for that status. The JSON reply
 * is parsed into FlowItem objects that replace the contents of the matching list, and its adapter
 * is told to refresh. Only rows in the in-progress page react to taps, opening FlowDetailActivity
 * with the flow's id and kind.
 */
package com.dorredor.moa.mywork;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.mywork.adapter.QueryFlowAdapter;
import com.dorredor.moa.mywork.beans.FlowItem;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.AndroidUtils;
import com.dorredor.moa.view.CommonPageAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.query)
public class QueryFlowActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

    /**
     * These three values are sent to the server as the status parameter and also pick which list a
     * response fills.
     */
    public static final String DOING = "doing";
    public static final String DONE = "done";
    public static final String RECORD = "record";
    String status;
    ListView doingListView;
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;
    @ViewInject(R.id.tv_im_chats)
    private TextView tvChat;
    @ViewInject(R.id.tv_im_discover)
    private TextView tvDiscover;
    @ViewInject(R.id.tv_im_contact)
    private TextView tvContact;
    ListView doneListView;
    ListView recordListView;
    EditText etSearch;
    ImageView ivSearch;

    Activity activity;
    ArrayList<TextView> tvList;
    View view;

    ArrayList<View> viewList;
    /**
     * Each list is the very object its adapter was built with; responses clear and refill it
     * rather than assign a new list, so the adapter keeps seeing the data.
     */
    List<FlowItem> doingList = new ArrayList<FlowItem>();
    List<FlowItem> doneList = new ArrayList<FlowItem>();
    List<FlowItem> recordList = new ArrayList<FlowItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
        init();
        setFragTitle("审批记录", "返回", "");

        // This replacement happens before the done adapter is created on the line further down, so
        // that adapter and the response handler still share one list.
        doneList = new ArrayList<FlowItem>();

        doingListView = new ListView(this);
        doneListView = new ListView(this);
        recordListView = new ListView(this);

        QueryFlowAdapter adapter = new QueryFlowAdapter(this, doingList);
        doingListView.setAdapter(adapter);
        doneListView.setAdapter(new QueryFlowAdapter(this, doneList));
        recordListView.setAdapter(new QueryFlowAdapter(this, recordList));

        doingListView.setOnItemClickListener(this);
        viewList = new ArrayList<View>();

        // Insertion order fixes page indexes: 0 in progress, 1 done, 2 record, matching both
        // tvList and the status mapping in onPageSelected.
        viewList.add(doingListView);
        viewList.add(doneListView);
        viewList.add(recordListView);

        CommonPageAdapter adapterViewPager = new CommonPageAdapter(viewList);

        viewPager.setAdapter(adapterViewPager);
        viewPager.setOnPageChangeListener(this);

        tvChat.setOnClickListener(this);
        tvDiscover.setOnClickListener(this);
        tvContact.setOnClickListener(this);


        tvList = new ArrayList<TextView>();
        tvList.add(tvChat);
        tvList.add(tvDiscover);
        tvList.add(tvContact);

        viewPager.setCurrentItem(0);
        // The pager starts on page 0, so setCurrentItem(0) reports no selection: load it here.
        onPageSelected(0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * arg0 indexes tvList, so it must stay within the three pages; every tab is reset to the
     * unselected look before the chosen one is highlighted.
     */
    @Override
    public void onPageSelected(int arg0) {
        for (int i = 0; i < tvList.size(); i++) {
            tvList.get(i).setTextColor(Color.BLACK);
            tvList.get(i).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    R.drawable.unsel_title);
        }
        TextView tv = tvList.get(arg0);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.sel_title);
        tv.setTextColor(Color.BLUE);
        if (arg0 == 0) {
            status = DOING;
        } else if (arg0 == 1) {
            status = DONE;
        } else if (arg0 == 2) {
            status = RECORD;
        }
        startProgressDialog();
        queryFlow(status);

    }

    /**
     * The final parameter shadows the status field, so a reply that arrives after the user has
     * changed pages still fills the list it was requested for.
     */
    private void queryFlow(final String status) {
        startProgressDialog();
        HttpUtils utils = new HttpUtils();
        // Example: status "done" posts to the prefix plus "flowList.action?id=" followed by the
        // user id and "&status=done".
        utils.send(
                HttpRequest.HttpMethod.POST,
                CommonData.SERVER_MYWORK_PREFIX_URL + "flowList.action"
                        + "?id=" + CommonData.userId + "&status=" + status,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The progress dialog is closed first, so it disappears even when the body
                        // is empty or fails to parse.
                        dismissProgress();
                        String result = responseInfo.result;
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            // The body is passed through both AnalysisUtils steps before it is
                            // parsed as a JSON array.
                            result = AnalysisUtils.removeJsonP(result);
                            result = AnalysisUtils.analysis(result);
                            try {
                                JSONArray jsonarr = new JSONArray(result);
                                List<FlowItem> flowList = new ArrayList<FlowItem>();
                                for (int i = 0; i < jsonarr.length(); i++) {
                                    JSONObject jsonObj = jsonarr
                                            .getJSONObject(i);
                                    // getString throws if any of the six keys is missing, which
                                    // skips the whole reply and leaves the displayed list as it
                                    // was.
                                    FlowItem listItem = new FlowItem(jsonObj
                                            .getString("flowId"), jsonObj
                                            .getString("flowName"), jsonObj
                                            .getString("flowTime"), jsonObj
                                            .getString("flowEndTime"), jsonObj
                                            .getString("flowLaunch"), jsonObj
                                            .getString("flowKind"));
                                    flowList.add(listItem);
                                }
                                // The list is only touched after every element has parsed, so a
                                // partial reply never shows.
                                if (status.equals(DOING)) {
                                    doingList.clear();
                                    doingList.addAll(flowList);
                                    ((QueryFlowAdapter) doingListView.getAdapter()).notifyDataSetChanged();
                                } else if (status.equals(DONE)) {
                                    doneList.clear();
                                    doneList.addAll(flowList);
                                    ((QueryFlowAdapter) doneListView.getAdapter()).notifyDataSetChanged();
                                } else if (status.equals(RECORD)) {
                                    recordList.clear();
                                    recordList.addAll(flowList);
                                    ((QueryFlowAdapter) recordListView.getAdapter()).notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissProgress();
                        AndroidUtils.getIns().showToast("获取信息失败", QueryFlowActivity.this);
                    }
                });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The base class gets the click first; the tab cases then switch pages, and a page change
        // calls onPageSelected, which loads the data.
        super.onClick(v);
        switch (id) {
        case R.id.tv_im_chats:
            // Tapping the tab of the page already shown does not change the page, so ViewPager
            // reports no new selection and no reload happens.
            viewPager.setCurrentItem(0);
            break;
        case R.id.tv_im_discover:
            viewPager.setCurrentItem(1);
            break;
        case R.id.tv_im_contact:
            viewPager.setCurrentItem(2);
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Only doingListView has this listener, and the check keeps position pointing into
        // doingList.
        if (parent == doingListView) {

            Intent intent = new Intent(this, FlowDetailActivity.class);
            // The flow id and kind from the tapped row are the extras FlowDetailActivity reads
            // under its own keys.
            intent.putExtra(FlowDetailActivity.FLOW_ID, doingList.get(position).getFlowId());
            intent.putExtra(FlowDetailActivity.FLOW_KIND, doingList.get(position).getFlowKind());
            startActivity(intent);
        }

    }
}
