/*
 * Tests the strings and headers WebViewController builds for web pages: builtUserAgent,
 * appendAppInfo, and buildMacUrl together with buildMacHeader. @Before logs a user in with a
 * session id and serves a page whose URL has a query. load() fetches a URL with the MAC headers
 * and returns the server's macOk verdict for that request. A URL changed after its MAC was built
 * must therefore fail.
 */
package com.cyrotec.app.mass.manager;

import android.net.Uri;

import com.cyrotec.app.wuliu.AppTestBase;

import org.junit.Before;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What WebViewController gives a web page: the user agent, the app info in its URL, and a
 * MAC URL and headers that the server holding the session key can check (WebSecurityUtils).
 */
public class WebViewControllerTest extends AppTestBase {
    /**
     * The served URL plus ?topic=fee. The query shows that existing parameters are kept and that
     * changes are detected.
     */
    private String page;

    @Before
    public void aLoggedInUsersPage() {
        // The MAC headers are built for this logged-in session.
        app.userAccount.setSid("sid-web-1");
        page = server.putFile("/web/help", "<html>运费说明</html>".getBytes(StandardCharsets.UTF_8)) + "?topic=fee";
    }

    /**
     * Loads the page as a WebView would, with the MAC headers; gives whether the server's check passed.
     */
    private boolean load(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : WebViewController.buildMacHeader(null).entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // The page answers 200 either way; the verdict is carried by macOk, not by the status.
        assertEquals(200, connection.getResponseCode());
        return server.last("/web/help").macOk;
    }

    @Test
    public void aPageGetsTheAgentTheAppInfoAndAMacTheServerAccepts() throws Exception {
        String uid = app.userAccount.getUserId();
        String version = app.appInfo.getAppFullVersion();
        // The agent is the given one plus " WL-Agent/", followed by the user id, the app type and
        // the full version, separated by colons.
        assertEquals("Mozilla/5.0 (Linux) WL-Agent/" + uid + ":" + app.ClientCfg.getAppType() + ":" + version,
                WebViewController.builtUserAgent("Mozilla/5.0 (Linux)"));

        Uri withInfo = Uri.parse(WebViewController.appendAppInfo(page));
        assertEquals(uid, withInfo.getQueryParameter("app_uid"));
        assertEquals(version, withInfo.getQueryParameter("version"));
        assertEquals("48", withInfo.getQueryParameter("title_bar_px"));
        assertEquals(app.deviceInfo.getEncodedDeviceInfo(), withInfo.getQueryParameter("gim"));
        // The page's own query parameter survives the appended app info.
        assertEquals("fee", withInfo.getQueryParameter("topic"));

        assertTrue(load(WebViewController.buildMacUrl(page)));
    }

    @Test
    public void aChangedPageFailsTheCheckAndTheInfoGoesBeforeAFragment() throws Exception {
        // Changing one query value after the MAC was built makes the server's check fail.
        assertFalse(load(WebViewController.buildMacUrl(page).replace("topic=fee", "topic=free")));

        String info = WebViewController.appendAppInfo("http://127.0.0.1:28360/web/help#top");
        // The app info is inserted right after the path and before the #top fragment, which stays
        // at the end.
        assertTrue(info.startsWith("http://127.0.0.1:28360/web/help?app_uid=" + app.userAccount.getUserId() + "&"));
        assertTrue(info.endsWith("#top"));

        app.setSharedUserAgent("shared agent");
        // Once a shared user agent is set, builtUserAgent returns it in place of the built one.
        assertEquals("shared agent", WebViewController.builtUserAgent("Mozilla/5.0 (Linux)"));
    }
}
