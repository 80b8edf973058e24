/*
 * Shows the organisation tree so the user can pick one person, and returns that person's name and
 * id to the caller as an activity result. Each onResume looks up the list view and loads the
 * nodes. If the shared CommonData.mDatas list exists but is empty, a GET request fills it through
 * onSucc before the adapter is built. Otherwise the adapter is built directly from that cached
 * list. Because the list is shared, later visits reuse nodes loaded earlier.
 */
package com.zhy.tree_view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorredor.change.skin.annotation.ChangeSkin;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.HttpActivity;
import com.dorredor.moa.R;
import com.dorredor.moa.utils.AnalysisUtils;
import com.dorredor.moa.utils.XJLogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zhy.bean.SelPersonBean;
import com.zhy.tree.bean.Node;
import com.zhy.tree.bean.TreeListViewAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity For Selecting Persons.
 *
 */
public class SelPersonActivity extends HttpActivity {
    public static final int FLAG_SEL_PERSON = 0;
    // Return Flag
    public static final String INTENT_FLAG_SEL_PERSON = "INTENT_FLAG_SEL_PERSON_NAME";
    /**
     * Extra key for the chosen node's id, read together with INTENT_FLAG_SEL_PERSON from the
     * result intent.
     */
    public static final String INTENT_FLAG_SEL_PERSON_ID = "INTENT_FLAG_SEL_PERSON_NAME_ID";

    @ViewInject(R.id.llPanel)
    @ChangeSkin(name = "bg_new.png")
    public LinearLayout llPanel;

    private ListView mTree;
    private TreeListViewAdapter<SelPersonBean> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sel_person);
        ViewUtils.inject(this);

        init();
        setFragTitle("选择人员", "返回", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up before initDatas because setListAdapter binds the adapter to this view.
        mTree = (ListView) findViewById(R.id.id_tree);

        initDatas();
    }

    /**
     * Init Data From Cache or Server
     */
    private void initDatas() {
        // Get Data
        if (CommonData.mDatas != null && CommonData.mDatas.size() == 0) {
            // Reached only when the shared list is non-null and empty; the request is keyed by the
            // current userId.
            String url = CommonData.SERVER_MYWORK_PREFIX_URL
                    + "getOrgAndPerson.action?" + "staffId="
                    + CommonData.userId;
            sendGetMethod(url);
        } else {
            setListAdapter();
        }
    }

    @Override
    public void onSucc(String pararmString) {
        // Strips the JSONP wrapper and extracts the payload before parsing; the progress dialog is
        // dismissed whatever the parse outcome.
        String jsonp = AnalysisUtils.removeJsonP(pararmString);
        String ret = AnalysisUtils.analysis(jsonp);
        dismissProgress();

        XJLogUtils.logE("ret=" + ret);
        try {
            JSONArray jarr = new JSONArray(ret);

            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jobT = jarr.getJSONObject(i);
                String pid = "";
                // A node without pId uses its own id as its parent id, e.g.
                // {"id":"7","name":"HQ","type":"org"} gets pid "7".
                if (!jobT.has("pId")) {
                    pid = jobT.getString("id");
                } else {
                    pid = jobT.getString("pId");
                }

                SelPersonBean bean = new SelPersonBean(jobT.getString("id"),
                        pid, jobT.getString("name"), jobT.getString("type"));

                // Appends to the shared cache, so beans parsed before a JSONException stay in the
                // list.
                CommonData.mDatas.add(bean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse error, so the tree shows whatever was added.
        setListAdapter();
    }

    /**
     * Set Tree List Adapter
     */
    private void setListAdapter() {
        try {
            // Builds the tree adapter over the shared list; a listener is attached before the
            // adapter is handed to mTree.
            mAdapter = new SimpleTreeAdapter<SelPersonBean>(mTree, this,
                    CommonData.mDatas, 1);

            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // if user click the leaf.
                    if (node.isLeaf()) {
                        // Only leaves with an empty type are accepted as people; typed leaves get
                        // an invalid-person toast.
                        if (TextUtils.isEmpty(node.getType())) {
                            // Picking the current staffId is refused, since the next approver may
                            // not be oneself.
                            if (node.getId().equals(CommonData.staffId)) {
                                Toast.makeText(getApplicationContext(),
                                        "下级审批人不可以指向自己.", Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                Intent inte = new Intent();
                                inte.putExtra(INTENT_FLAG_SEL_PERSON,
                                        node.getName());
                                inte.putExtra(INTENT_FLAG_SEL_PERSON_ID,
                                        node.getId());

                                // Result code 0 carries the name and id extras back to the caller
                                // when the activity finishes.
                                setResult(0, inte);
                                finish();
                            }
                        } else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    node.getName() + "不是有效人员",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even if adapter construction threw; mAdapter then keeps its previous value.
        mTree.setAdapter(mAdapter);
    }

    @Override
    public void onFail(String pararmString) {
        // Only a toast is shown; setListAdapter is not called, so the tree gets no adapter from
        // this load.
        Toast.makeText(getApplicationContext(), "获取组织机构失败.", Toast.LENGTH_LONG).show();
    }
}
