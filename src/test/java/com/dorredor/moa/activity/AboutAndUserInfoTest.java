package com.dorredor.moa.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutAndUserInfoTest extends AppTestCase {

    @Before
    public void logIn() {
        CommonData.userId = "101";
        CommonData.staffId = "2001";
        CommonData.companyId = "1001";
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheCompanyAndTheVersion() {
        ActivitySystemSetting settings = Robolectric.buildActivity(ActivitySystemSetting.class).setup().get();
        settings.findViewById(R.id.rlAbout).performClick();
        Intent i = waitForStarted(AboutActivity.class);
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, i).setup().get();
        waitFor(() -> text(a, R.id.company_addr).length() > 0);
        assertEquals("公司名称: 示例科技有限公司", text(a, R.id.company_name));
        assertEquals("公司电话: 020-12345678", text(a, R.id.company_phone));
        assertEquals("公司地址: 广州市天河区示例路1号", text(a, R.id.company_addr));
        assertEquals("版本：" + CommonData.appVer, text(a, R.id.app_ver));
    }

    @Test
    public void userInfoShowsTheServersValues() {
        ActivitySystemSetting settings = Robolectric.buildActivity(ActivitySystemSetting.class).setup().get();
        settings.findViewById(R.id.rlMyInfo).performClick();
        Intent i = waitForStarted(UserInfoActivity.class);
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class, i).setup().get();
        waitFor(() -> text(a, R.id.certIdValue).length() > 0);
        assertEquals("BY001", text(a, R.id.staffNoValue));
        assertEquals("张三", text(a, R.id.nameValue));
        assertEquals("示例科技有限公司", text(a, R.id.companyValue));
        assertEquals("行政经理", text(a, R.id.roleValue));
        assertEquals("行政部", text(a, R.id.certIdValue));
    }
}
