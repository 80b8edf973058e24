/*
 * Builds approver trees with TreeHelper.getSortedNodes from a fixed SelPersonBean list. It checks
 * their depth-first order, levels, and root and leaf flags, and which nodes filterVisibleNode
 * returns as expansion changes. With the 1 passed to getSortedNodes, the company shows its
 * departments while d1 stays closed. Collapsing the company then hides every descendant.
 */
package com.zhy.tree.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zhy.bean.SelPersonBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The approver tree built from the id/pId pairs of getOrgAndPerson.action. */
public class TreeHelperTest {

    /** Children may come before their parent; a root names itself as parent (SelPersonActivity). */
    private static List<SelPersonBean> org() {
        // Listed out of tree order: p1 comes before d1, and d1 before c. c names itself as parent,
        // and x names gone, which no entry has.
        return Arrays.asList(
                new SelPersonBean("p1", "d1", "张三", ""),
                new SelPersonBean("c", "c", "公司", "org"),
                new SelPersonBean("d1", "c", "财务部", "dept"),
                new SelPersonBean("d2", "c", "人事部", "dept"),
                new SelPersonBean("p2", "d1", "李四", ""),
                new SelPersonBean("x", "gone", "外部", "org"));
    }

    private static List<String> ids(List<Node> nodes) {
        List<String> ids = new ArrayList<>();
        for (Node n : nodes) {
            ids.add(n.getId());
        }
        return ids;
    }

    @Test
    public void buildsTreeOrderAndLevels() {
        List<Node> all = TreeHelper.getSortedNodes(org(), 1);

        // Depth first: each department is followed by its people in input order (p1, then p2), and
        // the unattached x comes last at level 0.
        assertEquals(Arrays.asList("c", "d1", "p1", "p2", "d2", "x"), ids(all));
        assertEquals(0, all.get(0).getLevel());
        assertEquals(1, all.get(1).getLevel());
        assertEquals(2, all.get(2).getLevel());
        assertTrue("a parent id that names no entry makes a root", all.get(5).isRoot());
        assertTrue(all.get(2).isLeaf());
        // d2 has nothing under it, so it counts as a leaf as well.
        assertTrue("a department without people is a leaf too", all.get(4).isLeaf());
        assertFalse(all.get(1).isLeaf());
    }

    @Test
    public void expandLevelAndToggleDecideWhatShows() {
        List<Node> all = TreeHelper.getSortedNodes(org(), 1);
        assertEquals(Arrays.asList("c", "d1", "d2", "x"), ids(TreeHelper.filterVisibleNode(all)));

        Node d1 = all.get(1);
        d1.setExpand(true);
        assertEquals(Arrays.asList("c", "d1", "p1", "p2", "d2", "x"), ids(TreeHelper.filterVisibleNode(all)));

        // Collapsing c hides d1's people along with the departments and also clears d1's own
        // expand flag.
        all.get(0).setExpand(false);
        assertEquals(Arrays.asList("c", "x"), ids(TreeHelper.filterVisibleNode(all)));
        assertFalse("closing a node closes the ones below it", d1.isExpand());
    }
}
