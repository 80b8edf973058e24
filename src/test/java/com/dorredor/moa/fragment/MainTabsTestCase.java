package com.dorredor.moa.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.R;
import com.dorredor.moa.nMainsActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** The main screen's tabs, reached as a user reaches them: typed login (logInToMain), then the main screen. */
abstract class MainTabsTestCase extends AppTestCase {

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
