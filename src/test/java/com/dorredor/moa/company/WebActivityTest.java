/*
 * Tests WebActivity started with FLAG_WEB_VISIT. The back key steps back through the WebView's
 * history and keeps the screen open, while an empty url shows a toast and finishes it. open builds
 * the screen from an Intent holding the flag and, when url is not null, url and title extras.
 */
package com.dorredor.moa.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WebActivityTest extends AppTestCase {

    /**
     * A null url leaves out both the url and title extras, while an empty string still sends them.
     */
    private static WebActivity open(String flag, String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.FLAG, flag);
        if (url != null) i.putExtra("url", url).putExtra("title", "规章制度");
        return Robolectric.buildActivity(WebActivity.class, i).setup().get();
    }

    @Test
    public void backWalksTheHistoryOfTheMenuPage() {
        WebActivity web = open(WebActivity.FLAG_WEB_VISIT, "http://www.server.example/login.action?state=40&CompanyId=1001#wechat_redirect");
        WebView view = web.findViewById(R.id.web);
        String url = shadowOf(view).getLastLoadedUrl(); // the portal URL itself: WorkStationFragment2Test
        // the page as the WebView records it, then a link followed inside the page
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).pushEntryToHistory(url + "&page=2");
        // true means the key was consumed. The view's original URL then being the first entry, and
        // the screen not finishing, show it went back inside the page.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(url, view.getOriginalUrl());
        assertFalse(web.isFinishing());
    }

    @Test
    public void aMenuEntryWithoutUrlIsUnderConstruction() {
        WebActivity web = open(WebActivity.FLAG_WEB_VISIT, "");
        assertEquals("正在建设中...", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }
}
