package com.dorredor.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;
import com.dorredor.moa.db.DBManagerMenu;
import com.dorredor.moa.nMainsActivity;
import com.dorredor.moa.utils.AndroidUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    /** Opens the login screen, types the three fields as a user does and taps 登录. */
    public static LoginActivity logIn(Intent intent, String name, String pwd, String company) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.et_name)).setText(name);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(pwd);
        ((TextView) login.findViewById(R.id.etCompanyDesc)).setText(company);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void goodCredentialsOpenTheMainScreenWithTheSessionAndTheCompanyMenu() {
        LoginActivity login = logIn(null, "zhangsan", "123456", "demo");
        Intent main = waitForStarted(nMainsActivity.class);
        assertEquals("2001", CommonData.staffId);
        assertEquals("123456", AndroidUtils.getIns().getSP(login, CommonData.SAVE_PWD_KEY));
        assertEquals("1001", AndroidUtils.getIns().getSP(login, CommonData.SAVE_companyId_KEY));
        assertNotNull(new DBManagerMenu(login).getItem("1001"));
        assertEquals(true, login.isFinishing());

        nMainsActivity shell = Robolectric.buildActivity(nMainsActivity.class, main).setup().get();
        shell.findViewById(R.id.rlBottomWork).performClick();
        waitFor(() -> true);
        GridView work = (GridView) shell.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.grid);
        // the company's menu (seed.json) and the trip entry that the workstation adds
        assertEquals(server.state().seed().optJSONArray("menu").length() + 1, work.getAdapter().getCount());
    }

    @Test
    public void wrongCredentialsStayOnTheLoginScreen() {
        LoginActivity login = logIn(null, "zhangsan", "654321", "demo");
        long end = System.currentTimeMillis() + 500; // the backend's result "1" comes by then
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(false, login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", AndroidUtils.getIns().getSP(login, CommonData.SAVE_PWD_KEY));
    }

    @Test
    public void anEmptyFieldIsRefusedWithAToast() {
        String[][] typed = {{"", "123456", "demo", "请输入用户名"}, {"zhangsan", "", "demo", "请输入密码"},
                {"zhangsan", "123456", "", "请输入公司标识码"}};
        for (String[] t : typed) {
            Activity login = logIn(null, t[0], t[1], t[2]);
            long end = System.currentTimeMillis() + 500; // a reply from the backend would come by then
            waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(t[3], ShadowToast.getTextOfLatestToast());
            assertEquals(false, login.isFinishing());
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(CommonData.staffId);
    }
}
