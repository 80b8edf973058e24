package com.dorredor.moa.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dorredor.moa.AppTestCase;
import com.dorredor.moa.CommonData;
import com.dorredor.moa.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WebActivityTest extends AppTestCase {

    private static WebActivity open(String flag, String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(WebActivity.FLAG, flag);
        if (url != null) i.putExtra("url", url).putExtra("title", "规章制度");
        return Robolectric.buildActivity(WebActivity.class, i).setup().get();
    }

    @Test
    public void menuPageIsLoadedFromTheBackendAndBackWalksHistory() throws Exception {
        CommonData.staffId = "2001";
        CommonData.companyName = "示例科技有限公司";
        WebActivity web = open(WebActivity.FLAG_WEB_VISIT, "http://www.server.example/login.action?state=40&CompanyId=1001#wechat_redirect");
        WebView view = web.findViewById(R.id.web);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith(CommonData.SERVER_WECHAT + "state=40&&CompanyId=1001&wechat=&staffId=2001&"));
        // what the page's WebView would fetch, through the same proxy
        HttpURLConnection c = (HttpURLConnection) URI.create(URI.create(url).toASCIIString()).toURL().openConnection();
        try (InputStream in = c.getInputStream()) {
            assertEquals(200, c.getResponseCode());
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<title>规章制度</title>") && html.contains("staffId = 2001"));
        }

        // the page as the WebView records it, then a link followed inside the page
        shadowOf(view).pushEntryToHistory(url);
        shadowOf(view).pushEntryToHistory(url + "&page=2");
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
