/*
 * Checks LoginActivity against the test backend through the logIn helper, given user name,
 * password and company code. A good login must open nMainsActivity, set CommonData.staffId, store
 * the password and company id, save the company menu and finish the screen. Bad or empty input
 * must leave the screen open, start nothing and store no password.
 */
package com.dorredor.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.db.DBManagerMenu;
import com.dorredor.moa.nMainsActivity;
import com.dorredor.moa.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void goodCredentialsOpenTheMainScreenWithTheSessionAndTheCompanyMenuSaved() {
        System.setProperty("http.proxyPort", "1"); // nothing answers cleartext HTTP: the login goes over TLS
        LoginActivity login = logIn(null, "zhangsan", "123456", "demo");
        waitForStarted(nMainsActivity.class);
        assertEquals("2001", CommonData.staffId);
        assertEquals("123456", AndroidUtils.getIns().getSP(login, CommonData.SAVE_PWD_KEY));
        assertEquals("1001", AndroidUtils.getIns().getSP(login, CommonData.SAVE_companyId_KEY));
        // the company's menu, which the workstation shows as its grid (WorkStationFragment2Test)
        assertNotNull(new DBManagerMenu(login).getItem("1001"));
        // The login screen finishes itself once the main screen has started.
        assertEquals(true, login.isFinishing());
    }

    @Test
    public void aLoginReplyWithoutTheUsersNameStillOpensTheMainScreen() throws Exception {
        // The reply then lacks the user's name, and the main screen must still start.
        server.state().seed().getJSONArray("users").getJSONObject(0).remove("name"); // no name on the server
        logIn(null, "zhangsan", "123456", "demo");
        assertNotNull(waitForStarted(nMainsActivity.class));
    }

    @Test
    public void wrongCredentialsAreToldAndStayOnTheLoginScreen() {
        // One pair has a wrong password, the other a wrong company code; both must get the same
        // toast.
        String[][] typed = {{"654321", "demo"}, {"123456", "other"}};
        for (String[] t : typed) {
            // Resetting toasts makes the wait see this attempt's toast rather than the previous
            // one's.
            ShadowToast.reset();
            LoginActivity login = logIn(null, "zhangsan", t[0], t[1]);
            waitFor(() -> "用户名、密码或公司标识码错误".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(false, login.isFinishing());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals("", AndroidUtils.getIns().getSP(login, CommonData.SAVE_PWD_KEY));
        }
    }

    @Test
    public void anEmptyFieldIsRefusedWithAToast() {
        // Each row blanks one field and gives the toast expected for it, in the order user name,
        // password, company code.
        String[][] typed = {{"", "123456", "demo", "请输入用户名"}, {"zhangsan", "", "demo", "请输入密码"},
                {"zhangsan", "123456", "", "请输入公司标识码"}};
        List<Activity> refused = new ArrayList<>();
        for (String[] t : typed) {
            refused.add(logIn(null, t[0], t[1], t[2]));
            assertEquals(t[3], ShadowToast.getTextOfLatestToast());
        }
        long end = System.currentTimeMillis() + 500; // a reply from the backend would come by then
        waitFor(() -> System.currentTimeMillis() > end);
        // After the wait, none of the refused screens has finished, no activity has started and no
        // staff id is set.
        for (Activity login : refused) assertEquals(false, login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(CommonData.staffId);
    }
}
