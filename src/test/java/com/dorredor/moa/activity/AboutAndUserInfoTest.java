/*
 * Checks the about and my-info rows of the settings screen. Each test taps a row on a fresh
 * ActivitySystemSetting, builds the screen that the click started from the started intent, and
 * compares its texts with the values the test server holds. Every test runs with a logged-in
 * session, and the last one stops the server to see the failure path.
 */
package com.dorredor.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AboutAndUserInfoTest extends AppTestCase {

    @Before
    public void logIn() {
        loggedIn();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the settings row and opens the screen that it starts. */
    private static <T extends Activity> T fromSettings(int row, Class<T> cls) {
        // The settings screen is built only so that its row's click starts the target. That
        // started intent is then used to build the target, so the target receives whatever extras
        // the row put on it.
        Robolectric.buildActivity(ActivitySystemSetting.class).setup().get().findViewById(row).performClick();
        return Robolectric.buildActivity(cls, waitForStarted(cls)).setup().get();
    }

    @Test
    public void aboutShowsTheCompanyAndTheVersion() {
        AboutActivity a = fromSettings(R.id.rlAbout, AboutActivity.class);
        // The address field is the field the test waits on; the other fields are read only after
        // it has text.
        waitFor(() -> text(a, R.id.company_addr).length() > 0);
        assertEquals("公司名称: 示例科技有限公司", text(a, R.id.company_name));
        assertEquals("公司电话: 020-12345678", text(a, R.id.company_phone));
        assertEquals("公司地址: 广州市天河区示例路1号", text(a, R.id.company_addr));
        assertEquals("版本：" + CommonData.appVer, text(a, R.id.app_ver));
    }

    @Test
    public void userInfoShowsTheServersValues() {
        UserInfoActivity a = fromSettings(R.id.rlMyInfo, UserInfoActivity.class);
        // Here the cert-id field is the one the test waits on, before the other four values are
        // compared.
        waitFor(() -> text(a, R.id.certIdValue).length() > 0);
        assertEquals("BY001", text(a, R.id.staffNoValue));
        assertEquals("张三", text(a, R.id.nameValue));
        assertEquals("示例科技有限公司", text(a, R.id.companyValue));
        assertEquals("行政经理", text(a, R.id.roleValue));
        assertEquals("行政部", text(a, R.id.certIdValue));
    }

    @Test
    public void userInfoThatCannotBeFetchedEndsTheWaitAndSaysSo() {
        // With the server stopped the fetch cannot succeed. The test expects the failure toast and
        // the latest dialog, the wait shown during the fetch, to be closed.
        server.stop(); // no network to the server
        fromSettings(R.id.rlMyInfo, UserInfoActivity.class);
        waitFor(() -> "获取信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
