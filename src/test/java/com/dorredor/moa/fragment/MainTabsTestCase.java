package com.dorredor.moa.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.R;
import com.dorredor.moa.activity.LoginActivity;
import com.dorredor.moa.nMainsActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen's tabs, reached as a user reaches them: typed login, then the main screen. */
abstract class MainTabsTestCase extends AppTestCase {

    /** Logs zhangsan in on the login screen and opens the main screen that the login starts. */
    protected ActivityController<nMainsActivity> login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_name)).setText("zhangsan");
        ((TextView) login.findViewById(R.id.et_pwd)).setText("123456");
        ((TextView) login.findViewById(R.id.etCompanyDesc)).setText("demo");
        login.findViewById(R.id.btn_login).performClick();
        Intent main = waitForStarted(nMainsActivity.class);
        return Robolectric.buildActivity(nMainsActivity.class, main).setup();
    }

    /** Taps a bottom tab and returns the page's fragment. */
    protected static <T extends Fragment> T tab(nMainsActivity main, int tabId, Class<T> cls) {
        main.findViewById(tabId).performClick();
        waitFor(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The titles of a grid's cells. */
    protected static List<String> titles(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ItemText)).getText().toString());
        return out;
    }

    /** Taps cell i of a grid. */
    protected static void tap(GridView grid, int i) {
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        waitFor(() -> true);
    }

    /** The activities started since the last call, in the order started (the shadow hands out the latest first). */
    protected static List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) out.add(0, i);
        return out;
    }
}
