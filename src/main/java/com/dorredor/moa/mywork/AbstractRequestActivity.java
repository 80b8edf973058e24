package com.dorredor.moa.mywork;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorredor.moa.BaseActivity;
import com.dorredor.moa.R;
import com.zhy.tree_view.SelPersonActivity;

/**
 * Base of the request forms: the approver row. A tap on sel_person_who opens the organisation tree
 * (SelPersonActivity); the person picked there is kept in selName / selId (sent as nextPerson) and
 * shown in sel_person_who.
 */
public abstract class AbstractRequestActivity extends BaseActivity {

	/** The chosen approver; empty until one is picked. */
	String selName = "";
	String selId = "";
	TextView tvSelPersonWho;

	@Override
	public void init() {
		super.init();
		tvSelPersonWho = (TextView) findViewById(R.id.sel_person_who);
		tvSelPersonWho.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sel_person_who) {
			startActivityForResult(new Intent(this, SelPersonActivity.class), SelPersonActivity.FLAG_SEL_PERSON);
		} else {
			super.onClick(v);
		}
	}

	/** SelPersonActivity answers with result code 0 and the name and id extras. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SelPersonActivity.FLAG_SEL_PERSON && data != null
				&& data.hasExtra(SelPersonActivity.INTENT_FLAG_SEL_PERSON_ID)) {
			selName = data.getStringExtra(SelPersonActivity.INTENT_FLAG_SEL_PERSON);
			selId = data.getStringExtra(SelPersonActivity.INTENT_FLAG_SEL_PERSON_ID);
			tvSelPersonWho.setText(selName);
		}
	}
}
