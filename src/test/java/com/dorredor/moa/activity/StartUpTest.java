package com.dorredor.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.nMainsActivity;
import com.dorredor.moa.utils.AndroidUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartUpTest extends AppTestCase {

    @Test
    public void savedCredentialsLogInToTheMainScreen() {
        AndroidUtils u = AndroidUtils.getIns();
        u.saveSP(RuntimeEnvironment.getApplication(), "SAVE_PWD_KEY", "123456");
        u.saveSP(RuntimeEnvironment.getApplication(), "SAVE_loginName_KEY", "zhangsan");
        u.saveSP(RuntimeEnvironment.getApplication(), "SAVE_companyDesc_KEY", "demo");
        u.saveSP(RuntimeEnvironment.getApplication(), "SAVE_companyId_KEY", "1001");
        Robolectric.buildActivity(LogoActivity.class).setup();
        Intent main = waitForStarted(nMainsActivity.class);
        assertNotNull(main);
        assertEquals("2001", CommonData.staffId);
        Robolectric.buildActivity(nMainsActivity.class, main).setup();
    }

    @Test
    public void noSavedCredentialsGoToLogin() {
        Robolectric.buildActivity(LogoActivity.class).setup();
        waitForStarted(LoginActivity.class);
    }
}
