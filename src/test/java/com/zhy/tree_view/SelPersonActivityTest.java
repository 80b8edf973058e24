/*
 * Opens SelPersonActivity as a logged-in user with CommonData.mDatas emptied, waits for the
 * approver tree to fill, and taps departments and people by name. Picking the logged-in user gives
 * a toast and keeps the picker open. Picking anyone else finishes it with that person's name and
 * id in the result intent.
 */
package com.zhy.tree_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.zhy.tree.bean.Node;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The approver picker of the request forms, over getOrgAndPerson.action. */
public class SelPersonActivityTest extends AppTestCase {

    /** Taps the node called name in the picker's tree. */
    public static void tap(ListView tree, String name) {
        // Rows are matched by Node name in adapter order. The first match is clicked, with its
        // position passed as the row id too, so a repeated name resolves to the earliest row.
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            if (((Node) tree.getAdapter().getItem(i)).getName().equals(name)) {
                tree.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    @Test
    public void returnsThePersonPickedAndRefusesYourself() {
        loggedIn();
        CommonData.mDatas.clear();
        SelPersonActivity picker = Robolectric.buildActivity(SelPersonActivity.class).setup().get();
        ListView tree = picker.findViewById(R.id.id_tree);
        waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
        // Three rows before any tap: the company and its departments, no people yet.
        assertEquals("departments show under the company", 3, tree.getAdapter().getCount());

        tap(tree, "行政部");
        tap(tree, "张三");
        assertEquals("下级审批人不可以指向自己.", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        tap(tree, "技术部");
        tap(tree, "王五");
        assertTrue(picker.isFinishing());
        // 0 is the value of Activity.RESULT_CANCELED; the assertion checks the value the picker
        // set along with its result intent.
        assertEquals(0, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("王五", picked.getStringExtra(SelPersonActivity.INTENT_FLAG_SEL_PERSON));
        assertEquals("2003", picked.getStringExtra(SelPersonActivity.INTENT_FLAG_SEL_PERSON_ID));
    }
}
