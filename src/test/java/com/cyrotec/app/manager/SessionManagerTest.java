/*
 * Runs SessionManager.updateSession and then checks three things. It checks the guest request
 * body, checks that the issued uid and session key were stored, and checks that a user-session
 * request is signed for that uid.
 */
package com.cyrotec.app.manager;

import com.cyrotec.app.applicaiton.BaseYMTApp;
import com.cyrotec.app.applicaiton.UserAccount;
import com.cyrotec.app.wuliu.AppTestBase;
import com.cyrotec.app.wuliu.api.WuliuBidApi;

import org.json.JSONObject;
import org.junit.Test;

import standin.ApiStandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class SessionManagerTest extends AppTestBase {

    @Test
    public void updateSessionStoresTheIssuedUidAndSessionKey() throws Exception {
        // join makes the effects of updateSession visible to this thread before the asserts.
        Thread thread = new Thread(() -> new SessionManager(BaseYMTApp.apiManager, app, app.userAccount).updateSession());
        thread.start();
        thread.join();
        // The guest create request sends the app's codeManager code.
        assertEquals(app.codeManager.getCode(), new JSONObject(server.last("/base/guest/create").bodyText()).getString("code"));
        String uid = app.userAccount.getUserId();
        assertNotNull(uid);
        // A new UserAccount reading the same preferences shows that the uid and key were
        // persisted, not only held in memory.
        UserAccount stored = new UserAccount(app.appInfo, app.getAppPrefs(), app.notificationCenter);
        assertEquals(uid, stored.getUserId());
        assertArrayEquals(app.userAccount.getSessionKey(), stored.getSessionKey());

        // a user-session request is signed with the key the stand-in issued to this uid
        BaseYMTApp.apiManager.fetchSynchronized(new WuliuBidApi.WuliuGeoUploadRequest(uid, "39.90", "116.40"));
        ApiStandInServer.Received signed = server.last("/wuliu/geo/upload");
        assertEquals(uid, signed.header("X-User-Id"));
        assertEquals(Boolean.TRUE, signed.macOk);
    }
}
